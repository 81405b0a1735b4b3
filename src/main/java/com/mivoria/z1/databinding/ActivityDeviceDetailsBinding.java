/*
 * Gives typed access to the two views of the activity_device_details layout, the deviceList
 * RecyclerView and the titleView TitleView, so callers need no findViewById lookups. Instances
 * come only from the static inflate and bind factories. Each factory passes
 * R.layout.activity_device_details to the data binding library and casts the result to this
 * abstract type. The overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads that take one.
 */
package com.mivoria.z1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.view.TitleView;

public abstract class ActivityDeviceDetailsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView deviceList;

  @NonNull
  public final TitleView titleView;

  /**
   * Only stores the view references; the base constructor keeps the root view and
   * _localFieldCount, the number of observable fields the base class tracks.
   */
  protected ActivityDeviceDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView deviceList, TitleView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceList = deviceList;
    this.titleView = titleView;
  }

  @NonNull
  public static ActivityDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the one-argument inflate, this one honours root. With attachToRoot true the tree is
    // added to root; with false, root only supplies layout params.
    return ViewDataBinding.<ActivityDeviceDetailsBinding>inflateInternal(inflater, R.layout.activity_device_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityDeviceDetailsBinding>inflateInternal(inflater, R.layout.activity_device_details, null, false, component);
  }

  public static ActivityDeviceDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being the root of a tree inflated from activity_device_details.
    return (ActivityDeviceDetailsBinding)bind(component, view, R.layout.activity_device_details);
  }
}
