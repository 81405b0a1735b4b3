/*
 * Shows an expandable list where each group is one entry of the supplied DeviceAllEntity.ObjEntity
 * list and its children are the devices under that entry, each with a checkbox. At construction
 * convertList builds mDatas, a child list per group in the same order as the groups, and the
 * adapter callbacks read groups from mObjEntity and children from mDatas by the same index. The
 * checked state lives on each DeviceDetailEntity rather than on the CheckBox: getChildView seeds
 * it from controlList and click handlers toggle it. After the user has made choices,
 * getCheckBoxAdd and getCheckBoxDel compare those flags with controlList to build the comma-joined
 * strings of devices to link and entries to remove.
 */
package com.mivoria.z1.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.DeviceDetailEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceAllEntity;
import com.mivoria.z1.database.entity.entitya2.ModelSetEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Group position i always refers to both mObjEntity.get(i) and mDatas.get(i), so the two lists
 * must stay the same length.
 */
public class ChooseDeviceAdapter extends BaseExpandableListAdapter {
    /**
     * Working list that getStringList clears, fills and returns; convertList gives it a new
     * instance before each group so that every group ends up holding its own list object.
     */
    private List<DeviceDetailEntity> mStringList = new ArrayList<>();
    /**
     * Source of the groups; when it is null getGroupCount reports zero groups.
     */
    private List<DeviceAllEntity.ObjEntity> mObjEntity;
    /**
     * Entries already linked, matched to children by comparing getConndeviceId with the child's
     * getId as strings; the constructor replaces the initial empty list with its argument, which
     * may be null.
     */
    private List<ModelSetEntity.DataBean.ControlListEntity> controlList = new ArrayList<>();
    /**
     * Children whose flag has already been seeded from controlList, compared by identity.
     */
    private Set<DeviceDetailEntity> seededChildren =
            Collections.newSetFromMap(new IdentityHashMap<DeviceDetailEntity, Boolean>());
    private Context mContext;
    /**
     * One filtered child list per group, built once by convertList; it stays empty when the
     * constructor gets a null or empty list.
     */
    private List<List<DeviceDetailEntity>> mDatas = new ArrayList<>();
    private CheckBox[] chooseCheckBox;
    /**
     * Only getCheckBoxAdd writes here; each call appends to this builder and returns the same
     * instance.
     */
    private StringBuilder stringBuilderAdd = new StringBuilder();
    /**
     * Only getCheckBoxDel writes here; each call appends to this builder and returns the same
     * instance.
     */
    private StringBuilder stringBuilderDel = new StringBuilder();

    /**
     * The lists are kept as references, not copied. Children are built only when datas has at
     * least one element, so for a null or empty list mDatas stays empty and the group count is
     * zero.
     */
    public ChooseDeviceAdapter(Context mainMachineListActivity, List<DeviceAllEntity.ObjEntity> datas, List<ModelSetEntity.DataBean.ControlListEntity> controlList) {
        this.mContext = mainMachineListActivity;
        this.mObjEntity = datas;
        this.controlList = controlList;
        if (datas != null && datas.size() != 0) {
            convertList(datas);
        }
    }

    /**
     * Collects every checked child that has no matching controlList entry, writing ziId,
     * deviceType and id joined by underscores, with a comma after each entry. For example, one
     * checked child with ziId "A", type "008" and id 7 that is not in controlList gives
     * "A_008_7,", and a second one with "B", "009", 9 makes it "A_008_7,B_009_9,".
     */
    public StringBuilder getCheckBoxAdd() {
        boolean add;
        for (int i = 0; i < mDatas.size(); i++) {
            for (int j = 0; j < mDatas.get(i).size(); j++) {
                // Starts true for each child and turns false once any controlList entry links to
                // it, so devices already linked are never listed again.
                add = true;
                if (mDatas.get(i).get(j).isCheck()) {
                    // With no controlList, every checked child counts as new.
                    if (controlList != null) {
                        for (int k = 0; k < controlList.size(); k++) {
                            // Both ids must be non-null, because toString is called on each before
                            // the string comparison.
                            if (controlList.get(k).getConndeviceId().toString().equals(
                                    mDatas.get(i).get(j).getId().toString())) {
                                add = false;
                            }
                        }
                    }
                    if (add) {
                        stringBuilderAdd.append(mDatas.get(i).get(j).getZiId());
                        stringBuilderAdd.append("_");
                        stringBuilderAdd.append(mDatas.get(i).get(j).getDeviceType());
                        stringBuilderAdd.append("_");
                        stringBuilderAdd.append(mDatas.get(i).get(j).getId());
                        stringBuilderAdd.append(",");
                    }
                }
            }
        }
        // Logs the accumulated string, then returns the field builder itself.
        LogUtils.INSTANCE.i("getCheckBoxAdd", "ChooseDeviceAdapter getCheckBoxAdd()====" + stringBuilderAdd);
        return stringBuilderAdd;
    }

    /**
     * Finds children that are unchecked but still linked in controlList and appends the ids of the
     * matching controlList entries, not the device ids, separated by commas with no trailing
     * comma. For example, if unchecked devices match control entries 31 and 44, the result is
     * "31,44".
     */
    public StringBuilder getCheckBoxDel() {
        boolean del;
        for (int i = 0; i < mDatas.size(); i++) {
            for (int j = 0; j < mDatas.get(i).size(); j++) {
                // Starts false for each child and turns true only when some controlList entry
                // links to this unchecked device.
                del = false;
                if (!mDatas.get(i).get(j).isCheck()) {
                    if (controlList != null) {
                        for (int k = 0; k < controlList.size(); k++) {
                            if (controlList.get(k).getConndeviceId().toString().equals(
                                    mDatas.get(i).get(j).getId().toString())) {
                                del = true;
                            }
                        }
                    }
                    if (del) {
                        // The comma is written before every entry except the first, unlike the
                        // trailing commas in getCheckBoxAdd.
                        if (stringBuilderDel.length() != 0) {
                            stringBuilderDel.append(",");
                        }
                        // controlList is non-null here, since del can only be true after the
                        // null-guarded loop above found a match. This second pass then copies out
                        // the id of each matching entry.
                        for (int k = 0; k < controlList.size(); k++) {
                            if (controlList.get(k).getConndeviceId().toString().equals(
                                    mDatas.get(i).get(j).getId().toString())) {
                                stringBuilderDel.append(controlList.get(k).getId());
                            }
                        }
                    }
                }
            }
        }
        LogUtils.INSTANCE.i("getCheckBoxAdd", "ChooseDeviceAdapter getCheckBoxDel()====" + stringBuilderDel);
        return stringBuilderDel;
    }

    /**
     * Adds one child list per group in the order of data, which keeps mDatas aligned with
     * mObjEntity by index.
     */
    private List<List<DeviceDetailEntity>> convertList(List<DeviceAllEntity.ObjEntity> data) {
        for (int i = 0; i < data.size(); i++) {
            // A new list is needed because getStringList clears and returns mStringList itself;
            // reusing one instance would make every group share the last group's children.
            mStringList = new ArrayList<>();
            mStringList.clear();
            mStringList = getStringList(data.get(i));
            mDatas.add(mStringList);
        }
        return mDatas;
    }

    /**
     * Counts groups from mObjEntity; this matches mDatas only because both were set from the same
     * list in the constructor.
     */
    @Override
    public int getGroupCount() {
        if (mObjEntity != null) {
            return mObjEntity.size();
        }
        return 0;
    }

    /**
     * Assumes mDatas has an entry for groupPosition, which holds only while the two lists stay
     * aligned.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mDatas.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mObjEntity.get(groupPosition);
    }

    /**
     * Returns the child position boxed as an Integer, not the DeviceDetailEntity.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Reuses the holder stored in the tag of a recycled view; new rows hide the arrow and show the
     * group's address, falling back to no_position when it is null.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final ParentHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_device_group,
                    null);
            holder = new ParentHolder(convertView);
            holder.mImageArrow.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ParentHolder) convertView.getTag();
        }
        if (mObjEntity.get(groupPosition).getDeviceAddress() != null) {
            holder.devicePosition.setText(mObjEntity.get(groupPosition).getDeviceAddress()
                    .toString());
        } else {
            holder.devicePosition.setText(R.string.no_position);
        }

        // Groups with no children left after filtering are hidden. The VISIBLE branch is needed
        // because a recycled view may still be GONE from an earlier group.
        if (mDatas.get(groupPosition).size() == 0) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A fresh row, holder and listener are made on every call, so no checkbox state or
        // listener carries over from another child.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_device_child, null);
        ChildHolder holder = new ChildHolder(view);
        // A null type leaves the row with the layout's default text and icon; codes not listed
        // below also set nothing.
        if (mDatas.get(groupPosition).get(childPosition).getDeviceType() != null) {
            switch (mDatas.get(groupPosition).get(childPosition).getDeviceType()) {
                case "001":
                    holder.icon.setImageResource(Constans.Img[1]);
                    holder.title.setText(R.string.air);
                    holder.position.setText("");
                    break;
                case "003":
                    holder.icon.setImageResource(Constans.Img[2]);
                    holder.title.setText(R.string.fan);
                    holder.position.setText("");
                    break;
                case "004":
                    holder.icon.setImageResource(Constans.Img[0]);
                    holder.title.setText(R.string.tv);
                    holder.position.setText("");
                    break;
                case "005":
                    holder.icon.setImageResource(Constans.Img[3]);
                    holder.title.setText(R.string.sweep);
                    holder.position.setText("");
                    break;
                case "008":
                    // A String switch needs a non-null light type; any value outside "0" to "7"
                    // falls to the default and looks like "0" (light text, icon_light).
                    switch (mDatas.get(groupPosition).get(childPosition).getLightType()) {
                        case "0":
                            holder.title.setText(R.string.light);
                            holder.icon.setImageResource(R.drawable.icon_light);
                            break;
                        case "1":
                            holder.title.setText(R.string.tong_deng);
                            holder.icon.setImageResource(R.drawable.icon_tubelamp);
                            break;
                        case "2":
                            holder.title.setText(R.string.deng_dai);
                            holder.icon.setImageResource(R.drawable.icon_lightbelt);
                            break;
                        case "3":
                            holder.title.setText(R.string.she_deng);
                            holder.icon.setImageResource(R.drawable.icon_lamp);
                            break;
                        case "4":
                            holder.title.setText(R.string.bi_deng);
                            holder.icon.setImageResource(R.drawable.icon_walllamp);
                            break;
                        case "5":
                            holder.title.setText(R.string.diao_deng);
                            holder.icon.setImageResource(R.drawable.icon_chandelier);
                            break;
                        case "6":
                            holder.title.setText(R.string.lang_deng);
                            holder.icon.setImageResource(R.drawable.icon_porchlamp);
                            break;
                        case "7":
                            holder.title.setText(R.string.paiqi_shan);
                            holder.icon.setImageResource(R.drawable.icon_exhaust);
                            break;
                        default:
                            holder.title.setText(R.string.light);
                            holder.icon.setImageResource(R.drawable.icon_light);
                            break;
                    }
                    // Lights, blinds, plugs and the two alarm types show the device's address name
                    // or no_position, while the other types clear the position text.
                    if (mDatas.get(groupPosition).get(childPosition).getAddressName() != null) {
                        holder.position.setText(mDatas.get(groupPosition).get(childPosition).getAddressName().toString());
                    } else {
                        holder.position.setText(R.string.no_position);
                    }
                    break;
                case "009":
                    // A relatedStatus of "1" wins over blindType; both are compared with equals on
                    // the value itself, so each must be non-null when reached.
                    if (mDatas.get(groupPosition).get(childPosition).getRelatedStatus().equals("1")) {
                        holder.title.setText(R.string.curtains);
                        holder.icon.setImageResource(R.drawable.icon_curtaingauzecurtain);
                    } else {
                        if (mDatas.get(groupPosition).get(childPosition).getBlindType().equals("1")) {
                            holder.title.setText("纱帘");
                            holder.icon.setImageResource(R.drawable.icon_gauze);
                        } else {
                            holder.title.setText(R.string.curtains);
                            holder.icon.setImageResource(R.drawable.icon_curtains);
                        }
                    }
                    if (mDatas.get(groupPosition).get(childPosition).getAddressName() != null) {
                        holder.position.setText(mDatas.get(groupPosition).get(childPosition).getAddressName().toString());
                    } else {
                        holder.position.setText(R.string.no_position);
                    }
                    break;
                case "010":
                    // Works like the light switch: any plug type outside "0" to "6" shows the same
                    // text and icon as "0".
                    switch (mDatas.get(groupPosition).get(childPosition).getPlugType()) {
                        case "0":
                            holder.title.setText(R.string.chazuo);
                            holder.icon.setImageResource(R.drawable.icon_chazuo);
                            break;
                        case "1":
                            holder.title.setText(R.string.tai_deng);
                            holder.icon.setImageResource(R.drawable.icon_desklamp);
                            break;
                        case "2":
                            holder.title.setText(R.string.chu_dian);
                            holder.icon.setImageResource(R.drawable.icon_kitchenpower);
                            break;
                        case "3":
                            holder.title.setText(R.string.bi_cha);
                            holder.icon.setImageResource(R.drawable.icon_wallsocket);
                            break;
                        case "4":
                            holder.title.setText(R.string.reshui_hu);
                            holder.icon.setImageResource(R.drawable.icon_kettle);
                            break;
                        case "5":
                            holder.title.setText(R.string.qunuan_qi);
                            holder.icon.setImageResource(R.drawable.icon_heater);
                            break;
                        case "6":
                            holder.title.setText(R.string.dianwen_xiang);
                            holder.icon.setImageResource(R.drawable.icon_dwx);
                            break;
                        default:
                            holder.title.setText(R.string.chazuo);
                            holder.icon.setImageResource(R.drawable.icon_chazuo);
                            break;
                    }
                    if (mDatas.get(groupPosition).get(childPosition).getAddressName() != null) {
                        holder.position.setText(mDatas.get(groupPosition).get(childPosition).getAddressName().toString());
                    } else {
                        holder.position.setText(R.string.no_position);
                    }
                    break;
                // Safe-list entries reach this switch with the deviceType they came with, because
                // getStringList stamps a type only on lights, blinds and plugs.
                case "012":
                    holder.icon.setImageResource(Constans.SAFE_IMG[3]);
                    holder.title.setText(R.string.door_warn);
                    if (mDatas.get(groupPosition).get(childPosition).getAddressName() != null) {
                        holder.position.setText(mDatas.get(groupPosition).get(childPosition).getAddressName().toString());
                    } else {
                        holder.position.setText(R.string.no_position);
                    }
                    break;
                case "013":
                    holder.icon.setImageResource(Constans.SAFE_IMG[4]);
                    holder.title.setText(R.string.red_warn);
                    if (mDatas.get(groupPosition).get(childPosition).getAddressName() != null) {
                        holder.position.setText(mDatas.get(groupPosition).get(childPosition).getAddressName().toString());
                    } else {
                        holder.position.setText(R.string.no_position);
                    }
                    break;
                case "017":
                    holder.icon.setImageResource(Constans.Img[13]);
                    holder.title.setText("背景音乐");
                    holder.position.setText("");
                    break;
            }
        }
        // A child is shown checked, and its flag set to true, when some controlList entry links to
        // it or it was already flagged checked; this is how already-linked devices start out
        // selected. This seeding runs only the first time a child is bound, and the checkbox
        // then always shows the child's flag.
        boolean check = true;
        if (controlList != null && seededChildren.add(mDatas.get(groupPosition).get(childPosition))) {
            for (int i = 0; i < controlList.size(); i++) {
                if (controlList.get(i).getConndeviceId().toString().equals(
                        mDatas.get(groupPosition).get(childPosition).getId().toString()) || mDatas.get(groupPosition).get(childPosition).isCheck()) {
                    check = true;
                    holder.chooseCb.setChecked(check);
                    mDatas.get(groupPosition).get(childPosition).setCheck(check);
                }
            }
        }
        holder.chooseCb.setChecked(mDatas.get(groupPosition).get(childPosition).isCheck());

        //点击
        holder.chooseCb.setOnClickListener(new View.OnClickListener() {
            // The CheckBox changes its own look on click; this handler keeps the entity flag in
            // step, and that flag is what getCheckBoxAdd and getCheckBoxDel read.
            @Override
            public void onClick(View v) {
                if (mDatas.get(groupPosition).get(childPosition).isCheck()) {
                    mDatas.get(groupPosition).get(childPosition).setCheck(false);
                } else {
                    mDatas.get(groupPosition).get(childPosition).setCheck(true);
                }
            }
        });

        view.setTag(holder);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds a group's children in a fixed order. From getList it keeps only types "001", "004",
     * "003" and "005", in that order, one pass per type, and drops all others. After those come
     * every light, blind, plug and safe entry. For example, getList types [004, 001, 007, 003]
     * give [001, 004, 003], and the 007 device is left out.
     */
    private List<DeviceDetailEntity> getStringList(DeviceAllEntity.ObjEntity data) {
        // Clears only the list that convertList has just made, so lists already stored in mDatas
        // are not touched.
        mStringList.clear();
        if (data.getList() != null) {
            for (int i = 0; i < data.getList().size(); i++) {
                // A String switch on a null deviceType throws, so every getList entry must carry a
                // type.
                switch (data.getList().get(i).getDeviceType()) {
                    case "001":
                        mStringList.add(data.getList().get(i));
                        break;
                }
            }
            for (int i = 0; i < data.getList().size(); i++) {
                switch (data.getList().get(i).getDeviceType()) {
                    case "004":
                        mStringList.add(data.getList().get(i));
                        break;
                }
            }
            for (int i = 0; i < data.getList().size(); i++) {
                switch (data.getList().get(i).getDeviceType()) {
                    case "003":
                        mStringList.add(data.getList().get(i));
                        break;
                }
            }
            for (int i = 0; i < data.getList().size(); i++) {
                switch (data.getList().get(i).getDeviceType()) {
                    case "005":
                        mStringList.add(data.getList().get(i));
                        break;
                }
            }
        }
        if (data.getLightLlist() != null) {
            for (int i = 0; i < data.getLightLlist().size(); i++) {
                // Sets the type code on the entity object itself, which is the same object added
                // below, so getChildView and getCheckBoxAdd see "008" for lights. The same applies
                // to "009" for blinds and "010" for plugs.
                data.getLightLlist().get(i).setDeviceType("008");
                mStringList.add(data.getLightLlist().get(i));
            }
        }
        if (data.getBlindList() != null) {
            for (int i = 0; i < data.getBlindList().size(); i++) {
                data.getBlindList().get(i).setDeviceType("009");
                mStringList.add(data.getBlindList().get(i));
            }
        }
        if (data.getPlugList() != null) {
            for (int i = 0; i < data.getPlugList().size(); i++) {
                data.getPlugList().get(i).setDeviceType("010");
                mStringList.add(data.getPlugList().get(i));
            }
        }
        // These are added with their existing deviceType; getChildView gives titles and icons only
        // for "012" and "013" among them.
        if (data.getSafeList() != null) {
            for (int i = 0; i < data.getSafeList().size(); i++) {
                mStringList.add(data.getSafeList().get(i));
            }
        }
        return mStringList;
    }

    /**
     * Group row views, cached in the row's tag so a recycled row does not repeat its findViewById
     * lookups.
     */
    private static class ParentHolder {
        public TextView devicePosition;
        private ImageView mImageArrow;

        ParentHolder(View view) {
            devicePosition = (TextView) view.findViewById(R.id.tv_device_position);
            mImageArrow = (ImageView) view.findViewById(R.id.iv_arrow_down_up);
        }
    }

    /**
     * Looks up the checkbox, icon, title and position views of a child row once; getChildView
     * fills them in.
     */
    private static class ChildHolder {
        public CheckBox chooseCb;
        public ImageView icon;
        public TextView title;
        public TextView position;

        ChildHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.tv_child_device);
            position = (TextView) view.findViewById(R.id.tv_position);
            chooseCb = (CheckBox) view.findViewById(R.id.cb_choose_device);
        }
    }
}
