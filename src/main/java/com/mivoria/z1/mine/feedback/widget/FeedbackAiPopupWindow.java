/*
 * Bottom popup of FeedBackActivity that lists the house's devices (as device/aiDevice/list
 * answered them) through FeedbackChooseA1Adapter, so that a report can name the device it is
 * about. Tapping a device hands it to the OnCompleteListener and closes the popup; the cancel row
 * closes it without a choice. With no devices it says so.
 */
package com.mivoria.z1.mine.feedback.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.mine.feedback.adapter.FeedbackChooseA1Adapter;

import java.util.List;

public class FeedbackAiPopupWindow extends PopupWindow {

    /** Told which device the user chose. */
    public interface OnCompleteListener {
        void onComplete(DeviceSimpleEntity.DataBean condition);
    }

    public FeedbackAiPopupWindow(Context context, final List<DeviceSimpleEntity.DataBean> devices, final OnCompleteListener listener) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.pop_feedback_device, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        RecyclerView list = root.findViewById(R.id.rv_feedback_device);
        list.setLayoutManager(new LinearLayoutManager(context));
        FeedbackChooseA1Adapter adapter = new FeedbackChooseA1Adapter(context, devices);
        adapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (listener != null) {
                    listener.onComplete(devices.get(position));
                }
                dismiss();
            }
        });
        list.setAdapter(adapter);
        boolean empty = devices == null || devices.isEmpty();
        root.findViewById(R.id.tv_feedback_device_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.tv_feedback_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
