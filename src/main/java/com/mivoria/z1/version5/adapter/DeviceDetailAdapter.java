/*
 * Binds a list of device entries to card rows in a RecyclerView. Each card's icon, status text,
 * colour filter and switch are chosen from the device's type code, sub-type, model, and its
 * online, load and upgrade fields. Tapping the switch opens a confirm dialog. On confirm,
 * alarm-type devices have their voice flag posted to the server through NetWorkUtil, while other
 * devices are powered on or off through ExecSendUtil; the entry is then changed in place and every
 * row is rebound. Tapping the card routes by type code to a detail, gateway, panel, media-play or
 * room-control screen, always launched from the application context with a new-task flag.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.common.openapi.entity.DeviceDetailListData;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.mediaplay.MediaPlayActivity;
import com.lorreno.demo.ui.DeviceOnlineMediaPlayActivity;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.gateway.GatewayDetailActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.mydevice.DeviceDetailActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.panel485.Panel485Activity;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.ExecSendUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Holds two lists. mDeviceBeans drives the rows. datas holds media-device records that are only
 * searched when a camera-like card is tapped. The holder reads the adapter's fields directly, so
 * binding, click routing and the launch helpers all share mDeviceBeans, mContext and datas.
 */
public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailAdapter.MessageViewHolder> {
    /**
     * Stored by reference exactly as passed in, with no copy. Changes made to an entry during a
     * switch toggle (voice flag, open flag, a new LastInfoBean) therefore land in the caller's
     * list. That same list is also serialized whole when the room control screen opens.
     */
    private List<AllDeviceEntity.DataBean.DeviceBean> mDeviceBeans;
    /**
     * Set each time a holder is created and nulled by clearView. The card click handler restores
     * it from the clicked view. Every launch helper dereferences it, both to build the Intent and
     * to reach the application context.
     */
    private Context mContext;
    /**
     * Receives only long presses, and only for cards whose type is not "000", "022" or "042". When
     * it is null, long presses do nothing.
     */
    private OnRecyclerListener mOnItemClickListener;
    /**
     * Compared against the fixed label "常用设备" during binding. Only when it matches is each row's
     * name prefixed with the device's address name.
     */
    private final String addressTypeName;

    /**
     * The listener and context are not set here. A long press does nothing until
     * setmOnItemClickListener is called, and mContext stays null until the first holder is
     * created.
     */
    public DeviceDetailAdapter(List<AllDeviceEntity.DataBean.DeviceBean> mDeviceBeans, String addressTypeName) {
        this.mDeviceBeans = mDeviceBeans;
        this.addressTypeName = addressTypeName;
    }

    /**
     * Adds nothing to the default detach handling. In particular, it does not call the holder's
     * detachedView.
     */
    @Override
    public void onViewDetachedFromWindow(MessageViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }

    /**
     * May be called at any time. The long-press handler reads the field when the press happens,
     * not when the row is bound, so a listener set later still takes effect for existing rows.
     */
    public void setmOnItemClickListener(OnRecyclerListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * After this call, any launch that runs before a card click or a new holder creation would use
     * a null context. The card click handler guards against that by re-reading the context from
     * the view.
     */
    public void clearView() {
        mContext = null;
    }

    /**
     * Returns quietly when datas is already null. Otherwise it empties the list and drops the
     * reference, so a second call is a no-op.
     */
    public void clearData() {
        if (datas == null) {
            return;
        }
        datas.clear();
        datas = null;
    }

    /**
     * Starts as an empty list. Its contents are replaced wholesale by setLcDatas and again by
     * loadChannelList, which reloads it from AddressNameUtil on every camera-type tap. Whatever
     * setLcDatas stored is therefore overwritten before any lookup uses it.
     */
    private List<DeviceDetailListData.ResponseData.DeviceListBean> datas = new ArrayList<>();

    /**
     * Copies the given elements into the existing list rather than keeping the caller's list, so
     * later changes to lcDatas do not show up here. A null argument makes addAll throw.
     */
    public void setLcDatas(List<DeviceDetailListData.ResponseData.DeviceListBean> lcDatas) {
        datas.clear();
        datas.addAll(lcDatas);
    }


    /**
     * Every row uses the same card layout, and the view type is ignored. The layout is inflated
     * with no parent root, so the holder's findViewById calls look only inside that card's
     * hierarchy.
     */
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_detail_inroom_cw, null);
        // Captures the RecyclerView's context for later Intents and toasts. With several adapters
        // or parents, the most recently created holder decides which context is kept.
        mContext = parent.getContext();
        return new MessageViewHolder(view);
    }


    /**
     * All binding, including the click listeners, happens in the holder. The holder is passed to
     * itself so the long-press callback can hand it to mOnItemClickListener.
     */
    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.setViews(holder, position);
    }

    /**
     * A null device list yields zero rows, so onBindViewHolder is never asked to index into it.
     */
    @Override
    public int getItemCount() {
        return mDeviceBeans != null ? mDeviceBeans.size() : 0;
    }

    /**
     * Defers to the base adapter. Rows are therefore not given stable ids derived from the device
     * data.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * 更新子设备的 voiceFlag
     */
    private void sendUpdateVoiceControl(String deviceId, String ziId, String voiceFlag, String deviceModel, String deviceType) {
        // Sends only the server request and does not touch the row. The caller updates the entry
        // and the switch immediately after this returns, without waiting for the response, so the
        // UI shows the new flag even if the request later fails.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("voiceFlag", voiceFlag);
        map.put("ziId", ziId);
        // The map becomes the request parameters and "{}" is the body, handed to NetWorkUtil's
        // asynchronous POST. The callbacks run whenever the request finishes.
        netWorkUtil.requestPostByAsyBody("subset/setVoice?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
            }

            // Failures are swallowed. The row keeps the flag that was already applied locally, and
            // nothing reverts it.
            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Callers reach this only after checking that getAddition() and getLoadStatus() are non-null,
     * and getLoadErrorType() must also be non-null here. A status of "1" or "-1" blocks navigation
     * with a toast unless the error type equals the device's own type. For example, with status
     * "1", error type "008" and device type "010", the date_ing toast appears and no screen opens.
     * With error type "010", the control page opens.
     */
    private void toControlPageWhenLoad(AllDeviceEntity.DataBean.DeviceBean deviceBean) {
        // The two blocked states differ only in their toast: date_ing for "1" and date_fail for
        // "-1". Any other status goes straight to the control page.
        if (deviceBean.getAddition().getLoadStatus().equals("1")) {
            if (!deviceBean.getAddition().getLoadErrorType().equals(deviceBean.getDeviceType())) {
                Toast.makeText(UniKongApp.getHiApp(), R.string.date_ing, Toast.LENGTH_SHORT).show();
            } else {
                startToControlPage(deviceBean);
            }
        } else if (deviceBean.getAddition().getLoadStatus().equals("-1")) {
            if (!deviceBean.getAddition().getLoadErrorType().equals(deviceBean.getDeviceType())) {
                Toast.makeText(UniKongApp.getHiApp(), R.string.date_fail, Toast.LENGTH_SHORT).show();
            } else {
                startToControlPage(deviceBean);
            }
        } else {
            // Covers every load status other than "1" and "-1", including an empty string.
            startToControlPage(deviceBean);
        }
    }

    /**
     * Opens the room control screen for one device. It passes the whole current list, serialized
     * as JSON, together with this device's ziId, id and kinetic-switch pairing flag. getAddition()
     * must be non-null here, because isPairingKineticSwitch is read from it.
     */
    private void startToControlPage(AllDeviceEntity.DataBean.DeviceBean deviceBean) {
        Intent intent = new Intent(mContext, DeviceControlByRoomActivity.class);
        // Wraps the adapter's entire list, not just the tapped device, in a fresh DataBean. The
        // control screen receives every sibling device of this list under "parentBean".
        AllDeviceEntity.DataBean dataBean = new AllDeviceEntity.DataBean();
        dataBean.setDevices(mDeviceBeans);
        intent.putExtra("parentBean", JSON.toJSONString(dataBean));
        intent.putExtra("ziId", deviceBean.getZiId());
        intent.putExtra("id", deviceBean.getId());
        intent.putExtra("isPairingKineticSwitch", deviceBean.getAddition().isPairingKineticSwitch());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context, and the launch below goes through the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(intent);
    }

    /**
     * Caches the card's child views once per holder. setViews then re-applies name, icon, colours,
     * state text and all three listeners on every bind, because RecyclerView reuses holders for
     * different devices.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView deviceIcon;
        private final TextView deviceName;
        private final TextView redCircle;
        private final TextView deviceState;
        private final CheckBox deviceSwitch;
        private final TextView deviceState1;
        private final CardView cardView;

        /**
         * Looks up the views once so binding does not repeat findViewById. The views found here
         * stay fixed for the holder's lifetime, even though the device they show changes.
         */
        public MessageViewHolder(View convertView) {
            super(convertView);
            deviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            redCircle = (TextView) convertView.findViewById(R.id.tv_red_circle);
            deviceState = (TextView) convertView.findViewById(R.id.tv_device_state);
            deviceState1 = (TextView) convertView.findViewById(R.id.tv_device_state1);
            deviceSwitch = (CheckBox) convertView.findViewById(R.id.cb_main_device_switch);
            RelativeLayout rlCheckBox = (RelativeLayout) convertView.findViewById(R.id.rl_check_box);
            cardView = (CardView) convertView.findViewById(R.id.cardView);
        }

        /**
         * Removes every child of the card. After that, the icon, name, state and switch fields
         * still point at views that are no longer inside the card.
         */
        public void detachedView() {
            cardView.removeAllViews();
        }

        /**
         * Reads the device at the given position and binds its name and icon state. It then
         * installs fresh listeners for the switch, the card tap and the card long press. Each
         * listener captures this deviceBean and position, so the handlers act on the device that
         * was bound when the row was last bound.
         */
        public void setViews(final MessageViewHolder holder, final int position) {
            // Throws if position is outside the list. It relies on getItemCount having reported
            // the current size of mDeviceBeans.
            AllDeviceEntity.DataBean.DeviceBean deviceBean = mDeviceBeans.get(position);
            //常用设备显示设备位置名称
            String name = deviceBean.getName();
            // The label is compared through the constant, so a null addressTypeName simply skips
            // the prefix. For example, address "Kitchen" and name "Lamp" produce "Kitchen  Lamp",
            // joined by two spaces.
            if ("常用设备".equals(addressTypeName)) {
                String addressName = deviceBean.getAddressName();
                name = addressName + "  " + name;
            }
            deviceName.setText(name);
            // Must come after the name is set, because the offline and load styles recolour
            // deviceName. It also decides the switch visibility and checked state, which the click
            // handler below reads.
            setDeviceIcon(deviceBean.getDeviceType(), deviceBean);

            // A CheckBox toggles its own checked state before this runs. The dialog callback first
            // undoes that toggle, and then, only on confirm, sets the state that matches the
            // command actually sent.
            deviceSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback's position parameter shadows the row position. Here it is the
                    // dialog button index, not the adapter position.
                    ConfirmDialog dialog = new ConfirmDialog(v.getContext(), new Callback() {
                        @Override
                        public void callback(int position) {
                            // Flips the box back to its state from before the tap. If the dialog
                            // is dismissed with any value other than 1, the switch shows exactly
                            // what it showed before.
                            if (deviceSwitch.isChecked()) {
                                deviceSwitch.setChecked(false);
                            } else {
                                deviceSwitch.setChecked(true);
                            }
                            //点击了确定
                            if (position == 1) {
                                // These type codes are treated as alarm-type devices, whose switch
                                // toggles the voice flag. Every other type is powered on or off
                                // instead.
                                if (deviceBean.getDeviceType().equals("012") || deviceBean.getDeviceType().equals("013") || deviceBean.getDeviceType().equals("025") || deviceBean.getDeviceType().equals("014") || deviceBean.getDeviceType().equals("015") || deviceBean.getDeviceType().equals("053") || deviceBean.getDeviceType().equals("048")
                                        || deviceBean.getDeviceType().equals("024")
                                        || deviceBean.getDeviceType().equals("016")) {
                                    // With no voice flag, nothing is sent and nothing changes
                                    // beyond the box being restored above.
                                    if (deviceBean.getVoiceFlag() != null) {
                                        if (deviceBean.getVoiceFlag().equals("1")) {
                                            // A flag of "1" is sent back as "0" and any other
                                            // value is sent as "1". The local entry and switch are
                                            // then set to match, and the text reads "撤防状态" for "0"
                                            // or "布防状态" for "1".
                                            sendUpdateVoiceControl(deviceBean.getId(), deviceBean.getZiId(), "0", deviceBean.getDeviceModel(), deviceBean.getDeviceType());
                                            deviceState.setText("撤防状态");
                                            deviceSwitch.setChecked(false);
                                            deviceBean.setVoiceFlag("0");
                                            // Rebinds every row, so the whole list is redrawn from
                                            // the entries. The text and checked state set just
                                            // above are overwritten by whatever setDefentState
                                            // derives from the updated voice flag.
                                            notifyDataSetChanged();
                                        } else {
                                            sendUpdateVoiceControl(deviceBean.getId(), deviceBean.getZiId(), "1", deviceBean.getDeviceModel(), deviceBean.getDeviceType());
                                            deviceState.setText("布防状态");
                                            deviceSwitch.setChecked(true);
                                            deviceBean.setVoiceFlag("1");
                                            notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // Only an online value of exactly "0" counts as offline here.
                                    // Any other value, including an empty string, goes on to send
                                    // a power command.
                                    if (deviceBean.getOnline().equals("0")) {
                                        Toast.makeText(mContext, "设备已离线", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // An open flag of "1" sends "poweroff" and any other value
                                        // sends "power". The local flag is flipped so the rebind
                                        // shows "设备关闭中" or "设备开启中" accordingly. getOpenFlag() must
                                        // be non-null, because equals is called on it.
                                        if (deviceBean.getLastInfo() != null) {
                                            if (deviceBean.getLastInfo().getOpenFlag().equals("1")) {
                                                ExecSendUtil.getInstance().subsetControl("poweroff", deviceBean.getZiId(), deviceBean);
                                                deviceState.setText("设备关闭中");
                                                deviceSwitch.setChecked(false);
                                                deviceBean.getLastInfo().setOpenFlag("0");
                                                notifyDataSetChanged();
                                            } else {
                                                ExecSendUtil.getInstance().subsetControl("power", deviceBean.getZiId(), deviceBean);
                                                deviceState.setText("设备开启中");
                                                deviceSwitch.setChecked(true);
                                                deviceBean.getLastInfo().setOpenFlag("1");
                                                notifyDataSetChanged();
                                            }
                                        } else {
                                            // With no last state known, the device is treated as
                                            // off, so "power" is sent. A new LastInfoBean with
                                            // open flag "1" is attached, so the next tap will send
                                            // "poweroff".
                                            ExecSendUtil.getInstance().subsetControl("power", deviceBean.getZiId(), deviceBean);
                                            deviceState.setText("设备开启中");
                                            deviceSwitch.setChecked(true);
                                            AllDeviceEntity.DataBean.DeviceBean.LastInfoBean lastInfoBean = new AllDeviceEntity.DataBean.DeviceBean.LastInfoBean();
                                            lastInfoBean.setOpenFlag("1");
                                            deviceBean.setLastInfo(lastInfoBean);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    });
                    dialog.setContent("是否确认使用开关？");
                    dialog.setCancleBtn(R.string.cancel);
                    dialog.setSureBtn(R.string.sure);
                    // Stops back-press and outside taps from closing the dialog without going
                    // through the callback, which is where the switch is restored.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });

            // NoDoubleClickListener filters repeated taps before they reach onNoDoubleClick, so a
            // fast double tap cannot open the target screen twice.
            cardView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Restores the context after clearView has nulled it, so the launch helpers
                    // below and startToControlPage always have a context to use.
                    if (mContext == null) {
                        mContext = v.getContext();
                    }
                    // Type codes are checked in a fixed order. "000", "022" and "042" get their
                    // own screens, "020", "051" and "023" with model "1" go through
                    // loadChannelList, and every other type falls to setCardClickState. A type of
                    // "023" with a model other than "1" also falls through.
                    if (deviceBean.getDeviceType().equals("000")) {
//                小爱音箱  没开关 自定义页面
                        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                            VirtualHouseUtils.INSTANCE.showTips();
                        } else {
                            // Opens the generic detail screen, passing isOwner as 1 together with
                            // version, upgrade status, name, icon and the resolved address name.
                            // getAddition() must be non-null for this branch.
                            Intent intent = new Intent(mContext, DeviceDetailActivity.class);
                            intent.putExtra("isOwner", 1);
                            intent.putExtra("ziId", deviceBean.getZiId());
                            intent.putExtra("deviceVersion", deviceBean.getAddition().getDeviceVersion());
                            intent.putExtra("upgradeStatus", deviceBean.getAddition().getUpgradeStatus());
                            intent.putExtra("deviceName", deviceBean.getName());
                            intent.putExtra("deviceIcon", deviceBean.getIcon());
                            intent.putExtra("devicePosition", AddressNameUtil.getAddressName(deviceBean.getAddressId()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.getApplicationContext().startActivity(intent);
                        }
                    } else if (deviceBean.getDeviceType().equals("022")) {
                        //网关详情
                        Intent intent = new Intent(mContext, GatewayDetailActivity.class);
                        // Sends the gateway screen the identifiers it needs to query the gateway:
                        // the ziId, deviceId and addressId, plus name, model and type.
                        intent.putExtra("ziId", deviceBean.getZiId());
                        intent.putExtra("deviceName", deviceBean.getName());
                        intent.putExtra("deviceModel", deviceBean.getDeviceModel());
                        intent.putExtra("deviceType", deviceBean.getDeviceType());
                        intent.putExtra("deviceId", deviceBean.getDeviceId());
                        intent.putExtra("addressId", deviceBean.getAddressId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.getApplicationContext().startActivity(intent);
                    } else if (deviceBean.getDeviceType().equals("042")) {
                        // Uses the same extras as the gateway branch plus the entry's id, which
                        // the panel screen receives under "id".
                        Intent intent = new Intent(mContext, Panel485Activity.class);
                        intent.putExtra("ziId", deviceBean.getZiId());
                        intent.putExtra("deviceName", deviceBean.getName());
                        intent.putExtra("deviceModel", deviceBean.getDeviceModel());
                        intent.putExtra("deviceType", deviceBean.getDeviceType());
                        intent.putExtra("deviceId", deviceBean.getDeviceId());
                        intent.putExtra("addressId", deviceBean.getAddressId());
                        intent.putExtra("id", deviceBean.getId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.getApplicationContext().startActivity(intent);
                    } else if (deviceBean.getDeviceType().equals("020")) {
                        // The media screen is found by deviceId in the media-device list, not from
                        // this entry. If the id is not in that list, the tap does nothing.
                        loadChannelList(deviceBean.getDeviceId(), deviceBean.getAddressId(), "020");
                    } else if (deviceBean.getDeviceType().equals("051")) {
                        loadChannelList(deviceBean.getDeviceId(), deviceBean.getAddressId(), "051");
                    } else if (deviceBean.getDeviceType().equals("023") && deviceBean.getDeviceModel().equals("1")) {
                        // Only model "1" of type "023" is routed to the media screen. Other "023"
                        // models fall to setCardClickState.
                        loadChannelList(deviceBean.getDeviceId(), deviceBean.getAddressId(), "023");
                    } else {
                        // Every type not matched above, including unknown codes, takes the generic
                        // path. That path may show an upgrade or load toast instead of opening the
                        // control page.
                        setCardClickState(deviceBean);
                    }
                }
            });

            // The same three types that have dedicated screens never reach the external long-press
            // listener. All other types do.
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position passed on is the one captured at bind time, so it reflects
                    // where the row was when it was last bound.
                    if (mOnItemClickListener != null && !deviceBean.getDeviceType().equals("000") && !deviceBean.getDeviceType().equals("022") && !deviceBean.getDeviceType().equals("042")) {
                        mOnItemClickListener.onLongClick(holder, position);
                        return true;
                    }
                    // Otherwise the press is reported as not consumed.
                    return false;
                }
            });
        }

        /**
         * Blocks navigation while firmware is busy and otherwise defers to the load-status check.
         * An empty online value, a null addition or a null upgrade status each skip the checks
         * that depend on them. For example, upgrade status "3" shows the solid_ing toast, "5"
         * shows the firmware-download-failed toast, and "0" with load status null opens the
         * control page directly.
         */
        private void setCardClickState(AllDeviceEntity.DataBean.DeviceBean deviceBean) {
            // Devices with no online value skip every upgrade and load check and open the control
            // page directly.
            if (!TextUtils.isEmpty(deviceBean.getOnline())) {
                if (deviceBean.getAddition() != null) {
                    if (deviceBean.getAddition().getUpgradeStatus() != null) {
                        // Only "3" and "5" block. Every other upgrade status continues to the
                        // load-status check.
                        if (deviceBean.getAddition().getUpgradeStatus().equals("3")) {
                            Toast.makeText(UniKongApp.getHiApp(), R.string.solid_ing, Toast.LENGTH_SHORT).show();
                        } else if (deviceBean.getAddition().getUpgradeStatus().equals("5")) {
                            Toast.makeText(UniKongApp.getHiApp(), "固件下载失败，请升级成功再使用", Toast.LENGTH_SHORT).show();
                        } else {
                            // A present load status hands off to toControlPageWhenLoad, which may
                            // still block with a toast. A null load status never blocks.
                            if (deviceBean.getAddition().getLoadStatus() != null) {
                                toControlPageWhenLoad(deviceBean);
                            } else {
                                startToControlPage(deviceBean);
                            }
                        }
                    } else {
                        if (deviceBean.getAddition().getLoadStatus() != null) {
                            toControlPageWhenLoad(deviceBean);
                        } else {
                            startToControlPage(deviceBean);
                        }
                    }
                } else {
                    startToControlPage(deviceBean);
                }
            } else {
                startToControlPage(deviceBean);
            }
        }

        /**
         * Chooses the base styling before the per-type details. Offline rows are greyed and
         * labelled offline. Online rows with a load status have a greyed icon and name, and all
         * other online rows are full colour. getOnline() must be non-null, because equals is
         * called on it.
         */
        private void setDeviceIcon(String deviceType, AllDeviceEntity.DataBean.DeviceBean deviceBean) {
            // The offline styling runs first, so setAllStateAndIcon can still override the state
            // text, for example with the scene or load labels set by the per-type helpers.
            if (deviceBean.getOnline().equals("0")) {
                //设备离线
                setOffLineState(deviceType);
                setAllStateAndIcon(deviceType, deviceBean);
            } else {
                //设备在线
                if (deviceBean.getAddition() != null && deviceBean.getAddition().getLoadStatus() != null) {
                    // A non-null load status of any value, even one that is neither "1" nor "-1",
                    // greys the icon and name of an online row.
                    setLoadState();
                } else {
                    setNorMaltate();
                }
                // Replaces the state text colour that setLoadState or setNorMaltate just set. Only
                // the icon filter, the name colour and the second state line keep the values from
                // those helpers.
                if (AppIdUtil.isWork()) {
                    deviceState.setTextColor(0xff24c1da);
                } else {
                    deviceState.setTextColor(0xff398dee);
                }
                // Runs last, so any text or colour it sets wins over the base styling above.
                setAllStateAndIcon(deviceType, deviceBean);
            }

        }

        /**
         * Chooses the icon by the type code and, for several types, by sub-type, model, key count,
         * child count or AppIdUtil flags. It also sets the state text and switch through one of
         * the state helpers. A null deviceType makes the String switch throw a
         * NullPointerException. A code matching no case leaves the icon, text and switch as the
         * reused holder last had them.
         */
        private void setAllStateAndIcon(String deviceType, AllDeviceEntity.DataBean.DeviceBean deviceBean) {
            switch (deviceType) {
                // The icon is loaded from the device's own icon value through GlideExts, with a
                // default drawable as fallback. The upgrade, load and online text comes from
                // setXiaoAiState.
                case "000":
                    GlideExts.INSTANCE.load(deviceBean.getIcon(), deviceIcon, R.drawable.adddevice_default);
                    setXiaoAiState(deviceBean);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "003":
                    deviceIcon.setImageResource(R.drawable.icon_fs);
                    setRedAnd433State(deviceBean);
                    break;
                case "004":
                    deviceIcon.setImageResource(R.drawable.icon_tv);
                    setRedAnd433State(deviceBean);
                    break;
                case "005":
                    deviceIcon.setImageResource(R.drawable.icon_clean);
                    setRedAnd433State(deviceBean);
                    break;
                case "029":
                    setRedAnd433State(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_purifier);
                    break;
                case "100":
                    deviceIcon.setImageResource(R.drawable.icon_smoke);
                    break;
                case "028":
                    setRedAnd433State(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_device_projector);
                    break;
                case "057":
                    deviceIcon.setImageResource(R.drawable.icon_ac);
                    setRedAnd433State(deviceBean);
                    break;
                case "056":
                    // The inner switch has no default, so sub-types other than "8" and "1" keep
                    // whichever icon the reused row already showed. A null sub-type throws.
                    String subType = deviceBean.getSubType();
                    switch (subType) {
                        case "8":
                            deviceIcon.setImageResource(R.drawable.icon_kt);
                            break;
                        case "1":
                            deviceIcon.setImageResource(R.drawable.icon_tv);
                            break;
                    }
                    setRedAnd433State(deviceBean);
                    break;
                case "006":
                    deviceIcon.setImageResource(R.drawable.icon_set_top_box);
                    setRedAnd433State(deviceBean);
                    break;
                case "017":
                    setRedAnd433State(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_music);
                    break;
                case "021":
                    setRedAnd433State(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_window_opener);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "052":
                    setRedAnd433State(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_valve_controller);
                    deviceSwitch.setVisibility(View.VISIBLE);
                    break;
                case "026":
                    setRedAnd433State(deviceBean);
                    // Sub-types "0" to "9" each choose a fixed drawable, with "2" and "9" sharing
                    // one. Anything else gets the multifunctional icon.
                    String subTypes = deviceBean.getSubType();
                    switch (subTypes) {
                        case "0":
                            deviceIcon.setImageResource(R.drawable.icon_curtains);
                            break;
                        case "1":
                            deviceIcon.setImageResource(R.drawable.icon_gauze);
                            break;
                        case "2":
                            deviceIcon.setImageResource(R.drawable.icon_window_opener);
                            break;
                        case "3":
                            deviceIcon.setImageResource(R.drawable.icon_garage);
                            break;
                        case "4":
                            deviceIcon.setImageResource(R.drawable.icon_sunshade);
                            break;
                        case "5":
                            deviceIcon.setImageResource(R.drawable.icon_autogate);
                            break;
                        case "6":
                            deviceIcon.setImageResource(R.drawable.icon_elevator);
                            break;
                        case "7":
                            deviceIcon.setImageResource(R.drawable.icon_curtain_elevator);
                            break;
                        case "8":
                            deviceIcon.setImageResource(R.drawable.icon_spray);
                            break;
                        case "9":
                            deviceIcon.setImageResource(R.drawable.icon_window_opener);
                            break;
                        default:
                            deviceIcon.setImageResource(R.drawable.icon_multifunctional);
                            break;
                    }
                    deviceSwitch.setVisibility(View.VISIBLE);
                    break;
                case "049":
                    setRedAnd433State(deviceBean);
                    deviceSwitch.setVisibility(View.VISIBLE);
                    // Objects.equals compares without calling a method on the model, so a null
                    // model selects the temperature icon instead of throwing.
                    if (Objects.equals(deviceBean.getDeviceModel(), "1"))
                        deviceIcon.setImageResource(R.drawable.icon_device_049);
                    else deviceIcon.setImageResource(R.drawable.icon_device_temperature);
                    break;
                case "050":
                    setRedAnd433State(deviceBean);
                    deviceSwitch.setVisibility(View.VISIBLE);
                    if (Objects.equals(deviceBean.getDeviceModel(), "1"))
                        deviceIcon.setImageResource(R.drawable.icon_device_050);
                    else deviceIcon.setImageResource(R.drawable.icon_device_temperature);
                    break;
                case "047":
                    deviceIcon.setImageResource(R.drawable.icon_rgb_lightbelt);
                    setRedAnd433State(deviceBean);
                    break;
                case "008":
                    setRedAnd433State(deviceBean);
                    // The isWork flag takes precedence, then model "7", and only after that the
                    // sub-type. For example, with isWork false, model "3" and sub-type "4", the
                    // wall-lamp icon is chosen.
                    if (AppIdUtil.isWork()) {
                        deviceIcon.setImageResource(R.drawable.icon_light);
                    } else if (deviceBean.getDeviceModel().equals("7")) {
                        deviceIcon.setImageResource(R.drawable.icon_b4);
                    } else {
                        switch (deviceBean.getSubType()) {
                            case "0":
                                deviceIcon.setImageResource(R.drawable.icon_light);
                                break;
                            case "1":
                                deviceIcon.setImageResource(R.drawable.icon_tubelamp);
                                break;
                            case "2":
                                deviceIcon.setImageResource(R.drawable.icon_lightbelt);
                                break;
                            case "3":
                                deviceIcon.setImageResource(R.drawable.icon_lamp);
                                break;
                            case "4":
                                deviceIcon.setImageResource(R.drawable.icon_walllamp);
                                break;
                            case "5":
                                deviceIcon.setImageResource(R.drawable.icon_chandelier);
                                break;
                            case "6":
                                deviceIcon.setImageResource(R.drawable.icon_porchlamp);
                                break;
                            case "7":
                                deviceIcon.setImageResource(R.drawable.icon_exhaust);
                                break;
                            default:
                                deviceIcon.setImageResource(R.drawable.icon_light);
                                break;
                        }
                    }
                    break;
                // The state text and switch come first from setDefentState. The model then picks
                // the icon, and for models other than "1" the switch is forced visible.
                case "016":
                    setDefentState(deviceBean);
                    if (deviceBean.getDeviceModel().equals("1")) {
                        deviceIcon.setImageResource(R.drawable.pic_water_immersion_dh);
                    } else if (deviceBean.getDeviceModel().equals("2")) {
                        deviceIcon.setImageResource(R.drawable.icon_water_jd);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    } else {
                        deviceIcon.setImageResource(R.drawable.icon_waterimmersion);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    }
                    break;
                case "009":
                    setRedAnd433State(deviceBean);
                    if (deviceBean.getDeviceModel().equals("6"))
                        deviceIcon.setImageResource(R.drawable.icon_485_double_track);
                    else if (AppIdUtil.isBaseZhiKong()) {
                        // Model "6" takes precedence. Otherwise a non-empty children list selects
                        // a curtain icon whose drawable depends on isBaseZhiKong, and an empty
                        // list chooses between gauze and curtain by a sub-type of "1".
                        // getChildren() must be non-null when the model is not "6".
                        if (deviceBean.getChildren().size() != 0) {
                            deviceIcon.setImageResource(R.drawable.icon_curtains);
                        } else {
                            if (deviceBean.getSubType().equals("1")) {
                                deviceIcon.setImageResource(R.drawable.icon_gauze);
                            } else deviceIcon.setImageResource(R.drawable.icon_curtains);
                        }
                    } else {
                        if (deviceBean.getChildren().size() != 0) {
                            deviceIcon.setImageResource(R.drawable.icon_curtaingauzecurtain);
                        } else {
                            if (deviceBean.getSubType().equals("1")) {
                                deviceIcon.setImageResource(R.drawable.icon_gauze);
                            } else {
                                deviceIcon.setImageResource(R.drawable.icon_curtains);
                            }
                        }
                    }
                    break;
                case "019":
                    setRedAnd433State(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_airer);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "001":
                    deviceIcon.setImageResource(R.drawable.icon_kt);
                    setRedAnd433State(deviceBean);
                    break;
                case "037":
                    deviceIcon.setImageResource(R.drawable.icon_waterimmersion);
                    break;
                case "038":
                    deviceIcon.setImageResource(R.drawable.icon_smoke);
                    break;
                case "013":
                    if (deviceBean.getDeviceModel().equals("1")) {
                        deviceIcon.setImageResource(R.drawable.pic_infrared_dh);
                        deviceSwitch.setVisibility(View.GONE);
                    } else if (deviceBean.getDeviceModel().equals("2")) {
                        deviceIcon.setImageResource(R.drawable.icon_infrared_jd);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    } else {
                        deviceIcon.setImageResource(R.drawable.icon_infrared);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    }
                    setDefentState(deviceBean);
                    break;
                case "023":
                    // Models "1" and "2" start with "设备在线". Other models keep whatever text the
                    // base styling left. The switch is always hidden, so the checked state set
                    // below is not visible.
                    if (deviceBean.getDeviceModel().equals("1")) {
                        deviceIcon.setImageResource(R.drawable.icon_device_lock_v6);
                        deviceState.setText("设备在线");
                    } else if (deviceBean.getDeviceModel().equals("2")) {
                        deviceIcon.setImageResource(R.drawable.icon_lock_k2m);
                        deviceState.setText("设备在线");
                    } else {
                        deviceIcon.setImageResource(R.drawable.pic_lock_dh);
                    }
                    deviceSwitch.setVisibility(View.GONE);
                    // getVoiceFlag() must be non-null here. The scene-linkage label replaces the
                    // text only when the addition reports a bound mode trigger.
                    if (deviceBean.getVoiceFlag().equals("1")) {
                        if (deviceBean.getAddition() != null && deviceBean.getAddition().isModeTriggerBound()) {
                            deviceState.setText("场景联动开");
                            deviceSwitch.setChecked(true);
                        }
                    } else {
                        if (deviceBean.getAddition() != null && deviceBean.getAddition().isModeTriggerBound()) {
                            deviceState.setText("场景联动关");
                            deviceSwitch.setChecked(false);
                        }
                    }
                    // Restores the online label for model "1" when nothing above has set any text.
                    if (deviceBean.getDeviceModel().equals("1") && deviceState.getText().toString().isEmpty()) {
                        deviceState.setText("设备在线");
                    }
                    break;
                case "025":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.pic_curtain_dh);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "012":
                    if (deviceBean.getDeviceModel().equals("1")) {
                        deviceIcon.setImageResource(R.drawable.pic_magnetism_dh);
                        deviceSwitch.setVisibility(View.GONE);
                    } else if (deviceBean.getDeviceModel().equals("2")) {
                        deviceIcon.setImageResource(R.drawable.icon_magnetism_jd);
                        deviceSwitch.setVisibility(View.GONE);
                    } else {
                        deviceIcon.setImageResource(R.drawable.icon_gatemagnetic);
                    }
                    setDefentState(deviceBean);
                    break;
                case "054":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_touch_panel);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "045":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_device_remote_control_dh);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "014":
                    setDefentState(deviceBean);
                    if (deviceBean.getDeviceModel().equals("1")) {
                        deviceIcon.setImageResource(R.drawable.pic_smoke_dh);
                    } else if (deviceBean.getDeviceModel().equals("2")) {
                        deviceIcon.setImageResource(R.drawable.icon_smoke_jd);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    } else {
                        deviceIcon.setImageResource(R.drawable.icon_smoke);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    }
                    break;
                case "024":
                    setDefentState(deviceBean);
                    if (deviceBean.getDeviceModel().equals("1")) {
                        deviceIcon.setImageResource(R.drawable.icon_device_sos);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    } else {
                        deviceIcon.setImageResource(R.drawable.pic_panic_button_dh);
                        deviceSwitch.setVisibility(View.GONE);
                    }
                    break;
                case "031":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_light);
                    break;
                case "034":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_humiture);
                    break;
                case "033":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_infrared);
                    break;
                case "036":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_carbonmonoxide);
                    break;
                case "035":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_gatemagnetic);
                    break;
                case "010":
                    setRedAnd433State(deviceBean);
                    if (AppIdUtil.isWork()) {
                        deviceIcon.setImageResource(R.drawable.icon_chazuo);
                    } else {
                        switch (deviceBean.getSubType()) {
                            case "0":
                                switch (deviceBean.getDeviceModel()) {
                                    case "0":
                                        deviceIcon.setImageResource(R.drawable.icon_device_plug_t1);
                                        break;
                                    case "1":
                                        deviceIcon.setImageResource(R.drawable.icon_device_wallsocket_t2);
                                        break;
                                    case "2":
                                        deviceIcon.setImageResource(R.drawable.icon_device_plug_t4);
                                        break;
                                    case "4":
                                        deviceIcon.setImageResource(R.drawable.icon_device_wifi_socket);
                                        break;
                                    default:
                                        deviceIcon.setImageResource(R.drawable.icon_chazuo);
                                        break;
                                }
                                break;
                            case "1":
                                deviceIcon.setImageResource(R.drawable.icon_desklamp);
                                break;
                            case "2":
                                deviceIcon.setImageResource(R.drawable.icon_kitchenpower);
                                break;
                            case "3":
                                if (AppIdUtil.isZhiKong()) {
                                    deviceIcon.setImageResource(R.drawable.icon_device_wallsocket_t2);
                                } else deviceIcon.setImageResource(R.drawable.icon_wallsocket);
                                break;
                            case "4":
                                deviceIcon.setImageResource(R.drawable.icon_kettle);
                                break;
                            case "5":
                                deviceIcon.setImageResource(R.drawable.icon_heater);
                                break;
                            case "6":
                                deviceIcon.setImageResource(R.drawable.icon_dwx);
                                break;
                            case "7":
                                deviceIcon.setImageResource(R.drawable.icon_sterilizing_lamp);
                                break;
                            default:

                                switch (deviceBean.getDeviceModel()) {
                                    case "0":
                                        deviceIcon.setImageResource(R.drawable.icon_device_plug_t1);
                                        break;
                                    case "1":
                                        deviceIcon.setImageResource(R.drawable.icon_device_wallsocket_t2);
                                        break;
                                    case "2":
                                        deviceIcon.setImageResource(R.drawable.icon_device_plug_t4);
                                        break;
                                    case "4":
                                        deviceIcon.setImageResource(R.drawable.icon_device_wifi_socket);
                                        break;
                                    default:
                                        deviceIcon.setImageResource(R.drawable.icon_chazuo);
                                        break;
                                }
                                break;
                        }
                    }
                    break;
                case "015":
                    setDefentState(deviceBean);
                    if (deviceBean.getDeviceModel().equals("1")) {
                        deviceIcon.setImageResource(R.drawable.icon_gas_jd);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    } else if (deviceBean.getDeviceModel().equals("2")) {
                        deviceIcon.setImageResource(R.drawable.icon_wall_hanging_gas_jd);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    } else {
                        deviceIcon.setImageResource(R.drawable.icon_gas);
                        deviceSwitch.setVisibility(View.VISIBLE);
                    }
                    break;
                case "042":
                    setModelState(deviceBean);
                    if (deviceBean.getDeviceModel().equals("1")) {
                        deviceIcon.setImageResource(R.drawable.icon_485_12v);
                    } else {
                        deviceIcon.setImageResource(R.drawable.icon_485);
                    }
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "058":
                    setDefentState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_add_sofa);
                    deviceSwitch.setVisibility(View.VISIBLE);
                    break;
                case "032":
                    deviceIcon.setImageResource(R.drawable.icon_chazuo);
                    break;
                case "041":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_multifunctional);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "040":
                    setRedAnd433State(deviceBean);
                    deviceSwitch.setVisibility(View.VISIBLE);
                    if (Objects.equals(deviceBean.getDeviceModel(), "1"))
                        deviceIcon.setImageResource(R.drawable.icon_device_040);
                    else deviceIcon.setImageResource(R.drawable.icon_device_temperature);
                    break;
                case "022":
                    setModelState(deviceBean);
                    // getThirdModel() must be non-null. Any value containing "G1" selects the
                    // first gateway icon, and every other value selects the second.
                    if (deviceBean.getThirdModel().contains("G1")) {
                        deviceIcon.setImageResource(R.drawable.icon_gateway_dh);
                    } else {
                        deviceIcon.setImageResource(R.drawable.icon_g2);
                    }
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "051":
                    deviceIcon.setImageResource(R.drawable.icon_cat_eye);
                    // Overrides the base offline text, so this type always reads "设备在线", even when
                    // the offline branch greyed the row.
                    deviceState.setText("设备在线");
                    break;
                case "020":
                    setXiaoAiState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_device_camera_tp2);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "053":
                    setDefentState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_security_manipulator);
                    deviceSwitch.setVisibility(View.VISIBLE);
                    break;
                case "018":
                    setModelState(deviceBean);
                    // Model "3" picks a panel icon by key count with no default, so other key
                    // counts keep the previous icon. For other models, isBaseZhiKong forces a
                    // single icon. If it is false, the key count decides, falling back to the
                    // one-key icon.
                    if (deviceBean.getDeviceModel().equals("3")) {
                        switch (deviceBean.getKeyCount()) {
                            case "1":
                                deviceIcon.setImageResource(R.drawable.icon_485_panel_1);
                                break;
                            case "2":
                                deviceIcon.setImageResource(R.drawable.icon_485_panel_2);
                                break;
                            case "3":
                                deviceIcon.setImageResource(R.drawable.icon_485_panel_3);
                                break;
                            case "4":
                                deviceIcon.setImageResource(R.drawable.icon_485_scene_four);
                                break;
                            case "6":
                                deviceIcon.setImageResource(R.drawable.icon_485_scene_six);
                                break;
                        }
                    } else {
                        if (AppIdUtil.isBaseZhiKong()) {
                            deviceIcon.setImageResource(R.drawable.icon_device_qingjing_t5);
                        } else {
                            switch (deviceBean.getKeyCount()) {
                                case "1":
                                    deviceIcon.setImageResource(R.drawable.icon_scene_one);
                                    break;
                                case "2":
                                    deviceIcon.setImageResource(R.drawable.icon_scene_two);
                                    break;
                                case "3":
                                    deviceIcon.setImageResource(R.drawable.icon_scene_three);
                                    break;
                                case "4":
                                    deviceIcon.setImageResource(R.drawable.icon_scene_four);
                                    break;
                                case "6":
                                    deviceIcon.setImageResource(R.drawable.icon_scene_six);
                                    break;
                                default:
                                    deviceIcon.setImageResource(R.drawable.icon_scene_one);
                                    break;
                            }
                        }
                    }
                    break;
                case "044":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_device_acousto_optic_dh);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "043":
                    setModelState(deviceBean);
                    deviceIcon.setImageResource(R.drawable.icon_device_shift_dh);
                    deviceSwitch.setVisibility(View.GONE);
                    break;
                case "048":
                    setDefentState(deviceBean);
                    // Sub-types outside "0" to "4" have no matching case, so the previously shown
                    // icon stays.
                    switch (deviceBean.getSubType()) {
                        case "0":
                            deviceIcon.setImageResource(R.drawable.icon_trigger_gas);
                            break;
                        case "1":
                            deviceIcon.setImageResource(R.drawable.icon_trigger_smoke);
                            break;
                        case "2":
                            deviceIcon.setImageResource(R.drawable.icon_trigger_infrared);
                            break;
                        case "3":
                            deviceIcon.setImageResource(R.drawable.icon_trigger_magnetism);
                            break;
                        case "4":
                            deviceIcon.setImageResource(R.drawable.icon_trigger_sos);
                            break;
                    }
                    deviceSwitch.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Shows a red dot when a new version is flagged and picks the state text by precedence.
         * Upgrade status "3" or "5" wins over load status "1" or "-1", which wins over the plain
         * online label. For example, upgrade "0" with load "-1" gives "数据下载失败" in the highlight
         * colour. Only an online value of "1" reads as online, and an empty value reads offline.
         */
        private void setXiaoAiState(AllDeviceEntity.DataBean.DeviceBean deviceBean) {
            if (!TextUtils.isEmpty(deviceBean.getOnline())) {
                if (deviceBean.getAddition() != null) {
                    // The dot is hidden whenever the addition has no new-version value or the
                    // value is not "1", so a reused row never keeps a dot from an earlier device.
                    if (deviceBean.getAddition().getHasNewVersion() != null) {
                        if (deviceBean.getAddition().getHasNewVersion().equals("1")) {
                            redCircle.setVisibility(View.VISIBLE);
                        } else {
                            redCircle.setVisibility(View.GONE);
                        }
                    } else {
                        redCircle.setVisibility(View.GONE);
                    }
                    // When the upgrade status is null, the same load-then-online checks run in the
                    // else branch below, so a missing upgrade status behaves like an unrecognised
                    // one.
                    if (deviceBean.getAddition().getUpgradeStatus() != null) {
                        if (deviceBean.getAddition().getUpgradeStatus().equals("3")) {
                            deviceState.setText("固件升级中");
                            deviceState.setTextColor(0xfff79d28);
                        } else if (deviceBean.getAddition().getUpgradeStatus().equals("5")) {
                            deviceState.setText("固件升级失败");
                            deviceState.setTextColor(0xfff79d28);
                        } else {
                            // An unrecognised load status falls through to the online label, just
                            // like a null one.
                            if (deviceBean.getAddition().getLoadStatus() != null) {
                                if (deviceBean.getAddition().getLoadStatus().equals("1")) {
                                    deviceState.setText("数据下载中...");
                                    deviceState.setTextColor(0xfff79d28);
                                } else if (deviceBean.getAddition().getLoadStatus().equals("-1")) {
                                    deviceState.setText("数据下载失败");
                                    deviceState.setTextColor(0xfff79d28);
                                } else {
                                    if (deviceBean.getOnline().equals("1")) {
                                        deviceState.setText("设备在线");
                                    } else {
                                        deviceState.setText("设备离线");
                                    }
                                }
                            } else {
                                if (deviceBean.getOnline().equals("1")) {
                                    deviceState.setText("设备在线");
                                } else {
                                    deviceState.setText("设备离线");
                                }
                            }
                        }
                    } else {
                        if (deviceBean.getAddition().getLoadStatus() != null) {
                            if (deviceBean.getAddition().getLoadStatus().equals("1")) {
                                deviceState.setText("数据下载中...");
                                deviceState.setTextColor(0xfff79d28);
                            } else if (deviceBean.getAddition().getLoadStatus().equals("-1")) {
                                deviceState.setText("数据下载失败");
                                deviceState.setTextColor(0xfff79d28);
                            } else {
                                if (deviceBean.getOnline().equals("1")) {
                                    deviceState.setText("设备在线");
                                } else {
                                    deviceState.setText("设备离线");
                                }
                            }
                        } else {
                            if (deviceBean.getOnline().equals("1")) {
                                deviceState.setText("设备在线");
                            } else {
                                deviceState.setText("设备离线");
                            }
                        }
                    }
                } else {
                    if (deviceBean.getOnline().equals("1")) {
                        deviceState.setText("设备在线");
                    } else {
                        deviceState.setText("设备离线");
                    }
                }
            } else {
                deviceState.setText("设备离线");
            }
        }

        /**
         * Greys the icon and all three texts and sets the offline label. It is also called from
         * setRedAnd433State for online devices whose load error belongs to another type, which
         * turns those rows into offline-looking rows.
         */
        private void setOffLineState(String deviceType) {
            ColorMatrix matrix = new ColorMatrix();
            // A saturation of 0 turns the icon into greyscale. The filter stays on the ImageView
            // until a later bind replaces it, which is why the normal state sets saturation back
            // to 1.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            deviceIcon.setColorFilter(filter);
            deviceName.setTextColor(0xff999999);
            deviceState.setTextColor(0xff999999);
            deviceState.setText("设备离线");
            deviceState1.setTextColor(0xff999999);
            deviceState1.setText("");
        }

        /**
         * Same grey styling as the offline state, except that the state text is left alone. The
         * caller and the per-type helpers still decide what it says.
         */
        private void setLoadState() {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            deviceIcon.setColorFilter(filter);
            deviceName.setTextColor(0xff999999);
            deviceState.setTextColor(0xff999999);
            deviceState1.setTextColor(0xff999999);
            deviceState1.setText("");
        }

        /**
         * Resets the filter to full colour and the texts to dark grey. This is needed because a
         * reused holder may still carry the greyscale filter from an offline or loading device.
         */
        private void setNorMaltate() {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            deviceIcon.setColorFilter(filter);
            deviceName.setTextColor(0xff333333);
            deviceState.setTextColor(0xff333333);
            deviceState1.setTextColor(0xff333333);
            deviceState1.setText("");
        }

        /**
         * 设置安防类设备的布防/撤防状态
         */
        private void setDefentState(AllDeviceEntity.DataBean.DeviceBean deviceBean) {
            // The red dot is always hidden and the switch shown, although the per-type cases may
            // hide the switch again afterwards. The text is "设备离线" when offline. When online, it
            // is the scene-linkage label if a mode trigger is bound, and otherwise the armed or
            // disarmed label, with type "058" always reading "设备在线". getOnline() and
            // getVoiceFlag() must be non-null.
            redCircle.setVisibility(View.GONE);
            deviceSwitch.setVisibility(View.VISIBLE);
            //058 设备图标恢复原色
            if (Objects.equals(deviceBean.getDeviceType(), "058")) {
                // Undoes any greyscale set earlier in this bind, so an online "058" device shows
                // full colour even when setLoadState greyed it. For example, online with load
                // status "1" ends in full colour, while offline is greyed again just below.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(1);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                deviceIcon.setColorFilter(filter);
            }
            // Only "0" counts as offline. Every other value, including an empty string, is treated
            // as online.
            if (deviceBean.getOnline().equals("0")) {//设备离线
                //058 设备离线时图标变灰
                if (Objects.equals(deviceBean.getDeviceType(), "058")) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    deviceIcon.setColorFilter(filter);
                }
                deviceState.setText("设备离线");
            } else {//设备在线
                // Type "058" also counts as on when its last open flag is "1", and it then needs a
                // non-null LastInfoBean. The voice flag is checked first, so a "058" with voice
                // flag "1" never reads the open flag.
                if (deviceBean.getVoiceFlag().equals("1") || (Objects.equals(deviceBean.getDeviceType(), "058") && deviceBean.getLastInfo().getOpenFlag().equals("1"))) {//布防状态
                    if (deviceBean.getAddition() != null && deviceBean.getAddition().isModeTriggerBound()) {
                        deviceState.setText("场景联动开");
                        deviceSwitch.setChecked(true);
                    } else {
                        // Type "058" shows the plain online label instead of an armed label. The
                        // switch is still checked, so it still reflects the on state.
                        String status = Objects.equals(deviceBean.getDeviceType(), "058") ? "设备在线" : "布防状态";
                        deviceState.setText(status);
                        deviceSwitch.setChecked(true);
                    }
                } else {//撤防状态
                    if (deviceBean.getAddition() != null && deviceBean.getAddition().isModeTriggerBound()) {
                        deviceState.setText("场景联动关");
                        deviceSwitch.setChecked(false);
                    } else {
                        String status = Objects.equals(deviceBean.getDeviceType(), "058") ? "设备在线" : "撤防状态";
                        deviceState.setText(status);
                        deviceSwitch.setChecked(false);
                    }
                }
            }
        }

        /**
         * Only "1" reads as online, and null, empty or any other value reads as offline. The
         * switch is hidden here even though setModelState has already hidden it.
         */
        private void setOnlineState(AllDeviceEntity.DataBean.DeviceBean deviceBean) {
            deviceSwitch.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(deviceBean.getOnline())) {
                if (deviceBean.getOnline().equals("1")) {
                    deviceState.setText("设备在线");
                } else {
                    deviceState.setText("设备离线");
                }
            } else {
                deviceState.setText("设备离线");
            }
        }

        /**
         * Used for types whose card has no toggle. Both the red dot and the switch are hidden, and
         * only the online label remains.
         */
        private void setModelState(AllDeviceEntity.DataBean.DeviceBean deviceBean) {
            redCircle.setVisibility(View.GONE);
            deviceSwitch.setVisibility(View.GONE);
            setOnlineState(deviceBean);
        }

        /**
         * Shows the switch and picks the power text from the last open flag: "设备开启中" when the flag
         * is "1", otherwise "设备关闭中", including when there is no last state. It then lets load
         * status override the text when the load error matches this type. getOnline() and
         * getOpenFlag() must be non-null.
         */
        private void setRedAnd433State(AllDeviceEntity.DataBean.DeviceBean deviceBean) {
            redCircle.setVisibility(View.GONE);
            deviceSwitch.setVisibility(View.VISIBLE);
            // An offline row leaves the checked state as the reused holder had it, because only
            // the online branches set it.
            if (deviceBean.getOnline().equals("0")) {//设备离线
                deviceState.setText("设备离线");
            } else {//设备在线
                if (deviceBean.getLastInfo() != null) {
                    if (deviceBean.getLastInfo().getOpenFlag().equals("1")) {
                        deviceState.setText("设备开启中");
                        deviceSwitch.setChecked(true);
                    } else {
                        deviceState.setText("设备关闭中");
                        deviceSwitch.setChecked(false);
                    }
                } else {
                    deviceState.setText("设备关闭中");
                    deviceSwitch.setChecked(false);
                }
            }
            // Runs after the power text, so the load label replaces it. For example, an online
            // device of type "010" with load status "-1" and error type "010" shows "数据下载失败" in
            // the highlight colour.
            if (deviceBean.getAddition() != null) {
                if (deviceBean.getAddition().getLoadStatus() != null) {
                    if (deviceBean.getAddition().getLoadErrorType().equals(deviceBean.getDeviceType())) {
                        if (deviceBean.getAddition().getLoadStatus().equals("1")) {
                            deviceState.setText("数据下载中...");
                            deviceState.setTextColor(0xfff79d28);
                        } else if (deviceBean.getAddition().getLoadStatus().equals("-1")) {
                            deviceState.setText("数据下载失败");
                            deviceState.setTextColor(0xfff79d28);
                        }
                    } else {
                        // A non-empty error type naming a different type greys the row and sets
                        // the offline text, replacing the power text set above. An empty error
                        // type leaves the row as it is. getLoadErrorType() must be non-null.
                        if (!deviceBean.getAddition().getLoadErrorType().isEmpty()) {
                            setOffLineState(deviceBean.getDeviceType());
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the media-device list from AddressNameUtil and finds the entry whose device id
     * contains the given one. It then opens the online media-play screen with that serialized
     * entry plus the address, id, device id and type. The method is synchronized on the adapter,
     * so two taps cannot interleave their clear-and-fill of datas.
     */
    private synchronized void loadChannelList(final String deviceId, final String addressId, final String deviceType) {
        // Whatever setLcDatas stored earlier is discarded, so the lookup always uses
        // AddressNameUtil's current data.
        datas.clear();
        datas.addAll(AddressNameUtil.getDatas());
        int postion = -1;
        // An empty media list ends the tap without feedback.
        if (datas.size() == 0) {
            return;
        }
        // The loop keeps scanning after a hit, so the last match wins, and the test is a substring
        // check. For example, with ids ["A1", "XA1B"] and deviceId "A1", both contain it and
        // postion ends as 1. Each item's device id must be non-null.
        for (int i = 0; i < datas.size(); i++) {
            String itemDeviceId = datas.get(i).getDeviceId();
            LogUtils.INSTANCE.i("findDevices", "MainFragment4 handleMessage()" + itemDeviceId);
            if (itemDeviceId.contains(deviceId)) {
                postion = i;
            }
        }
        //列表中没有该设备
        if (postion == -1) {
            // No entry contains the device id, so nothing opens.
            return;
        }
        // The matched record travels as a Serializable extra under "deviceDetail". Its own id is
        // sent under "id", separate from the tapped entry.
        Bundle bundle = new Bundle();
        DeviceDetailListData.ResponseData.DeviceListBean deviceListBean = datas.get(postion);
        bundle.putSerializable("deviceDetail", deviceListBean);
        Intent intent = new Intent(mContext, DeviceOnlineMediaPlayActivity.class);
        intent.putExtra("addressId", addressId);
        intent.putExtra("id", deviceListBean.getId());
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        intent.putExtras(bundle);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(intent);
    }

    /**
     * Launches the media player for the channel at selectedIndex. It returns true without
     * launching when that channel's UUID is empty, and false after starting the screen. An index
     * outside the list throws.
     */
    private boolean startPlay(List<ChannelInfo> channelList, int selectedIndex) {
        Intent intent = new Intent(mContext, MediaPlayActivity.class);
        String uuid = channelList.get(selectedIndex).getUuid();
        // An empty or null UUID stops here, before any extras are put on the Intent.
        if (TextUtils.isEmpty(uuid)) {
            return true;
        }
        intent.putExtra("UUID", channelList.get(selectedIndex).getUuid());
        intent.putExtra("TYPE", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(intent);
        return false;
    }
}
