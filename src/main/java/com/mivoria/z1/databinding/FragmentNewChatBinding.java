/*
 * Maps the fragment_new_chat layout to typed fields: the ImageViews ivNoDevice and ivNoDeviceAdd,
 * the RelativeLayout rlNoDevice, the RecyclerView rvChatList and the TitleView titleChat. Nothing
 * here changes visibility or holds data; the owning code drives these views through the fields.
 * Instances come from inflate or bind. Both resolve R.layout.fragment_new_chat through the data
 * binding library and cast the result to this abstract type.
 */
package com.mivoria.z1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.view.TitleView;

public abstract class FragmentNewChatBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivNoDevice;

  @NonNull
  public final ImageView ivNoDeviceAdd;

  @NonNull
  public final RelativeLayout rlNoDevice;

  @NonNull
  public final RecyclerView rvChatList;

  @NonNull
  public final TitleView titleChat;

  /**
   * Stores the five views; the base class receives the root view and the observable field count.
   */
  protected FragmentNewChatBinding(Object _bindingComponement, View _root, int _localFieldCount,
      ImageView ivNoDevice, ImageView ivNoDeviceAdd, RelativeLayout rlNoDevice,
      RecyclerView rvChatList, TitleView titleChat) {
    super(_bindingComponement, _root, _localFieldCount);
    this.ivNoDevice = ivNoDevice;
    this.ivNoDeviceAdd = ivNoDeviceAdd;
    this.rlNoDevice = rlNoDevice;
    this.rvChatList = rvChatList;
    this.titleChat = titleChat;
  }

  @NonNull
  public static FragmentNewChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A fragment's container fits this overload. Passing it with attachToRoot false gives the
    // inflated root correct layout params while leaving it unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNewChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentNewChatBinding>inflateInternal(inflater, R.layout.fragment_new_chat, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentNewChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNewChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no root, the layout_ attributes on the layout's root element are not applied, because
    // LayoutInflater has no parent to build params from.
    return ViewDataBinding.<FragmentNewChatBinding>inflateInternal(inflater, R.layout.fragment_new_chat, null, false, component);
  }

  public static FragmentNewChatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNewChatBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentNewChatBinding)bind(component, view, R.layout.fragment_new_chat);
  }
}
