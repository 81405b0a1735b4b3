/*
 * The app's data-binding mapper, as a data-binding build generates it: it knows the layouts that
 * have a binding class and builds the binding for a view inflated from one of them. A layout's
 * root carries the tag "layout/<name>_0"; a root without that tag is refused, as it was not
 * inflated from the layout. getLayoutId turns such a tag back into the layout (DataBindingUtil.bind
 * on a view).
 */
package com.mivoria.z1;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivoria.z1.databinding.ActivityDeviceDetailsBindingImpl;
import com.mivoria.z1.databinding.ActivityPairingEnergySwitchBindingImpl;
import com.mivoria.z1.databinding.ActivityPairingEnergySwitchStudyBindingImpl;
import com.mivoria.z1.databinding.FragmentNewChatBindingImpl;
import com.mivoria.z1.databinding.FragmentScenePanelBindingImpl;
import com.mivoria.z1.databinding.FragmentSofaDeviceDetailBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /** Layouts with a binding, by their root tag. */
    private static final String[] TAGS = {
            "layout/activity_device_details_0",
            "layout/activity_pairing_energy_switch_0",
            "layout/activity_pairing_energy_switch_study_0",
            "layout/fragment_new_chat_0",
            "layout/fragment_scene_panel_0",
            "layout/fragment_sofa_device_detail_0",
    };
    private static final int[] LAYOUTS = {
            R.layout.activity_device_details,
            R.layout.activity_pairing_energy_switch,
            R.layout.activity_pairing_energy_switch_study,
            R.layout.fragment_new_chat,
            R.layout.fragment_scene_panel,
            R.layout.fragment_sofa_device_detail,
    };

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int index = indexOf(layoutId);
        if (index < 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (!TAGS[index].equals(tag)) {
            throw new IllegalArgumentException("The tag for " + TAGS[index] + " is invalid. Received: " + tag);
        }
        switch (index) {
            case 0:
                return new ActivityDeviceDetailsBindingImpl(component, view);
            case 1:
                return new ActivityPairingEnergySwitchBindingImpl(component, view);
            case 2:
                return new ActivityPairingEnergySwitchStudyBindingImpl(component, view);
            case 3:
                return new FragmentNewChatBindingImpl(component, view);
            case 4:
                return new FragmentScenePanelBindingImpl(component, view);
            default:
                return new FragmentSofaDeviceDetailBindingImpl(component, view);
        }
    }

    /** No layout of the app has a merge root, so none binds several views. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return LAYOUTS[i];
            }
        }
        return 0;
    }

    /**
     * The bindable variables by their BR id: "_all" (0), which every build has, then the app's own
     * in name order (fragment_sofa_device_detail declares them all).
     */
    private static final String[] BR_NAMES = {
            "_all", "aiState", "clickArder", "clickClose", "clickEntertainment", "clickOpen",
            "clickRead", "clickRest", "clickWork", "devicePosition",
    };

    @Override
    public String convertBrIdToString(int localId) {
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static int indexOf(int layoutId) {
        for (int i = 0; i < LAYOUTS.length; i++) {
            if (LAYOUTS[i] == layoutId) {
                return i;
            }
        }
        return -1;
    }
}
