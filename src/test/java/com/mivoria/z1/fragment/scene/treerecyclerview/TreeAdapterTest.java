package com.mivoria.z1.fragment.scene.treerecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.ViewHolder;
import com.mivoria.z1.fragment.scene.treerecyclerview.factory.ItemHelperFactory;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItem;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItemGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeAdapterTest {

    static final List<String> clicks = new ArrayList<>();

    /** A room: "name:device,device". */
    public static class Room extends TreeItemGroup<String> {
        @Override
        public List<TreeItem> initChildList(String data) {
            return ItemHelperFactory.createTreeItemList(Arrays.asList(data.split(":")[1].split(",")), Device.class, this, 2);
        }

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.setText(android.R.id.text1, getData().split(":")[0]);
        }
    }

    /** A device tile that cannot open and reports taps at level 2. */
    public static class Device extends TreeItemGroup<String> {
        @Override
        public List<TreeItem> initChildList(String data) {
            return null;
        }

        @Override
        public boolean isCanExpand() {
            return false;
        }

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_2;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.setText(android.R.id.text1, getData());
            viewHolder.setVisible(android.R.id.text2, false);
        }

        @Override
        public void onClick(ViewHolder viewHolder, BaseRecyclerAdapter.OnItemClickListener listener, int layoutPosition) {
            super.onClick(viewHolder, listener, layoutPosition);
            listener.onItemClick(viewHolder, 2, getData(), 1, "", getData(), "", "", "", "", "",
                    new DeviceEntityV4.DataBean(), new DeviceEntityV4.DataBean.DevicesBean());
        }
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static String text(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return ((TextView) holder.itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void groupsOpenAndCloseOnTapAndTilesReportTheirTaps() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 4);
        list.setLayoutManager(grid);
        activity.setContentView(list);
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter();
        List<TreeItem> rooms = ItemHelperFactory.createTreeItemList(
                Arrays.asList("客厅:灯,窗帘", "主卧:空调"), Room.class, null, 1);
        assertEquals(1, rooms.get(0).getLevel());
        assertEquals(2, ((TreeItemGroup) rooms.get(0)).getChildList().size());
        adapter.setDatas(rooms);
        list.setAdapter(adapter);
        clicks.clear();
        adapter.setOnItemClickListener((holder, position, ziId, isOwner, deviceVersion, deviceName, addressId,
                devicePosition, id, rid, deviceType, parentBean, childBean) -> clicks.add(position + " " + ziId));
        layOut(list);
        assertEquals(2, adapter.getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        layOut(list);
        assertEquals(4, adapter.getItemCount());
        assertEquals("窗帘", text(list, 2));
        assertEquals("主卧", text(list, 3));
        assertEquals(4, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList("2 窗帘"), clicks);
        assertEquals(4, adapter.getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        layOut(list);
        assertEquals(2, adapter.getItemCount());
        assertEquals("主卧", text(list, 1));
        assertTrue(!((TreeItemGroup) rooms.get(0)).isExpand());
    }
}
