/*
 * Shows an automation's execution conditions as RecyclerView rows. Each row has an icon, the
 * device's position plus its name, and trimmed state text; timer conditions get a fixed timing
 * icon and the label "定时" instead. setIsEdit switches every row's delete button on or off by
 * rebinding the whole list. Taps on a row go to the registered listener with type 100, taps on its
 * delete button with -1, and long presses go to onLongClick. The static setIcon and
 * setEffctiveTime map device type, model and subtype codes to a drawable, and repeat settings to a
 * schedule string.
 */
package com.mivoria.z1.version5.auto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.AutomationEntity;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;

import java.util.List;
import java.util.Objects;

/**
 * The adapter keeps the list reference it is given rather than a copy. Changes the caller makes to
 * that list only show once a notify method runs, such as the one in setIsEdit.
 */
public class AutoExecConditionAdapter extends RecyclerView.Adapter<AutoExecConditionAdapter.MessageViewHolder> {
    private List<String> photos = null;
    private List<AutomationEntity.DataBean.ExecConditionsBean> mDataBeans;
    private Context mContext;
    private int timeType;
    private boolean isEdit = false;//是否显示删除按钮

    /**
     * type is stored in timeType. The list may be null, and getItemCount then reports zero rows.
     */
    public AutoExecConditionAdapter(Context context, List<AutomationEntity.DataBean.ExecConditionsBean> dataBeans, int type) {
        this.mDataBeans = dataBeans;
        this.mContext = context;
        this.timeType = type;
    }

    //按设备类型、型号和子类型设置图标
    public static void setIcon(ImageView icon, AutomationEntity.DataBean.ExecConditionsBean triggerConditionsBean) {
        // A Java switch on a String throws NullPointerException when getDeviceType returns null. A
        // type code with no case leaves the ImageView unchanged, so a recycled view keeps its
        // previous image.
        switch (triggerConditionsBean.getDeviceType()) {
            case "001":
                // The Constans.Img entries are picked by fixed index, and each case names its
                // index directly.
                icon.setImageResource(Constans.Img[1]);
                break;

            case "003":
                icon.setImageResource(Constans.Img[2]);
                break;

            case "004":
                icon.setImageResource(Constans.Img[0]);
                break;

            case "005":
                icon.setImageResource(Constans.Img[3]);
                break;

            case "006":
                icon.setImageResource(R.drawable.icon_set_top_box);
                break;

            case "008":
                // When AppIdUtil.isWork() is true, every "008" device gets icon_light and the
                // subtype is ignored.
                if (AppIdUtil.isWork()) {
                    icon.setImageResource(R.drawable.icon_light);
                } else {
                    // Subtype picks the light icon. Any code outside "0" to "7" falls back to
                    // icon_light, as "0" does.
                    switch (triggerConditionsBean.getSubType()) {
                        case "0":
                            icon.setImageResource(R.drawable.icon_light);
                            break;
                        case "1":
                            icon.setImageResource(R.drawable.icon_tubelamp);
                            break;
                        case "2":
                            icon.setImageResource(R.drawable.icon_lightbelt);
                            break;
                        case "3":
                            icon.setImageResource(R.drawable.icon_lamp);
                            break;
                        case "4":
                            icon.setImageResource(R.drawable.icon_walllamp);
                            break;
                        case "5":
                            icon.setImageResource(R.drawable.icon_chandelier);
                            break;
                        case "6":
                            icon.setImageResource(R.drawable.icon_porchlamp);
                            break;
                        case "7":
                            icon.setImageResource(R.drawable.icon_exhaust);
                            break;
                        default:
                            icon.setImageResource(R.drawable.icon_light);
                    }
                }
                break;

            case "009":        //窗帘
                icon.setImageResource(R.drawable.icon_curtains);
                break;

            case "010":
                // "010" follows the same pattern as "008": under isWork() the subtype is ignored
                // and icon_chazuo is used.
                if (AppIdUtil.isWork()) {
                    icon.setImageResource(R.drawable.icon_chazuo);
                } else {
                    switch (triggerConditionsBean.getSubType()) {
                        case "1":
                            icon.setImageResource(R.drawable.icon_desklamp);
                            break;
                        case "2":
                            icon.setImageResource(R.drawable.icon_kitchenpower);
                            break;
                        case "3":
                            // Subtype "3" also depends on the app build, showing the T2
                            // wall-socket icon only when isZhiKong() is true.
                            if (AppIdUtil.isZhiKong()) {
                                icon.setImageResource(R.drawable.icon_device_wallsocket_t2);
                            } else {
                                icon.setImageResource(R.drawable.icon_wallsocket);
                            }
                            break;
                        case "4":
                            icon.setImageResource(R.drawable.icon_kettle);
                            break;
                        case "5":
                            icon.setImageResource(R.drawable.icon_heater);
                            break;
                        case "6":
                            icon.setImageResource(R.drawable.pic_dwx_open_close);
                            break;
                        case "7":     //消毒灯
                            icon.setImageResource(R.drawable.icon_sterilizing_lamp);
                            break;
                        default:
                            // Only when the subtype has no icon of its own does the device model
                            // decide. For example, subType "0" with model "2" gives
                            // icon_device_plug_t4, and model "3" gives icon_chazuo.
                            switch (triggerConditionsBean.getDeviceModel()) {
                                case "0":
                                    icon.setImageResource(R.drawable.icon_device_plug_t1);
                                    break;
                                case "1":
                                    icon.setImageResource(R.drawable.icon_device_wallsocket_t2);
                                    break;
                                case "2":
                                    icon.setImageResource(R.drawable.icon_device_plug_t4);
                                    break;
                                case "4":
                                    icon.setImageResource(R.drawable.icon_device_wifi_socket);
                                    break;
                                default:
                                    icon.setImageResource(R.drawable.icon_chazuo);
                                    break;
                            }
                            break;
                    }
                }
                break;
            case "012":
                // String.equals is called on the model here, so a null model throws
                // NullPointerException. Any model other than "2" gets the pic_magnetism_dh image.
                if (triggerConditionsBean.getDeviceModel().equals("2")) {
                    icon.setImageResource(R.drawable.icon_magnetism_jd);
                } else {
                    icon.setImageResource(R.drawable.pic_magnetism_dh);
                }
                break;
            case "013":
                if (triggerConditionsBean.getDeviceModel().equals("2")) {
                    icon.setImageResource(R.drawable.icon_infrared_jd);
                } else {
                    icon.setImageResource(R.drawable.pic_infrared_dh);
                }
                break;
            case "014":
                icon.setImageResource(R.drawable.icon_smoke_jd);
                break;
            case "015":
                if (triggerConditionsBean.getDeviceModel().equals("2")) {
                    icon.setImageResource(R.drawable.icon_wall_hanging_gas_jd);
                } else {
                    icon.setImageResource(R.drawable.icon_gas_jd);
                }
                break;
            case "016":
                icon.setImageResource(R.drawable.icon_water_jd);
                break;
            case "017":
                icon.setImageResource(Constans.Img[13]);
                break;
            case "018":
                icon.setImageResource(R.drawable.icon_device_qingjing_t5);
                break;
            case "019":
                icon.setImageResource(R.drawable.icon_airer);
                break;
            case "021":
                icon.setImageResource(R.drawable.icon_window_opener);
                break;
            case "023":
                icon.setImageResource(R.drawable.pic_lock_dh);
                break;
            case "024":
                if (triggerConditionsBean.getDeviceModel().equals("1")) {
                    icon.setImageResource(R.drawable.icon_device_sos);
                } else {
                    icon.setImageResource(R.drawable.pic_panic_button_dh);
                }
                break;
            case "025":
                icon.setImageResource(R.drawable.pic_curtain_dh);
                break;
            case "026":
                // "026" is chosen by subtype alone, with no isWork() check except for subtype "1".
                // Subtypes "3" and "9" both map to pic_garage, and unknown codes get
                // icon_multifunctional.
                switch (triggerConditionsBean.getSubType()) {
                    case "0":
                        icon.setImageResource(R.drawable.icon_curtains);
                        break;
                    case "1":
                        if (AppIdUtil.isWork()) {
                            icon.setImageResource(R.drawable.icon_curtains);
                        } else {
                            icon.setImageResource(R.drawable.icon_gauze);
                        }
                        break;
                    case "2":
                        icon.setImageResource(R.drawable.icon_window_opener);
                        break;
                    case "3":
                        icon.setImageResource(R.drawable.pic_garage);
                        break;
                    case "4":
                        icon.setImageResource(R.drawable.pic_sunshade);
                        break;
                    case "5":
                        icon.setImageResource(R.drawable.pic_autogate);
                        break;
                    case "6":
                        icon.setImageResource(R.drawable.pic_elevator);
                        break;
                    case "7":
                        icon.setImageResource(R.drawable.pic_curtain_elevator_open_close);
                        break;
                    case "8":
                        icon.setImageResource(R.drawable.pic_spray);
                        break;
                    case "9":
                        icon.setImageResource(R.drawable.pic_garage);
                        break;
                    default:
                        icon.setImageResource(R.drawable.icon_multifunctional);
                }
                break;
            case "027":
                icon.setImageResource(R.drawable.icon_gemstone_elves);
                break;
            case "028":
                icon.setImageResource(R.drawable.icon_device_projector);
                break;
            case "029":
                icon.setImageResource(R.drawable.icon_purifier);
                break;
            case "040":
                // Objects.equals tolerates a null model, which then selects the temperature icon.
                // "049" and "050" below follow the same rule.
                if(Objects.equals(triggerConditionsBean.getDeviceModel(), "1")){
                    icon.setImageResource(R.drawable.icon_device_040);
                }else{
                    icon.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "041":
                icon.setImageResource(R.drawable.icon_multifunctional);
                break;
            case "042":
                if (triggerConditionsBean.getDeviceModel().equals("1")) {
                    icon.setImageResource(R.drawable.icon_485_12v);
                } else {
                    icon.setImageResource(R.drawable.icon_485);
                }
                break;
            case "048":
                String subTypeWang = triggerConditionsBean.getSubType();
                // This inner switch has no default, so a "048" subtype outside "0" to "4" leaves
                // the icon untouched.
                switch (subTypeWang) {
                    case "0":
                        icon.setImageResource(R.drawable.icon_trigger_gas);
                        break;
                    case "1":
                        icon.setImageResource(R.drawable.icon_trigger_smoke);
                        break;
                    case "2":
                        icon.setImageResource(R.drawable.icon_trigger_infrared);
                        break;
                    case "3":
                        icon.setImageResource(R.drawable.icon_trigger_magnetism);
                        break;
                    case "4":
                        icon.setImageResource(R.drawable.icon_trigger_sos);
                        break;
                }
                break;
            case "049":
                if(Objects.equals(triggerConditionsBean.getDeviceModel(), "1")){
                    icon.setImageResource(R.drawable.icon_device_049);
                }else{
                    icon.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "050":
                if(Objects.equals(triggerConditionsBean.getDeviceModel(), "1")){
                    icon.setImageResource(R.drawable.icon_device_050);
                }else{
                    icon.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "052":
                icon.setImageResource(R.drawable.icon_valve_controller);
                break;
            case "053":
                icon.setImageResource(R.drawable.icon_security_manipulator);
                break;
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row. That is what makes setViews re-read isEdit
     * and show or hide each delete button.
     */
    public void setIsEdit(boolean isTdit) {
        isEdit = isTdit;
        notifyDataSetChanged();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself. Passing the parent
        // still gives the item layout params that match the RecyclerView.
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_auto_device_edit, viewGroup, false);
        MessageViewHolder holder = new MessageViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int i) {
        // The holder passes itself to setViews so the long-click callback can report which
        // ViewHolder was pressed.
        holder.setViews(holder, i);
    }

    @Override
    public int getItemCount() {
        return mDataBeans == null ? 0 : mDataBeans.size();
    }

    /**
     * The class is an inner (non-static) class, so each holder reads the adapter's current
     * mDataBeans, isEdit and mOnItemClickListener when it binds.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView deviceName;
        TextView deviceState;
        TextView devicePosition;
        RelativeLayout mLlBg, deleteRl;

        public MessageViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            deviceName = (TextView) itemView.findViewById(R.id.tv_child_device);
            deviceState = (TextView) itemView.findViewById(R.id.tv_child_device_state);
            devicePosition = (TextView) itemView.findViewById(R.id.tv_position);
            mLlBg = (RelativeLayout) itemView.findViewById(R.id.rl_device_child);//点击设备
            deleteRl = (RelativeLayout) itemView.findViewById(R.id.rl_delete);//删除按钮
        }

        public void setViews(final RecyclerView.ViewHolder holder, final int i) {
            // The position string from AddressNameUtil is glued directly in front of the device
            // name, with no separator added here.
            String position = AddressNameUtil.getDevicePosition(mDataBeans.get(i).getDeviceId());
            deviceName.setText(position + mDataBeans.get(i).getDeviceName());
            // A timer condition overwrites the name set just above with "定时" and skips device icon
            // and state lookup. A null type would throw here.
            if (mDataBeans.get(i).getType().equals("timer")) {
                icon.setImageResource(R.drawable.pic_automation_timing);
                deviceName.setText("定时");
                deviceState.setText("");
            } else {
                // Rows get their icon from AddressNameUtil.setdeviceIcon, not from this class's
                // static setIcon.
                AddressNameUtil.setdeviceIcon(icon, mDataBeans.get(i).getDeviceType(), mDataBeans.get(i).getDeviceModel(), mDataBeans.get(i).getSubType());
                setOpers(deviceState, mDataBeans.get(i));
            }
            // Visibility is set on every bind in both directions because holders are reused.
            // Setting it only when isEdit is true would leave stale delete buttons on recycled
            // rows.
            if (isEdit) {
                deleteRl.setVisibility(View.VISIBLE);
            } else {
                deleteRl.setVisibility(View.GONE);
            }

            // New listeners are attached on each bind and capture the bound position i. A tap
            // reports that position with type code 100.
            mLlBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(view, i, 100);
                    }
                }
            });

            deleteRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete button uses type code -1, so a listener can tell a delete request
                    // from a row tap on the same callback.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(view, i, -1);
                    }
                }
            });

            mLlBg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onLongClick(holder, i);
                    }
                    // Returning false leaves the long press unconsumed. On release Android still
                    // performs the normal click, so the listener can receive onLongClick and then
                    // onClick with 100 for one gesture.
                    return false;
                }
            });
        }
    }

    /**
     * This starts null, and every click handler checks for null. Taps are silently ignored until
     * setmOnItemClickListener is called.
     */
    private OnRecyclerTypeClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnRecyclerTypeClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    //设置设备状态文字，去掉末尾一个字符
    private void setOpers(TextView deviceState, AutomationEntity.DataBean.ExecConditionsBean auto) {
        // The text is trimmed only when it is longer than one character. For example,
        // "ab," becomes "ab". A one-character or empty result clears deviceState.
        String state = AddressNameUtil.getStateString(auto);
        if (state.length() > 1) {
            deviceState.setText(state.substring(0, state.length() - 1));
        } else {
            deviceState.setText("");
        }
    }

    /**
     * A null condition returns without touching the TextView. An unrecognised repeat type also
     * leaves the text unchanged, because no case matches.
     */
    private void setEffctiveTime(AutomationEntity.DataBean.TriggerConditionsBean triggerConditionsBean, TextView textView) {
        if (triggerConditionsBean == null) return;
        String week = "";
        // Repeat types are compared as strings, so "1" is weekly, "2" is the time alone, "3" is
        // every day, "4" and "5" are statutory workdays and holidays, and "6" is Monday to Friday.
        switch (triggerConditionsBean.getRepeatType()) {
            case "1":
                // Only week1 is null-checked, and week2 to week7 are then compared directly. Each
                // flag equal to "1" appends its day in Monday-to-Sunday order. For example, week1
                // = "1", week3 = "1" and the rest "0" with time "08:00" produce "周一周三:08:00".
                if (triggerConditionsBean.getWeek1() != null) {
                    if (triggerConditionsBean.getWeek1().equals("1"))
                        week += "周一";
                    if (triggerConditionsBean.getWeek2().equals("1"))
                        week += "周二";
                    if (triggerConditionsBean.getWeek3().equals("1"))
                        week += "周三";
                    if (triggerConditionsBean.getWeek4().equals("1"))
                        week += "周四";
                    if (triggerConditionsBean.getWeek5().equals("1"))
                        week += "周五";
                    if (triggerConditionsBean.getWeek6().equals("1"))
                        week += "周六";
                    if (triggerConditionsBean.getWeek7().equals("1"))
                        week += "周天";
                }
                // If week1 is null, week stays empty and the text becomes ":" followed by the
                // time.
                textView.setText(week + ":" + triggerConditionsBean.getTime());
                break;
            case "2":
                // Type "2" shows the bare time with no prefix or colon.
                textView.setText(triggerConditionsBean.getTime());
                break;
            case "3":
                // Type "3" joins the daily prefix straight to the time without a colon, unlike
                // types "4" to "6".
                textView.setText("每天" + triggerConditionsBean.getTime());
                break;
            case "4":
                // Types "4", "5" and "6" use a fixed Chinese label followed by a colon and the
                // time. For example, type "4" with time "07:30" gives "法定工作日:07:30".
                textView.setText("法定工作日:" + triggerConditionsBean.getTime());
                break;
            case "5":
                textView.setText("法定节假日:" + triggerConditionsBean.getTime());
                break;
            case "6":
                textView.setText("周一到周五:" + triggerConditionsBean.getTime());
                break;
        }
    }
}
