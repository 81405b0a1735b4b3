/*
 * Binds one device row at the second tree level, the level ProvinceItemParent creates for each
 * room's devices, and reports clicks on it. Its children are built as AreaItem entries at depth 3,
 * though the row itself reports that it cannot expand. onBindViewHolder copies the device's id,
 * model, name and address into fields, and onClick later hands those same fields to the listener.
 * So a click reports whatever the most recent bind stored, and bind must run before onClick. The
 * status line is chosen by an ordered chain of checks, and the first match wins.
 */
package com.mivoria.z1.fragment.scene;

import android.widget.ImageView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.ViewHolder;
import com.mivoria.z1.fragment.scene.treerecyclerview.factory.ItemHelperFactory;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItem;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItemGroup;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.StandardCodeUtil;

import java.util.List;

/**
 * 此类是第二层item
 */
public class CountyItemParent extends TreeItemGroup<DeviceEntityV4.DataBean> {

    /**
     * Fields below are filled during onBindViewHolder and read back in onClick, so they hold the
     * values of the last bound DataBean.
     */
    private ImageView aiIcon;
    private String ziId;
    private String deviceVersion;
    private String deviceName;
    private int isOwner;
    private String devicePosition;
    private String addressId;
    private String loadStatus;
    private String onlineFlag;
    private String minOtaFlag;

    @Override
    public List<TreeItem> initChildList(DeviceEntityV4.DataBean dataBean) {
        // Each entry of getChildren() becomes an AreaItem with this row as parent, at depth 3, one
        // level below this row's own depth 2.
        return ItemHelperFactory.createTreeItemList(dataBean.getChildren(), AreaItem.class, this, 3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_main_device;
    }

    @Override
    public boolean isCanExpand() {
        // The row always reports that it cannot expand, whatever children initChildList built.
        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        DeviceEntityV4.DataBean dataBean = getData();
        aiIcon = viewHolder.getView(R.id.iv_device_icon);
        // These cached values are the arguments onClick forwards, so they must be set here before
        // any click.
        ziId = getData().getZiId();
        deviceVersion = getData().getDeviceModel();
        deviceName = getData().getName();
        devicePosition = getData().getAddressName();
        addressId = getData().getAddressId();
        // The device icon is picked from the model string alone.
        viewHolder.setImageResource(R.id.iv_device_icon, StandardCodeUtil.getDevicePicDrawable(deviceVersion));
        //owner  partner
        if ((getData().getIsOwner() != null && getData().getIsOwner().equals("1"))
                || getData().getPartner().equals(SharedpreferencesUtil.get("userphone", ""))) {
            // This branch is taken when the owner flag is the string "1" or the partner equals the
            // phone stored under "userphone".
            isOwner = 1;
            viewHolder.setText(R.id.tv_device_from, "");
            viewHolder.setVisible(R.id.ll_device_from, false);
            // The update badge is shown only when the new-OTA flag equals 1, and only in this
            // branch.
            if (getData().getIsNewOtaFlag() == 1) {
                viewHolder.setVisible(R.id.tv_red_to_update, true);
            } else {
                viewHolder.setVisible(R.id.tv_red_to_update, false);
            }

        } else {
            isOwner = 0;
            viewHolder.setVisible(R.id.ll_device_from, false);
            viewHolder.setVisible(R.id.tv_red_to_update, false);
            viewHolder.setText(R.id.tv_device_from, getData().getPartnerName());
        }
        viewHolder.setText(R.id.tv_device_name, getData().getName());
        //在线
        onlineFlag = getData().getOnline();
        //下载状态
        loadStatus = getData().getLoadStatus();
        //最低版本
        minOtaFlag = getData().getMinOtaFlag();
        // Order sets priority: with online "0" and loadStatus "1", the download text appears,
        // because loadStatus is checked before the offline case. Online and loadStatus must be
        // non-null here, since equals is called on them.
        if (onlineFlag.equals("3")) {
            viewHolder.setText(R.id.tv_isInNet, R.string.device_solid_update);
            viewHolder.setTextColor(R.id.tv_isInNet, 0xfff7ac00);
        } else if (onlineFlag.equals("5")) {
            viewHolder.setText(R.id.tv_isInNet, R.string.device_solid_fail);
            viewHolder.setTextColor(R.id.tv_isInNet, 0xfff7ac00);
        } else if (loadStatus.equals("-1")) {
            viewHolder.setText(R.id.tv_isInNet, R.string.device_date_fail);
            viewHolder.setTextColor(R.id.tv_isInNet, 0xfff7ac00);
        } else if (loadStatus.equals("1")) {
            viewHolder.setText(R.id.tv_isInNet, R.string.device_date_download);
            viewHolder.setTextColor(R.id.tv_isInNet, 0xfff7ac00);
        } else if (onlineFlag.equals("0")) {
            viewHolder.setText(R.id.tv_isInNet, R.string.device_offline);
            viewHolder.setTextColor(R.id.tv_isInNet, 0xfff7ac00);
        } else if (onlineFlag.equals("2")) {
            // Online state "2" and the final fallback use the second, grey colour value; every
            // other status uses the first one.
            viewHolder.setText(R.id.tv_isInNet, R.string.device_intenet);
            viewHolder.setTextColor(R.id.tv_isInNet, 0xff999999);
        } else if (minOtaFlag.equals("-1")) {
            viewHolder.setText(R.id.tv_isInNet, R.string.device_ota_low);
            viewHolder.setTextColor(R.id.tv_isInNet, 0xfff7ac00);
        } else {
            viewHolder.setText(R.id.tv_isInNet, R.string.device_online);
            viewHolder.setTextColor(R.id.tv_isInNet, 0xff999999);

        }


    }

    @Override
    public boolean isExpand() {
        return super.isExpand();
    }


    @Override
    public void onClick(ViewHolder viewHolder, BaseRecyclerAdapter.OnItemClickListener onItemClickListener, int layoutPosition) {
        super.onClick(viewHolder, onItemClickListener, layoutPosition);
        LogUtils.INSTANCE.i("mOnItemClickListener", "TreeRecyclerAdapter onClick()我是第二层呀");

        // A new, empty DevicesBean is sent because a second-level row has no sub-device of its own
        // to report.
        DeviceEntityV4.DataBean.DevicesBean devicesBean = new DeviceEntityV4.DataBean.DevicesBean();

        // The literal 2 tells the listener which tree level was clicked. The three empty strings
        // fill parameters this level does not supply.
        onItemClickListener.onItemClick(viewHolder, 2, ziId,isOwner, deviceVersion, deviceName, addressId, devicePosition, "","","",getData() ,devicesBean);

    }


}
