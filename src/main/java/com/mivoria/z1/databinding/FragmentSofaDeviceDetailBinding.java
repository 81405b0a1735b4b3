/*
 * Pairs the ten views of the fragment_sofa_device_detail layout with nine bindable variables. Two
 * are ObservableField<String> values, aiState and devicePosition. The other seven are no-argument
 * Kotlin Function0 callbacks: clickArder, clickClose, clickEntertainment, clickOpen, clickRead,
 * clickRest and clickWork. Callers first get the binding through inflate or bind, then hand it the
 * variables through the setters. Each getter returns the protected field, which is null before its
 * setter runs. The setters are abstract, so storing and applying a value belongs to the concrete
 * binding the factories return.
 */
package com.mivoria.z1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.mivoria.z1.R;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;

import kotlin.jvm.functions.Function0;

public abstract class FragmentSofaDeviceDetailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivSofa;

  @NonNull
  public final LinearLayout llArder;

  @NonNull
  public final LinearLayout llEntertainment;

  @NonNull
  public final LinearLayout llRead;

  @NonNull
  public final LinearLayout llRest;

  @NonNull
  public final LinearLayout llWork;

  @NonNull
  public final TitleView titleSafeDetail;

  @NonNull
  public final DeviceCollectCheckBox tvDeviceCollect;

  @NonNull
  public final TextView tvDevicePosition;

  @NonNull
  public final TextView tvGateway;

  @Bindable
  protected ObservableField<String> mAiState;

  /**
   * Function0 is used as a raw type here, so invoke() returns a plain Object.
   */
  @Bindable
  protected Function0 mClickArder;

  @Bindable
  protected Function0 mClickClose;

  @Bindable
  protected Function0 mClickEntertainment;

  @Bindable
  protected Function0 mClickOpen;

  @Bindable
  protected Function0 mClickRead;

  @Bindable
  protected Function0 mClickRest;

  @Bindable
  protected Function0 mClickWork;

  @Bindable
  protected ObservableField<String> mDevicePosition;

  /**
   * Stores only the ten views; no bindable variable is set here, so all nine start as null.
   */
  protected FragmentSofaDeviceDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivSofa, LinearLayout llArder, LinearLayout llEntertainment,
      LinearLayout llRead, LinearLayout llRest, LinearLayout llWork, TitleView titleSafeDetail,
      DeviceCollectCheckBox tvDeviceCollect, TextView tvDevicePosition, TextView tvGateway) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivSofa = ivSofa;
    this.llArder = llArder;
    this.llEntertainment = llEntertainment;
    this.llRead = llRead;
    this.llRest = llRest;
    this.llWork = llWork;
    this.titleSafeDetail = titleSafeDetail;
    this.tvDeviceCollect = tvDeviceCollect;
    this.tvDevicePosition = tvDevicePosition;
    this.tvGateway = tvGateway;
  }

  public abstract void setClickWork(@Nullable Function0 clickWork);

  /**
   * Returns the field object itself, so a caller holding it can call set() to change the text
   * later without calling setDevicePosition again.
   */
  @Nullable
  public ObservableField<String> getDevicePosition() {
    return mDevicePosition;
  }

  public abstract void setClickArder(@Nullable Function0 clickArder);

  public abstract void setDevicePosition(@Nullable ObservableField<String> devicePosition);

  public abstract void setClickRest(@Nullable Function0 clickRest);

  @Nullable
  public ObservableField<String> getAiState() {
    return mAiState;
  }

  public abstract void setAiState(@Nullable ObservableField<String> aiState);

  public abstract void setClickClose(@Nullable Function0 clickClose);

  /**
   * Each click getter returns null until its setter runs, so code that invokes a callback must
   * check for null first.
   */
  @Nullable
  public Function0 getClickWork() {
    return mClickWork;
  }

  @Nullable
  public Function0 getClickRead() {
    return mClickRead;
  }

  public abstract void setClickEntertainment(@Nullable Function0 clickEntertainment);

  @Nullable
  public Function0 getClickEntertainment() {
    return mClickEntertainment;
  }

  @Nullable
  public Function0 getClickArder() {
    return mClickArder;
  }

  public abstract void setClickRead(@Nullable Function0 clickRead);

  @Nullable
  public Function0 getClickRest() {
    return mClickRest;
  }

  @Nullable
  public Function0 getClickOpen() {
    return mClickOpen;
  }

  public abstract void setClickOpen(@Nullable Function0 clickOpen);

  @Nullable
  public Function0 getClickClose() {
    return mClickClose;
  }

  @NonNull
  public static FragmentSofaDeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSofaDeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSofaDeviceDetailBinding>inflateInternal(inflater, R.layout.fragment_sofa_device_detail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSofaDeviceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSofaDeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root, the tree is left unattached and the layout_ attributes on the layout's
    // root element are dropped, so the caller must add getRoot() to a parent.
    return ViewDataBinding.<FragmentSofaDeviceDetailBinding>inflateInternal(inflater, R.layout.fragment_sofa_device_detail, null, false, component);
  }

  public static FragmentSofaDeviceDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSofaDeviceDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view being the root of a tree inflated from fragment_sofa_device_detail.
    return (FragmentSofaDeviceDetailBinding)bind(component, view, R.layout.fragment_sofa_device_detail);
  }
}
