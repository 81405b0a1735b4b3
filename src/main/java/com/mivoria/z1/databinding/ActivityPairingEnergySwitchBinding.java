/*
 * Holds typed references to the card1 and card2 CardViews and the titleView TitleView of the
 * activity_pairing_energy_switch layout. Callers get it through inflate, which builds a new view
 * tree from that layout, or through bind, which wraps a view already inflated from it. Both ask
 * the data binding library for the layout's binding and cast it to this abstract class. The
 * deprecated overloads that take a component do the work; the rest only add the default component.
 */
package com.mivoria.z1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mivoria.z1.R;
import com.mivoria.z1.view.TitleView;

public abstract class ActivityPairingEnergySwitchBinding extends ViewDataBinding {
  @NonNull
  public final CardView card1;

  @NonNull
  public final CardView card2;

  @NonNull
  public final TitleView titleView;

  /**
   * The fields are final and set once here, so each reference stays fixed to the view passed in
   * for the life of the binding.
   */
  protected ActivityPairingEnergySwitchBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView card1, CardView card2, TitleView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card1 = card1;
    this.card2 = card2;
    this.titleView = titleView;
  }

  @NonNull
  public static ActivityPairingEnergySwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPairingEnergySwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPairingEnergySwitchBinding>inflateInternal(inflater, R.layout.activity_pairing_energy_switch, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPairingEnergySwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPairingEnergySwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Here root is null and attachToRoot is false, so the returned getRoot() has no parent until
    // the caller attaches it.
    return ViewDataBinding.<ActivityPairingEnergySwitchBinding>inflateInternal(inflater, R.layout.activity_pairing_energy_switch, null, false, component);
  }

  public static ActivityPairingEnergySwitchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPairingEnergySwitchBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityPairingEnergySwitchBinding)bind(component, view, R.layout.activity_pairing_energy_switch);
  }
}
