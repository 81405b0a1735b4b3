/*
 * Builds the top tree level: one expandable row per room or position, whose children are device
 * rows. initChildList wraps each entry of getCitys() as a CountyItemParent at depth 2.
 * onBindViewHolder maps the Chinese room name to a localized label and an icon, and any unmatched
 * name falls back to the generic label. It also keeps the arrow view so that onClick can swap the
 * arrow image after the base class handles the click.
 */
package com.mivoria.z1.fragment.scene;

import android.widget.ImageView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.DevieFirstBean;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.ViewHolder;
import com.mivoria.z1.fragment.scene.treerecyclerview.factory.ItemHelperFactory;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItem;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItemGroup;
import com.mivoria.z1.utils.LogUtils;

import java.util.List;

/**
 * 此类是第一层item
 */
public class ProvinceItemParent extends TreeItemGroup<DevieFirstBean> {
    /**
     * Captured in onBindViewHolder and used in onClick, so a click on a row that has not been
     * bound would find it null.
     */
    private ImageView iv_arrow_down_up;

    @Override
    public List<TreeItem> initChildList(DevieFirstBean devieFirstBean) {
        // Depth 2 here matches the level that CountyItemParent passes on as 2 in its own click
        // callback.
        return ItemHelperFactory.createTreeItemList(devieFirstBean.getCitys(), CountyItemParent.class, this, 2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_main_position;
    }

    @Override
    public boolean isCanExpand() {
        // Unlike the device rows, room rows report that they can expand.
        return true;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        iv_arrow_down_up = viewHolder.getView(R.id.iv_arrow_down_up);

        // The switch on a String compares with equals, so a null address name would throw. For
        // example, "客厅" selects the keting label and the parlour icon.
        switch (getData().getAddressName()) {
            case "客厅":
                viewHolder.setText(R.id.tv_content, R.string.keting);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_parlour);
                break;
            case "主卧":
                viewHolder.setText(R.id.tv_content, R.string.zhuwo);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_bedroom);
                break;
            case "次卧":
                viewHolder.setText(R.id.tv_content, R.string.ciwo);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_second_lie);
                break;
            case "餐厅":
                viewHolder.setText(R.id.tv_content, R.string.canting);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_restaurant);
                break;
            case "厨房":
                viewHolder.setText(R.id.tv_content, R.string.chufang);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_kitchen);
                break;

            case "阳台":
                viewHolder.setText(R.id.tv_content, R.string.yangtai);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_balcony);
                break;

            case "书房":
                viewHolder.setText(R.id.tv_content, R.string.shufang);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_study);
                break;
            // "门口" gets the same label and icon as the default case rather than a dedicated pair.
            case "门口":
                viewHolder.setText(R.id.tv_content, R.string.qita);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_not_set);
                break;
            case "卫生间":
                viewHolder.setText(R.id.tv_content, R.string.weishengjian);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_toilet);
                break;
            case "洗手间":
                viewHolder.setText(R.id.tv_content, R.string.xishoujian);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_restroom);
                break;
            case "儿童房":
                viewHolder.setText(R.id.tv_content, R.string.ertongfang);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_position_children);
                break;
            // Any name not listed above, including one with extra whitespace, gets the generic
            // label and the not-set icon.
            default:
                viewHolder.setText(R.id.tv_content, R.string.qita);
                viewHolder.setImageResource(R.id.iv_position_icon, R.drawable.icon_not_set);
                break;

        }

    }

    @Override
    public boolean isExpand() {
        // Only delegates to the base class, so the expansion state is whatever TreeItemGroup
        // tracks.
        return super.isExpand();
    }


    @Override
    public void onClick(ViewHolder viewHolder, BaseRecyclerAdapter.OnItemClickListener onItemClickListener, int layoutPosition) {
        super.onClick(viewHolder, onItemClickListener, layoutPosition);
        LogUtils.INSTANCE.i("mOnItemClickListener", "TreeRecyclerAdapter onClick()我是第一层呀");
        // The state is read after super.onClick returns: when isExpand() is true the arrow shows
        // arrow_down, otherwise arrow_up.
        if (isExpand()) {
            iv_arrow_down_up.setImageResource(R.drawable.arrow_down);
        } else {
            iv_arrow_down_up.setImageResource(R.drawable.arrow_up);

        }
    }


}
