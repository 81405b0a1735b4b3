/*
 * Binds each CentralairListEntity.DataBean into an item_device_sync_info row, showing the device
 * name, a scene-follow label and an icon. BaseQuickAdapter calls convert once for each row it
 * binds. The adapter keeps no state of its own between rows, so every row is built only from its
 * own bean.
 */
package com.mivoria.z1.mine.mydevice.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.CentralairListEntity;
import com.mivoria.z1.net.Constans;

import java.util.Objects;

public class DeviceSyncListAdapter extends BaseQuickAdapter<CentralairListEntity.DataBean, BaseViewHolder> {

    public DeviceSyncListAdapter() {
        super(R.layout.item_device_sync_info);
    }

    @Override
    protected void convert(BaseViewHolder holder, CentralairListEntity.DataBean dataBean) {
        holder.setText(R.id.tv_name, dataBean.getDeviceName());
        if (dataBean.getSceneFollow() != null && !dataBean.getSceneFollow().isEmpty()) {

            holder.setText(R.id.tv_scene, "情景跟随："+dataBean.getFollowAiDevice().getAddressName()+"的"+dataBean.getFollowAiDevice().getName());
        } else {
            holder.setText(R.id.tv_scene, "情景跟随：未设置");
        }

        ImageView imageView = (ImageView) holder.getView(R.id.iv_device_icon);
        // The icon is chosen by the three-digit type code string. A code not listed here sets no
        // image, so a recycled view keeps the icon it showed for the row bound to it before.
        switch (dataBean.getDeviceType()) {
            // Codes 001, 003, 004, 005 and 017 take their icon from the shared Constans.Img array
            // by fixed index. The other codes use a drawable named directly.
            case "001":
                imageView.setImageResource(Constans.Img[1]);
                break;
            case "003":
                imageView.setImageResource(Constans.Img[2]);
                break;
            case "004":
                imageView.setImageResource(Constans.Img[0]);
                break;
            case "005":
                imageView.setImageResource(Constans.Img[3]);
                break;
            case "008":
                imageView.setImageResource(R.drawable.icon_light);
                break;
            case "009":
                imageView.setImageResource(R.drawable.icon_curtains);
                break;
            case "017":
                imageView.setImageResource(Constans.Img[13]);
                break;
            case "029":
                imageView.setImageResource(R.drawable.icon_purifier);
                break;
            case "041":
                imageView.setImageResource(R.drawable.icon_multifunctional);
                break;
            case "042":
                // For 042, deviceModel "1" selects the 12 V variant icon and any other model
                // selects the plain one. Unlike the Objects.equals branches below, this calls
                // equals on the model itself.
                if (dataBean.getDeviceModel().equals("1")) {
                    imageView.setImageResource(R.drawable.icon_485_12v);
                } else {
                    imageView.setImageResource(R.drawable.icon_485);
                }
                break;
            case "016":
                imageView.setImageResource(R.drawable.icon_water_jd);
                break;
            case "023":
                imageView.setImageResource(R.drawable.pic_lock_dh);
                break;
            case "040":
                // Objects.equals accepts a null model. For 040, 049 and 050, only model "1" gets
                // the type-specific icon; null or any other value falls back to the shared
                // temperature icon.
                if (Objects.equals(dataBean.getDeviceModel(), "1")) {
                    imageView.setImageResource(R.drawable.icon_device_040);
                } else {
                    imageView.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "049":
                if (Objects.equals(dataBean.getDeviceModel(), "1")) {
                    imageView.setImageResource(R.drawable.icon_device_049);
                } else {
                    imageView.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "050":
                if (Objects.equals(dataBean.getDeviceModel(), "1")) {
                    imageView.setImageResource(R.drawable.icon_device_050);
                } else {
                    imageView.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "028":
                imageView.setImageResource(R.drawable.icon_device_projector);
                break;
            case "021":
                imageView.setImageResource(R.drawable.icon_window_opener);
                break;
            case "027":
                imageView.setImageResource(R.drawable.icon_gemstone_elves);
                break;
            case "006":
                imageView.setImageResource(R.drawable.icon_set_top_box);
                break;
            case "019":
                imageView.setImageResource(R.drawable.icon_airer);
                break;
            case "025":
                imageView.setImageResource(R.drawable.pic_curtain_dh);
                break;
            case "015":
                // For types 015, 012 and 013, model "2" picks the first icon and every other model
                // picks the alternative.
                if (dataBean.getDeviceModel().equals("2")) {
                    imageView.setImageResource(R.drawable.icon_wall_hanging_gas_jd);
                } else {
                    imageView.setImageResource(R.drawable.icon_gas_jd);
                }
                break;
            case "012":
                if (dataBean.getDeviceModel().equals("2")) {
                    imageView.setImageResource(R.drawable.icon_magnetism_jd);
                } else {
                    imageView.setImageResource(R.drawable.pic_magnetism_dh);
                }
                break;
            case "013":
                if (dataBean.getDeviceModel().equals("2")) {
                    imageView.setImageResource(R.drawable.icon_infrared_jd);
                } else {
                    imageView.setImageResource(R.drawable.pic_infrared_dh);
                }
                break;
            case "014":
                imageView.setImageResource(R.drawable.icon_smoke_jd);
                break;
            case "018":
                imageView.setImageResource(R.drawable.icon_device_qingjing_t5);
                break;
            case "024":
                imageView.setImageResource(R.drawable.pic_panic_button_dh);
                break;
            case "052":
                imageView.setImageResource(R.drawable.icon_valve_controller);
                break;
            case "053":
                imageView.setImageResource(R.drawable.icon_security_manipulator);
                break;
        }
    }
}
