/*
 * Binds the fragment_scene_panel layout to six typed fields: the flPanelLayout FrameLayout, the
 * rvPanelKeyList RecyclerView, the titleView TitleView, the tvAiState and tvPanelPosition
 * TextViews, and the tvDeviceCollect DeviceCollectCheckBox. It has no bindable variables, so all
 * updates go through these fields. inflate builds the view tree and the binding together from
 * R.layout.fragment_scene_panel, while bind wraps a tree already built from that layout. The
 * overloads without a component argument simply supply DataBindingUtil.getDefaultComponent().
 */
package com.mivoria.z1.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;

public abstract class FragmentScenePanelBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flPanelLayout;

  @NonNull
  public final RecyclerView rvPanelKeyList;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final TextView tvAiState;

  @NonNull
  public final DeviceCollectCheckBox tvDeviceCollect;

  @NonNull
  public final TextView tvPanelPosition;

  /**
   * The fields are final and set only here, so each reference always points at the view passed to
   * the constructor.
   */
  protected FragmentScenePanelBinding(Object _bindingComponement, View _root,
      int _localFieldCount, FrameLayout flPanelLayout, RecyclerView rvPanelKeyList,
      TitleView titleView, TextView tvAiState, DeviceCollectCheckBox tvDeviceCollect,
      TextView tvPanelPosition) {
    super(_bindingComponement, _root, _localFieldCount);
    this.flPanelLayout = flPanelLayout;
    this.rvPanelKeyList = rvPanelKeyList;
    this.titleView = titleView;
    this.tvAiState = tvAiState;
    this.tvDeviceCollect = tvDeviceCollect;
    this.tvPanelPosition = tvPanelPosition;
  }

  @NonNull
  public static FragmentScenePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentScenePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both root and attachToRoot pass straight to LayoutInflater: true adds the tree to root, and
    // false uses root only for layout params.
    return ViewDataBinding.<FragmentScenePanelBinding>inflateInternal(inflater, R.layout.fragment_scene_panel, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentScenePanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentScenePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentScenePanelBinding>inflateInternal(inflater, R.layout.fragment_scene_panel, null, false, component);
  }

  public static FragmentScenePanelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentScenePanelBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a tree inflated from fragment_scene_panel, since the layout id, not
    // the view, picks the binding that gets cast.
    return (FragmentScenePanelBinding)bind(component, view, R.layout.fragment_scene_panel);
  }
}
