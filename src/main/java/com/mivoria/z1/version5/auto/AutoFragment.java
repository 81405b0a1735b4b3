/*
 * The automations page of the scene tab (MainSceneFragment's second page): the automations of the
 * current house (the stored houseId) as automation/list gives them, each with its name, how many
 * triggers and actions it has, and a switch that turns it on or off (automation/switch). A tap
 * opens AutomationActivity on it ("id" and "name") to change or delete it; with none, a row offers
 * to make one. reRefrash, which the host calls when the page shows or the house is chosen, and every
 * resume after it load the list again; it is safe before the page has its views.
 */
package com.mivoria.z1.version5.auto;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 版本五 自动化列表
 */
public class AutoFragment extends BaseFragment {
    /** The house's automations as the cloud lists them. */
    private final List<JSONObject> automations = new ArrayList<>();
    private AutosAdapter adapter;
    private View emptyView;
    /** Set by the host's first reRefrash (the house chosen or the page shown); resumes reload only after it. */
    private boolean isQueryHouses;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto, container, false);
        ListView listView = view.findViewById(R.id.lv_auto);
        adapter = new AutosAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            Intent intent = new Intent(getContext(), AutomationActivity.class);
            intent.putExtra("id", automations.get(position).getString("id"));
            intent.putExtra("name", automations.get(position).getString("name"));
            startActivity(intent);
        });
        emptyView = view.findViewById(R.id.ll_no_auto);
        view.findViewById(R.id.tv_add_auto).setOnClickListener(v -> startActivity(new Intent(getContext(), AutomationActivity.class)));
        showList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits for the host's first reRefrash, which comes once the house is saved, as the scene page waits.
        if (isQueryHouses) {
            reRefrash();
        }
    }

    /** Loads the current house's automations again. */
    public void reRefrash() {
        isQueryHouses = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        NetWorkUtil.instans().requestGetByAsy("automation/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject reply = JSON.parseObject(respone);
                if (reply != null && reply.getIntValue("flag") == 1) {
                    automations.clear();
                    JSONArray data = reply.getJSONArray("data");
                    for (int i = 0; data != null && i < data.size(); i++) {
                        automations.add(data.getJSONObject(i));
                    }
                    showList();
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    private void showList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(automations.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Turns the automation on (1) or off (0); the list reloads either way. */
    private void switchAutomation(String id, int openFlag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("openFlag", String.valueOf(openFlag));
        NetWorkUtil.instans().requestPostByAsynewApi("automation/switch?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                reRefrash();
            }

            @Override
            public void onFail(String message) {
                reRefrash();
            }
        });
    }

    private class AutosAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return automations.size();
        }

        @Override
        public Object getItem(int position) {
            return automations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_auto, parent, false);
            JSONObject automation = automations.get(position);
            ((TextView) row.findViewById(R.id.tv_auto_name)).setText(automation.getString("name"));
            JSONArray triggers = automation.getJSONArray("triggerConditions");
            JSONArray actions = automation.getJSONArray("actions");
            ((TextView) row.findViewById(R.id.tv_auto_summary)).setText(getString(R.string.auto_summary,
                    triggers == null ? 0 : triggers.size(), actions == null ? 0 : actions.size()));
            CheckBox openCb = row.findViewById(R.id.cb_auto_open);
            openCb.setChecked(automation.getIntValue("openFlag") == 1);
            openCb.setOnClickListener(v -> switchAutomation(automation.getString("id"), openCb.isChecked() ? 1 : 0));
            return row;
        }
    }
}
