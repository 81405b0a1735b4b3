/*
 * The page of a ZigBee sub-device (types 031 to 038) in a room's or gateway's device pager. The
 * pagers make it bare, without the device, so it only says what the device is and where it is
 * managed (the home page's ZigBee detail screen); its back button closes the pager.
 */
package com.mivoria.z1.version4.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivoria.z1.R;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class ZigbeeDeviceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zigbee_device, container, false);
        TitleView titleView = view.findViewById(R.id.title_zigbee_device);
        titleView.setHead(R.string.zigbee_device);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }
        });
        return view;
    }
}
