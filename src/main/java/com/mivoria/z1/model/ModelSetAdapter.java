/*
 * The device actions of a preset scene mode in ModelSettingActivity, grouped as that screen
 * groups them: consecutive actions behind the same gateway (ziId) form one group, in the order
 * given. A group row names its gateway; an action row shows the device's name, a switch for what
 * the action does (ticked switches the device on) and a delete mark. A tap on the switch reports
 * type 1 with the action as it was (0 off, 1 on), a tap on delete type 0; both carry the group and
 * child positions and the action's id.
 */
package com.mivoria.z1.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.ModelSetEntity;
import com.mivoria.z1.listener.OnExbandItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ModelSetAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<List<ModelSetEntity.DataBean.ControlListEntity>> mGroups = new ArrayList<>();
    private OnExbandItemClickListener mOnExpandItemClickListener;

    public ModelSetAdapter(Context context, List<ModelSetEntity.DataBean.ControlListEntity> controls) {
        mContext = context;
        List<ModelSetEntity.DataBean.ControlListEntity> group = null;
        String ziId = null;
        if (controls != null) {
            for (ModelSetEntity.DataBean.ControlListEntity control : controls) {
                if (group == null || !String.valueOf(control.getZiId()).equals(ziId)) {
                    group = new ArrayList<>();
                    mGroups.add(group);
                    ziId = String.valueOf(control.getZiId());
                }
                group.add(control);
            }
        }
    }

    public void setmOnExpandItemClickListener(OnExbandItemClickListener listener) {
        mOnExpandItemClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).get(childPosition);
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_model_set_group, parent, false);
        ((TextView) view.findViewById(R.id.tv_model_set_group)).setText(mGroups.get(groupPosition).get(0).getZiId());
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_model_set_child, parent, false);
        final ModelSetEntity.DataBean.ControlListEntity control = mGroups.get(groupPosition).get(childPosition);
        ((TextView) view.findViewById(R.id.tv_model_set_device)).setText(control.getDeviceName());
        final CheckBox action = view.findViewById(R.id.cb_model_set_action);
        final int was = "1".equals(control.getCmdType()) ? 1 : 0;
        action.setChecked(was == 1);
        action.setText(was == 1 ? R.string.model_set_action_on : R.string.model_set_action_off);
        action.setOnClickListener(v -> {
            if (mOnExpandItemClickListener != null) {
                mOnExpandItemClickListener.onClick(v, groupPosition, childPosition, 1, was, control.getId());
            }
        });
        view.findViewById(R.id.tv_model_set_delete).setOnClickListener(v -> {
            if (mOnExpandItemClickListener != null) {
                mOnExpandItemClickListener.onClick(v, groupPosition, childPosition, 0, was, control.getId());
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
