/*
 * Exposes the six views of the activity_pairing_energy_switch_study layout as final fields: the
 * btComplete Button, the ivStudyImg ImageView, the titleView TitleView, and the tvStudyTip,
 * tvStudyTip2 and tvTimer TextViews. It declares no bindable variables, so callers set text,
 * images and listeners on these fields directly. The static inflate overloads create the view tree
 * and its binding together, while bind attaches a binding to a tree already inflated from this
 * layout. Every path ends in a ViewDataBinding call keyed by
 * R.layout.activity_pairing_energy_switch_study.
 */
package com.mivoria.z1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mivoria.z1.R;
import com.mivoria.z1.view.TitleView;

public abstract class ActivityPairingEnergySwitchStudyBinding extends ViewDataBinding {
  @NonNull
  public final Button btComplete;

  @NonNull
  public final ImageView ivStudyImg;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final TextView tvStudyTip;

  @NonNull
  public final TextView tvStudyTip2;

  @NonNull
  public final TextView tvTimer;

  /**
   * Each argument is stored unchanged; the fields are final, so pointing at a different view means
   * building a new binding.
   */
  protected ActivityPairingEnergySwitchStudyBinding(Object _bindingComponement, View _root,
      int _localFieldCount, Button btComplete, ImageView ivStudyImg, TitleView titleView,
      TextView tvStudyTip, TextView tvStudyTip2, TextView tvTimer) {
    super(_bindingComponement, _root, _localFieldCount);
    this.btComplete = btComplete;
    this.ivStudyImg = ivStudyImg;
    this.titleView = titleView;
    this.tvStudyTip = tvStudyTip;
    this.tvStudyTip2 = tvStudyTip2;
    this.tvTimer = tvTimer;
  }

  @NonNull
  public static ActivityPairingEnergySwitchStudyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPairingEnergySwitchStudyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // When root is non-null and attachToRoot is false, root is used only for its layout params,
    // and the caller must still add getRoot() to a parent.
    return ViewDataBinding.<ActivityPairingEnergySwitchStudyBinding>inflateInternal(inflater, R.layout.activity_pairing_energy_switch_study, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPairingEnergySwitchStudyBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPairingEnergySwitchStudyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityPairingEnergySwitchStudyBinding>inflateInternal(inflater, R.layout.activity_pairing_energy_switch_study, null, false, component);
  }

  public static ActivityPairingEnergySwitchStudyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPairingEnergySwitchStudyBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view being the root of a tree inflated from
    // activity_pairing_energy_switch_study.
    return (ActivityPairingEnergySwitchStudyBinding)bind(component, view, R.layout.activity_pairing_energy_switch_study);
  }
}
