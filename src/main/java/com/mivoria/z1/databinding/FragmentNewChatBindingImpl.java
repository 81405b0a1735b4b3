/*
 * The binding of the fragment_new_chat layout, as a data-binding build generates it: the layout
 * binds no variables, so it only finds the title bar, the chat list and the no-device panel with
 * its two pictures by id (each id has its slot in the bindings array; slot 0 is the root, found by
 * its "layout/fragment_new_chat_0" tag) and hands them to FragmentNewChatBinding's fields.
 * DataBinderMapperImpl builds it for that layout.
 */
package com.mivoria.z1.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.mivoria.z1.R;

public class FragmentNewChatBindingImpl extends FragmentNewChatBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_chat, 1);
        sViewsWithIds.put(R.id.rv_chat_list, 2);
        sViewsWithIds.put(R.id.rl_no_device, 3);
        sViewsWithIds.put(R.id.iv_no_device, 4);
        sViewsWithIds.put(R.id.iv_no_device_add, 5);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentNewChatBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private FragmentNewChatBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.mivoria.z1.view.TitleView) bindings[1]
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
