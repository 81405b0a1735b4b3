/*
 * The third level of the home's device tree: one sub-device under the device row that
 * CountyItemParent shows (its children). The row shows the sub-device's kind as an icon and a
 * name (its own name for a kind without one); the kind "100" is the tile that adds a
 * sub-device. A tap reports level 3 to the list's listener with the parent device's identity and
 * place, the sub-device's id and kind, and both beans, which is what the home page needs to
 * open the sub-device's screen.
 */
package com.mivoria.z1.fragment.scene;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.ViewHolder;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItem;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItemGroup;
import com.mivoria.z1.net.Constans;

/**
 * 此类是第三层item
 */
public class AreaItem extends TreeItem<DeviceEntityV4.DataBean.DevicesBean> {

    @Override
    public int getLayoutId() {
        return R.layout.item_main_sub_device;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        String type = getData().getDeviceType() == null ? "" : getData().getDeviceType();
        int icon;
        int name;
        switch (type) {
            case "001":
                icon = Constans.Img[1];
                name = R.string.air;
                break;
            case "003":
                icon = Constans.Img[2];
                name = R.string.fan;
                break;
            case "004":
                icon = Constans.Img[0];
                name = R.string.tv;
                break;
            case "005":
                icon = Constans.Img[3];
                name = R.string.sweep;
                break;
            case "008":
                icon = Constans.Img[4];
                name = R.string.light;
                break;
            case "009":
                icon = Constans.Img[5];
                name = R.string.curtains;
                break;
            case "010":
                icon = Constans.Img[6];
                name = R.string.chazuo;
                break;
            case "100":
                icon = R.drawable.icon_nav_add_black;
                name = R.string.area_item_add;
                break;
            default:
                icon = Constans.Img[7];
                name = 0;
                break;
        }
        viewHolder.setImageResource(R.id.iv_device_icon, icon);
        if (name != 0) {
            viewHolder.setText(R.id.tv_device_name, name);
        } else {
            viewHolder.setText(R.id.tv_device_name, getData().getName() == null ? "" : getData().getName());
        }
    }

    @Override
    public void onClick(ViewHolder viewHolder, BaseRecyclerAdapter.OnItemClickListener onItemClickListener, int layoutPosition) {
        super.onClick(viewHolder, onItemClickListener, layoutPosition);
        DeviceEntityV4.DataBean.DevicesBean child = getData();
        TreeItemGroup parentItem = getParentItem();
        DeviceEntityV4.DataBean parent = parentItem == null ? new DeviceEntityV4.DataBean()
                : (DeviceEntityV4.DataBean) parentItem.getData();
        // Owner or partner, a device row reports 1 (see CountyItemParent), and so does its child.
        onItemClickListener.onItemClick(viewHolder, 3, parent.getZiId(), 1, parent.getDeviceModel(),
                parent.getName(), parent.getAddressId(), parent.getAddressName(), child.getId(), "",
                child.getDeviceType(), parent, child);
    }
}
