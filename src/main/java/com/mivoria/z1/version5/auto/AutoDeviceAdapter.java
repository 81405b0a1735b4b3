/*
 * Shows a vertical list of devices: each row gets the device name, an optional room label and an
 * icon, and a tap or long press on the row goes to one listener. The adapter reads the caller's
 * list by position at bind time, and both row handlers receive that bound position. timeType is
 * fixed at construction and decides whether the room label appears. The static setIcon maps a
 * device's type, subType and model strings to a drawable, while row binding hands that mapping to
 * AddressNameUtil.setdeviceIcon.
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
import com.mivoria.z1.database.entity.entity5.AutoDeviceEntity;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;

import java.util.List;
import java.util.Objects;

public class AutoDeviceAdapter extends RecyclerView.Adapter<AutoDeviceAdapter.MessageViewHolder> {
    /**
     * Same list object the caller passed in; null is allowed and counts as an empty list.
     */
    private List<AutoDeviceEntity.DataBean> mDataBeans;
    private List<String> photos = null;
    private Context mContext;
    /**
     * 0 shows each row's room label; any other value hides it.
     */
    private int timeType ;
    /**
     * Receives row taps (sent with type 100) and long presses; while null, both are ignored.
     */
    private OnRecyclerTypeClickListener mOnItemClickListener;


    /**
     * Stores references only; the list is not copied, so the owner's later changes appear after a
     * notify call.
     */
    public AutoDeviceAdapter(Context context, List<AutoDeviceEntity.DataBean> dataBeans, int timeType) {
        this.mDataBeans = dataBeans;
        this.mContext = context;
        this.timeType = timeType;
    }

    //设置图标
    public static void  setIcon(ImageView img, AutoDeviceEntity.DataBean dataBean){
        // Dispatches on the type code first, and for several types the subType or deviceModel then
        // picks a variant. The type string must be non-null, because a switch on a null String
        // throws NullPointerException. The same applies to subType and deviceModel wherever they
        // are switched on or have equals called on them.
        switch (dataBean.getDeviceType()){
            case "001":
                // Types 001, 003, 004 and 005 take their drawables from the shared Constans.Img
                // array instead of fixed resources, and the indices are not in type order.
                img.setImageResource(Constans.Img[1]);
                break;
            case "003":
                img.setImageResource(Constans.Img[2]);
                break;
            case "004":
                img.setImageResource(Constans.Img[0]);
                break;
            case "005":
                img.setImageResource(Constans.Img[3]);
                break;
            case "006":
                img.setImageResource(R.drawable.icon_set_top_box);
                break;
            case "008":
                // When AppIdUtil.isWork() is true, every 008 device gets icon_light and the
                // subType is never read; this break leaves the outer switch.
                if (AppIdUtil.isWork()) {
                    img.setImageResource(R.drawable.icon_light);
                    break;
                }
                // Otherwise subType 0 to 7 picks a lamp variant, and any other value, such as "9",
                // also falls back to icon_light.
                switch (dataBean.getSubType()) {
                    case "0":
                        //双色灯图标
                        img.setImageResource(R.drawable.icon_light);
                        break;
                    case "1":
                        //超级小管灯图标
                        img.setImageResource(R.drawable.icon_tubelamp);
                        break;
                    case "2":
                        //氛围灯带图标
                        img.setImageResource(R.drawable.icon_lightbelt);
                        break;
                    case "3":
                        //台灯图标
                        img.setImageResource(R.drawable.icon_lamp);
                        break;
                    case "4":
                        //壁灯图标
                        img.setImageResource(R.drawable.icon_walllamp);
                        break;
                    case "5":
                        //吊灯图标
                        img.setImageResource(R.drawable.icon_chandelier);
                        break;
                    case "6":
                        //门厅灯图标
                        img.setImageResource(R.drawable.icon_porchlamp);
                        break;
                    case "7":
                        //排气扇图标
                        img.setImageResource(R.drawable.icon_exhaust);
                        break;
                    default:
                        img.setImageResource(R.drawable.icon_light);
                        break;
                }
                break;
            case "009":
                //窗纱
                img.setImageResource(R.drawable.icon_curtains);
                break;
            case "010":
                // When AppIdUtil.isWork() is true, every 010 device shows icon_chazuo regardless
                // of subType or model.
                if (AppIdUtil.isWork()) {
                    img.setImageResource(R.drawable.icon_chazuo);
                    break;
                }
                switch (dataBean.getSubType()) {
                    case "1":
                        //台灯
                        img.setImageResource(R.drawable.icon_desklamp);
                        break;
                    case "2":
                        //厨房电
                        img.setImageResource(R.drawable.icon_kitchenpower);
                        break;
                    // The wall socket icon depends on the app variant: the t2 drawable when
                    // AppIdUtil.isZhiKong() is true, icon_wallsocket otherwise.
                    case "3":
                        //墙插
                        if (AppIdUtil.isZhiKong())
                            img.setImageResource(R.drawable.icon_device_wallsocket_t2);
                        else
                            img.setImageResource(R.drawable.icon_wallsocket);
                        break;
                    case "4":
                        //茶壶
                        img.setImageResource(R.drawable.icon_kettle);
                        break;
                    case "5":
                        //热水器
                        img.setImageResource(R.drawable.icon_heater);
                        break;
                    case "6":
                        //风扇的图标
                        img.setImageResource(R.drawable.pic_dwx_open_close);
                        break;
                    case "7":
                        //杀菌灯
                        img.setImageResource(R.drawable.icon_sterilizing_lamp);
                        break;
                    default:
                        // SubTypes outside 1 to 7 fall back to the hardware model. For example,
                        // subType "0" with model "1" gives icon_device_wallsocket_t2, while an
                        // unlisted model such as "3" gives the generic icon_chazuo.
                        String deviceModel = dataBean.getDeviceModel();
                        switch (deviceModel) {
                            case "0":
                                img.setImageResource(R.drawable.icon_device_plug_t1);
                                break;
                            case "1":
                                img.setImageResource(R.drawable.icon_device_wallsocket_t2);
                                break;
                            case "2":
                                img.setImageResource(R.drawable.icon_device_plug_t4);
                                break;
                            case "4":
                                img.setImageResource(R.drawable.icon_device_wifi_socket);
                                break;
                            default:
                                img.setImageResource(R.drawable.icon_chazuo);
                                break;
                        }
                        break;
                }
                break;
            // Types 012, 013 and 015 pick the jd drawable only when the model is exactly "2", and
            // the other drawable for any other model.
            case "012":
                //门磁
                if(dataBean.getDeviceModel().equals("2")){
                    img.setImageResource(R.drawable.icon_magnetism_jd);
                }else{
                    img.setImageResource(R.drawable.pic_magnetism_dh);
                }
                break;
            case "013":
                //人体
                if(dataBean.getDeviceModel().equals("2")){
                    img.setImageResource(R.drawable.icon_infrared_jd);
                }else{
                    img.setImageResource(R.drawable.pic_infrared_dh);
                }
                break;
            case "014":
                //烟雾
                img.setImageResource(R.drawable.icon_smoke_jd);
                break;
            case "015":
                //燃气
                if(dataBean.getDeviceModel().equals("2")){
                    img.setImageResource(R.drawable.icon_wall_hanging_gas_jd);
                }else{
                    img.setImageResource(R.drawable.icon_gas_jd);
                }
                break;
            case "016":
                //漏水
                img.setImageResource(R.drawable.icon_water_jd);
                break;
            case "017":
                img.setImageResource(Constans.Img[13]);
                break;
            case "018":
                //氛围空调控制面板图标
                img.setImageResource(R.drawable.icon_device_qingjing_t5);
                break;
            case "019":
                //智能晾衣架
                img.setImageResource(R.drawable.icon_airer);
                break;
            case "021":
                //开窗器
                img.setImageResource(R.drawable.icon_window_opener);
                break;
            case "023":
                //黑白门锁
                img.setImageResource(R.drawable.pic_lock_dh);
                break;
            // Model "1" selects icon_device_sos; every other model shows pic_panic_button_dh.
            case "024":
                //紧急按钮
                if (dataBean.getDeviceModel().equals("1")) {
                    img.setImageResource(R.drawable.icon_device_sos);
                } else {
                    img.setImageResource(R.drawable.pic_panic_button_dh);
                }
                break;
            case "025":
                //智能窗帘
                img.setImageResource(R.drawable.pic_curtain_dh);
                break;
            case "026":
                //多功能面板
                switch (dataBean.getSubType()){
                    case "0":
                        //窗帘
                        img.setImageResource(R.drawable.icon_curtains);
                        break;
                    case "1":
                        // For subType 1, the isWork variant reuses the curtain icon, and all other
                        // variants show icon_gauze.
                        if (AppIdUtil.isWork()) {
                            //窗纱
                            img.setImageResource(R.drawable.icon_curtains);
                            break;
                        }
                        //纱窗
                        img.setImageResource(R.drawable.icon_gauze);
                        break;
                    case "2":
                        //开窗器
                        img.setImageResource(R.drawable.icon_window_opener);
                        break;
                    case "3":
                        //车库
                        img.setImageResource(R.drawable.pic_garage);
                        break;
                    case "4":
                        //天篷
                        img.setImageResource(R.drawable.pic_sunshade);
                        break;
                    case "5":
                        //伸缩门图标
                        img.setImageResource(R.drawable.pic_autogate);
                        break;
                    case "6":
                        //户外升降杆图标
                        img.setImageResource(R.drawable.pic_elevator);
                        break;
                    case "7":
                        img.setImageResource(R.drawable.pic_curtain_elevator_open_close);
                        break;
                    case "8":
                        img.setImageResource(R.drawable.pic_spray);
                        break;
                    case "9":
                        // SubType 9 shares the garage icon with subType 3.
                        img.setImageResource(R.drawable.pic_garage);
                        break;
                    default:
                        //多功能
                        img.setImageResource(R.drawable.icon_multifunctional);
                        break;
                }
                break;
            case "027":
                //恒流驱动 增加宝石精灵图标
                img.setImageResource(R.drawable.icon_gemstone_elves);
                break;
            case "028":
                //智能投影仪
                img.setImageResource(R.drawable.icon_device_projector);
                break;
            case "029":
                //空气净化器
                img.setImageResource(R.drawable.icon_purifier);
                break;
            // Types 040, 049 and 050 compare with Objects.equals, so a null model takes the else
            // branch and shows icon_device_temperature instead of throwing.
            case "040":
                //监测器
                if (Objects.equals(dataBean.getDeviceModel(), "1")) {
                    img.setImageResource(R.drawable.icon_device_040);
                }else{
                    img.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "041":
                //空调转换器
                img.setImageResource(R.drawable.icon_multifunctional);
                break;
            // Model "1" selects icon_485_12v; any other model gets icon_485.
            case "042":
                //RS485  0 12路开关面板  1 12V485
                if(dataBean.getDeviceModel().equals("1")){
                    img.setImageResource(R.drawable.icon_485_12v);
                }else{
                    img.setImageResource(R.drawable.icon_485);
                }
                break;
            case "047":
                //rgb灯带
                img.setImageResource(R.drawable.icon_rgb_lightbelt);
                break;
            case "048":
                // 触发器  多功能开关面板图标
                switch (dataBean.getSubType()){
                    case "0":
                        //燃气
                        img.setImageResource(R.drawable.icon_trigger_gas);
                        break;
                    case "1":
                        //烟感
                        img.setImageResource(R.drawable.icon_trigger_smoke);
                        break;
                    case "2":
                        //红外
                        img.setImageResource(R.drawable.icon_trigger_infrared);
                        break;
                    case "3":
                        //磁感
                        img.setImageResource(R.drawable.icon_trigger_magnetism);
                        break;
                    case "4":
                        //紧急按钮
                        img.setImageResource(R.drawable.icon_trigger_sos);
                        break;
                    // Trigger subTypes outside 0 to 4 set no image, which leaves the ImageView's
                    // current drawable in place.
                    default:break;
                }
                break;
            case "049":
                //室内机联动
                if (Objects.equals(dataBean.getDeviceModel(), "1")) {
                    img.setImageResource(R.drawable.icon_device_049);
                }else{
                    img.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "050":
                //空气净化器联动
                if (Objects.equals(dataBean.getDeviceModel(), "1")) {
                    img.setImageResource(R.drawable.icon_device_050);
                }else{
                    img.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "052":
                //阀门控制器
                img.setImageResource(R.drawable.icon_valve_controller);
                break;
            case "053":
                //安防机械手
                img.setImageResource(R.drawable.icon_security_manipulator);
                break;
            case "056":
                //窗帷电视
                img.setImageResource(R.drawable.icon_chuangwei_tv);
                break;
            case "058":
                //智能沙发
                img.setImageResource(R.drawable.icon_add_sofa);
                break;
            // Unknown type codes also leave the current drawable unchanged.
            default:
                break;
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_device, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        // All binding work lives in the holder, which reaches the adapter's list, timeType and
        // listener through the inner-class reference.
        holder.setViews(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return mDataBeans == null ? 0 : mDataBeans.size();
    }

    /**
     * Can be set after the adapter is attached, because each handler reads this field at tap time,
     * so the latest listener wins.
     */
    public void setmOnItemClickListener(OnRecyclerTypeClickListener monItemClickListener) {
        this.mOnItemClickListener = monItemClickListener;
    }

    /**
     * Non-static inner class, so binding can reach the enclosing adapter's state.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        ImageView icon;
        TextView devicePosition;
        RelativeLayout mLlBg;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // Looks up the row's views once per holder, so later binds only update their contents.
            icon = (ImageView) itemView.findViewById(R.id.icon);
            deviceName = (TextView) itemView.findViewById(R.id.tv_child_device);
            devicePosition = (TextView) itemView.findViewById(R.id.tv_position);
            mLlBg = itemView.findViewById(R.id.rl_device_child);
        }

        /**
         * The holder argument is passed back to the long-press callback; position is the index at
         * bind time and is captured by both handlers.
         */
        public void setViews(final RecyclerView.ViewHolder holder, final int position) {
            deviceName.setText(mDataBeans.get(position).getName());
            // Visibility is set in both branches because a recycled row may still carry the
            // previous row's state.
            if (timeType == 0){
                devicePosition.setVisibility(View.VISIBLE);
                // The room label comes from resolving the device's addressId through
                // AddressNameUtil.
                devicePosition.setText( AddressNameUtil.getAddressName(mDataBeans.get(position).getAddressId()));
            }else{
                devicePosition.setVisibility(View.GONE);
            }
            // The icon is chosen from the device's type, model and subType strings.
            AddressNameUtil.setdeviceIcon(icon, mDataBeans.get(position).getDeviceType(),mDataBeans.get(position).getDeviceModel(),
                                  mDataBeans.get(position).getSubType());
            //给部件设置点击事件
            mLlBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row taps always report type 100, which is the only type the fragment acts
                    // on.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(view, position, 100);
                    }
                }
            });

            mLlBg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onLongClick(holder, position);
                    }
                    // Returning false leaves the long press unconsumed, so Android still delivers
                    // the normal click when the finger lifts.
                    return false;
                }
            });
        }
    }
}
