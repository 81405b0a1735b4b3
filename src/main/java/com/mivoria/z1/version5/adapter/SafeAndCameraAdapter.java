/*
 * The home page's strip of security and cameras: first, when the home has security devices
 * (isShowSafeControl), a card with the home's arming state (safeSwitch: "1" all armed, "2" partly
 * armed, anything else disarmed) and a switch that arms or disarms the whole home through the cloud
 * (safety/oneKeySwitch; a refusal is shown and the switch goes back); then one card per camera
 * with its name and whether it is online, which opens the camera's live view when tapped. The
 * strip handles its own taps: the home page's listener reads a position as a scene, so it is not
 * told of them.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.common.openapi.entity.DeviceDetailListData;
import com.lorreno.demo.ui.DeviceOnlineMediaPlayActivity;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.SwitchView;

import java.util.HashMap;
import java.util.List;

public class SafeAndCameraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SAFE = 0;
    private static final int TYPE_CAMERA = 1;

    private final Context mContext;
    private final List<DeviceDetailListData.ResponseData.DeviceListBean> mCameras;
    private final boolean isShowSafeControl;
    private String safeSwitch;

    public SafeAndCameraAdapter(Context context, List<DeviceDetailListData.ResponseData.DeviceListBean> cameras,
                                boolean isShowSafeControl, String safeSwitch) {
        mContext = context;
        mCameras = cameras;
        this.isShowSafeControl = isShowSafeControl;
        this.safeSwitch = safeSwitch;
    }

    /**
     * Taken for the home page's row, whose listener reads positions as scenes; the strip's own
     * taps are handled here and not passed on.
     */
    public void setmOnItemClickListener(OnRecyclerClickListener listener) {
    }

    @Override
    public int getItemViewType(int position) {
        return isShowSafeControl && position == 0 ? TYPE_SAFE : TYPE_CAMERA;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_SAFE) {
            return new SafeHolder(inflater.inflate(R.layout.item_safe_control, parent, false));
        }
        return new CameraHolder(inflater.inflate(R.layout.item_safe_camera, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SafeHolder) {
            bindSafe((SafeHolder) holder);
            return;
        }
        CameraHolder cameraHolder = (CameraHolder) holder;
        DeviceDetailListData.ResponseData.DeviceListBean camera = mCameras.get(position - (isShowSafeControl ? 1 : 0));
        cameraHolder.name.setText(TextUtils.isEmpty(camera.name) ? camera.getDeviceId() : camera.name);
        cameraHolder.state.setText("online".equals(camera.status) ? R.string.camera_online : R.string.camera_offline);
        cameraHolder.itemView.setOnClickListener(v -> openCamera(camera));
    }

    private void bindSafe(SafeHolder holder) {
        switch (safeSwitch == null ? "" : safeSwitch) {
            case "1":
                holder.state.setText(R.string.safe_state_all_on);
                break;
            case "2":
                holder.state.setText(R.string.safe_state_part);
                break;
            default:
                holder.state.setText(R.string.safe_state_all_off);
                break;
        }
        boolean armed = "1".equals(safeSwitch);
        holder.icon.setImageResource(armed ? R.drawable.icon_safety_cloth : R.drawable.icon_security_withdrawal);
        holder.safeSwitch.setOpened(armed);
        holder.safeSwitch.setOnClickListener(v -> oneKeySwitch(holder.safeSwitch.isOpened()));
    }

    /** Arms (true) or disarms the whole home; the card shows the state the cloud took. */
    private void oneKeySwitch(boolean openFlag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        params.put("openFlag", String.valueOf(openFlag));
        NetWorkUtil.instans().requestPostByAsynew("safety/oneKeySwitch?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (entty != null && entty.getFlag() == 1) {
                    safeSwitch = openFlag ? "1" : "0";
                } else {
                    ToastUtil.show(entty == null ? "" : entty.getMsg());
                }
                notifyItemChanged(0);
            }

            @Override
            public void onFail(String message) {
                ToastUtil.show(message);
                notifyItemChanged(0);
            }
        });
    }

    /** The live view of a camera, with the camera's record as its device details. */
    private void openCamera(DeviceDetailListData.ResponseData.DeviceListBean camera) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceDetail", camera);
        Intent intent = new Intent(mContext, DeviceOnlineMediaPlayActivity.class);
        intent.putExtra("id", camera.getId());
        intent.putExtra("deviceId", camera.getDeviceId());
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return (isShowSafeControl ? 1 : 0) + (mCameras == null ? 0 : mCameras.size());
    }

    static class SafeHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView state;
        final SwitchView safeSwitch;

        SafeHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_safe_state);
            state = view.findViewById(R.id.tv_safe_state);
            safeSwitch = view.findViewById(R.id.stv_safe_switch);
        }
    }

    static class CameraHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        CameraHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_camera_name);
            state = view.findViewById(R.id.tv_camera_state);
        }
    }
}
