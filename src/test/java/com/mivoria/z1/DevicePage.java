package com.mivoria.z1;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A device page hosted as its pager hosts it, and the page's menu and dialogs driven by clicks. */
public final class DevicePage {
    private DevicePage() {
    }

    /** The device as the pager hands it to its page. */
    public static DeviceEntityV4.DataBean.DevicesBean bean(String id, String type, String ziId, String name, int keys) {
        DeviceEntityV4.DataBean.DevicesBean bean = new DeviceEntityV4.DataBean.DevicesBean();
        bean.setId(id);
        bean.setDeviceType(type);
        bean.setDeviceModel("0");
        bean.setZiId(ziId);
        bean.setAddressId("2");
        bean.setDeviceName(name);
        bean.setDeviceCount(keys);
        return bean;
    }

    /** The page in a started activity; answers its view. */
    public static View host(Fragment page) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page.getView();
    }

    /** Clicks the view of the latest dialog. */
    public static void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /** Types a name in the latest name dialog and confirms it. */
    public static void name(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).setText(name);
        tap(R.id.dialog_confirm_sure);
    }
}
