/*
 * Binds a sofa-device detail screen. Two observable strings fill two text views, and seven Kotlin
 * callbacks become the click actions of five LinearLayouts and two unnamed TextViews. Each setter
 * stores its value, sets one bit in mDirtyFlags and asks for a rebind. A change made inside either
 * ObservableField arrives through onFieldChange and sets that same bit. executeBindings later
 * takes and clears the flags under the lock, then updates only the views whose bit, or the
 * all-invalidate bit 0x200, is set. The constructor ends with invalidateAll so that the first pass
 * binds every view.
 */
package com.mivoria.z1.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mivoria.z1.R;

public class FragmentSofaDeviceDetailBindingImpl extends FragmentSofaDeviceDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views carry ids but no binding expression. Each number is the view's slot in the
        // bindings array, so the three are found by id and handed to the superclass as plain
        // fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_safe_detail, 10);
        sViewsWithIds.put(R.id.tv_device_collect, 11);
        sViewsWithIds.put(R.id.iv_sofa, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;

    public FragmentSofaDeviceDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the root once and fills an array of 13 view slots (0 to 12). The private
        // constructor below reads that array by fixed index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentSofaDeviceDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is how many observable fields this binding can watch, matching the local ids 0 and
        // 1 later passed to updateRegistration.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[3]
            , (com.mivoria.z1.view.TitleView) bindings[10]
            , (com.mivoria.z1.view.DeviceCollectCheckBox) bindings[11]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Tags on the bound views are cleared once they have been looked up, so the views keep no
        // binding tag.
        this.llArder.setTag(null);
        this.llEntertainment.setTag(null);
        this.llRead.setTag(null);
        this.llRest.setTag(null);
        this.llWork.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.tvDevicePosition.setTag(null);
        this.tvGateway.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings sets all texts and click actions.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 sits above all nine per-variable bits (0x1 to 0x100), and every mask in
                // executeBindings includes it. This one assignment therefore makes every branch
                // run. It replaces the flags rather than ORing into them.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means some variable or field changed since the last executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids leave this false, telling the caller the variable does not belong to this
        // layout. A known id with a value of the wrong type fails at the cast with a
        // ClassCastException.
        boolean variableSet = true;
        if (8 == variableId) {
            setClickWork((kotlin.jvm.functions.Function0<kotlin.Unit>) variable);
        }
        else if (3 == variableId) {
            setClickClose((kotlin.jvm.functions.Function0<kotlin.Unit>) variable);
        }
        else if (6 == variableId) {
            setClickRead((kotlin.jvm.functions.Function0<kotlin.Unit>) variable);
        }
        else if (7 == variableId) {
            setClickRest((kotlin.jvm.functions.Function0<kotlin.Unit>) variable);
        }
        else if (9 == variableId) {
            setDevicePosition((androidx.databinding.ObservableField<java.lang.String>) variable);
        }
        else if (5 == variableId) {
            setClickOpen((kotlin.jvm.functions.Function0<kotlin.Unit>) variable);
        }
        else if (1 == variableId) {
            setAiState((androidx.databinding.ObservableField<java.lang.String>) variable);
        }
        else if (4 == variableId) {
            setClickEntertainment((kotlin.jvm.functions.Function0<kotlin.Unit>) variable);
        }
        else if (2 == variableId) {
            setClickArder((kotlin.jvm.functions.Function0<kotlin.Unit>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickWork(@Nullable kotlin.jvm.functions.Function0 ClickWork) {
        // All callback setters follow one pattern: store the value, set their own bit under the
        // lock, notify listeners of the property id, then schedule a rebind. The view's click
        // action changes only on the next executeBindings, not here.
        this.mClickWork = ClickWork;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setClickClose(@Nullable kotlin.jvm.functions.Function0 ClickClose) {
        this.mClickClose = ClickClose;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setClickRead(@Nullable kotlin.jvm.functions.Function0 ClickRead) {
        this.mClickRead = ClickRead;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setClickRest(@Nullable kotlin.jvm.functions.Function0 ClickRest) {
        this.mClickRest = ClickRest;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setDevicePosition(@Nullable androidx.databinding.ObservableField<java.lang.String> DevicePosition) {
        // Unlike the callback setters, this registers the field under local id 0. As a result,
        // calling set() on the field later also triggers a rebind, not only replacing the field.
        updateRegistration(0, DevicePosition);
        this.mDevicePosition = DevicePosition;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setClickOpen(@Nullable kotlin.jvm.functions.Function0 ClickOpen) {
        this.mClickOpen = ClickOpen;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setAiState(@Nullable androidx.databinding.ObservableField<java.lang.String> AiState) {
        // Registers the field under local id 1, so a later set() on it sets bit 0x2 through
        // onChangeAiState.
        updateRegistration(1, AiState);
        this.mAiState = AiState;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setClickEntertainment(@Nullable kotlin.jvm.functions.Function0 ClickEntertainment) {
        this.mClickEntertainment = ClickEntertainment;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setClickArder(@Nullable kotlin.jvm.functions.Function0 ClickArder) {
        this.mClickArder = ClickArder;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for DevicePosition, 1 for
        // AiState. Any other slot is ignored by returning false.
        switch (localFieldId) {
            case 0 :
                return onChangeDevicePosition((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeAiState((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDevicePosition(androidx.databinding.ObservableField<java.lang.String> DevicePosition, int fieldId) {
        // ObservableField reports a set() with field id 0. Returning true lets the library
        // schedule a rebind for bit 0x1.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAiState(androidx.databinding.ObservableField<java.lang.String> AiState, int fieldId) {
        // Same rule as onChangeDevicePosition, but for bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared in one locked step. A change that arrives while binding
            // is in progress then sets a fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copying every field to a local keeps this pass on one consistent set of values even if a
        // setter runs meanwhile.
        kotlin.jvm.functions.Function0<kotlin.Unit> clickWork = mClickWork;
        kotlin.jvm.functions.Function0<kotlin.Unit> clickClose = mClickClose;
        kotlin.jvm.functions.Function0<kotlin.Unit> clickRead = mClickRead;
        kotlin.jvm.functions.Function0<kotlin.Unit> clickRest = mClickRest;
        androidx.databinding.ObservableField<java.lang.String> DevicePosition = mDevicePosition;
        kotlin.jvm.functions.Function0<kotlin.Unit> clickOpen = mClickOpen;
        androidx.databinding.ObservableField<java.lang.String> AiState = mAiState;
        kotlin.jvm.functions.Function0<kotlin.Unit> clickEntertainment = mClickEntertainment;
        kotlin.jvm.functions.Function0<kotlin.Unit> clickArder = mClickArder;
        java.lang.String devicePositionGet = null;
        java.lang.String aiStateGet = null;

        // Example: after only setDevicePosition, dirtyFlags is 0x1. Since 0x1 & 0x201 is nonzero,
        // the string is read here and later written to tvDevicePosition, and every other mask
        // gives 0. A null field leaves the string null, and the text view is given null.
        if ((dirtyFlags & 0x201L) != 0) {

                if (DevicePosition != null) {
                    // read DevicePosition.get()
                    devicePositionGet = DevicePosition.get();
                }
        }
        if ((dirtyFlags & 0x202L) != 0) {

                if (AiState != null) {
                    // read AiState.get()
                    aiStateGet = AiState.get();
                }
        }
        if ((dirtyFlags & 0x300L) != 0) {

            // Each click branch hands one view and its current callback, possibly null, to
            // ViewExtsKt.onSingleFunction. It runs only when that callback's bit or 0x200 is set.
            com.mivoria.z1.exts.ViewExtsKt.onSingleFunction(this.llArder, clickArder);
        }
        if ((dirtyFlags & 0x280L) != 0) {

            com.mivoria.z1.exts.ViewExtsKt.onSingleFunction(this.llEntertainment, clickEntertainment);
        }
        if ((dirtyFlags & 0x210L) != 0) {

            com.mivoria.z1.exts.ViewExtsKt.onSingleFunction(this.llRead, clickRead);
        }
        if ((dirtyFlags & 0x220L) != 0) {

            com.mivoria.z1.exts.ViewExtsKt.onSingleFunction(this.llRest, clickRest);
        }
        if ((dirtyFlags & 0x204L) != 0) {

            com.mivoria.z1.exts.ViewExtsKt.onSingleFunction(this.llWork, clickWork);
        }
        if ((dirtyFlags & 0x240L) != 0) {

            com.mivoria.z1.exts.ViewExtsKt.onSingleFunction(this.mboundView8, clickOpen);
        }
        if ((dirtyFlags & 0x208L) != 0) {

            com.mivoria.z1.exts.ViewExtsKt.onSingleFunction(this.mboundView9, clickClose);
        }
        // Uses the string read under the same mask above. devicePositionGet is assigned only when
        // this branch will also run.
        if ((dirtyFlags & 0x201L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDevicePosition, devicePositionGet);
        }
        if ((dirtyFlags & 0x202L) != 0) {

            // AiState's value goes to tvGateway, not to a view named after it.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvGateway, aiStateGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
