/*
 * The binding of the fragment_scene_panel layout, as a data-binding build generates it: the layout
 * binds no variables, so it only finds the title bar, the AI state and position texts, the collect
 * box, the panel frame and the key list by id (each id has its slot in the bindings array; slot 0
 * is the root, found by its "layout/fragment_scene_panel_0" tag) and hands them to
 * FragmentScenePanelBinding's fields. DataBinderMapperImpl builds it for that layout.
 */
package com.mivoria.z1.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.mivoria.z1.R;

public class FragmentScenePanelBindingImpl extends FragmentScenePanelBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_view, 1);
        sViewsWithIds.put(R.id.tv_ai_state, 2);
        sViewsWithIds.put(R.id.tv_panel_position, 3);
        sViewsWithIds.put(R.id.tv_device_collect, 4);
        sViewsWithIds.put(R.id.fl_panel_layout, 5);
        sViewsWithIds.put(R.id.rv_panel_key_list, 6);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentScenePanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private FragmentScenePanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (com.mivoria.z1.view.TitleView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.mivoria.z1.view.DeviceCollectCheckBox) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /** The layout has no variables, so none is taken. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
