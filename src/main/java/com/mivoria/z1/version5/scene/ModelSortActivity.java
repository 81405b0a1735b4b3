/*
 * The order in which one scene mode runs its device actions. The mode's page opens it with the
 * mode's "modelId" and "houseId" (and "model", "isAdd", "timeId", which this screen does not
 * need). It lists the mode's actions as the cloud runs them, first to last; a row moves up one
 * place with its up button or anywhere by a long-press drag, and the title's save button sends
 * the new order and closes the screen. Nothing is handed back: the mode's page reads the mode
 * again when it shows.
 */
package com.mivoria.z1.version5.scene;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ModelSortActivity extends BaseActivity {
    /**
     * These codes route reply() results into callBackUiThread. Only SAVED closes the screen.
     */
    private static final int LOADED = 1;
    private static final int SAVED = 2;
    private static final int FAILED = 3;

    /** The mode's actions in running order: id, deviceName, cmdType. */
    private final List<JSONObject> controls = new ArrayList<>();
    private SortAdapter adapter;
    private TextView emptyTv;
    private String modelId;
    private String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_sort);
        Object id = getIntent().getExtras().get("modelId");
        Object house = getIntent().getExtras().get("houseId");
        // A missing extra becomes "", so the request maps never hold null.
        modelId = id == null ? "" : id.toString();
        houseId = house == null ? "" : house.toString();

        TitleView titleView = findViewById(R.id.title_model_sort);
        titleView.setHead(R.string.model_sort_title);
        titleView.setHeadFuntionTxt(R.string.save);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                // Save is the only path that sends the order. Back discards any moves.
                save();
            }

            @Override
            public void onFunctionText() {
            }
        });
        emptyTv = findViewById(R.id.tv_sort_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_model_sort);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SortAdapter();
        recyclerView.setAdapter(adapter);
        // Only up and down drags are allowed, and swipe flags are 0, so rows cannot be swiped
        // away. SimpleCallback starts a drag on long-press by default. Returning true tells the
        // helper the row really moved, so it keeps tracking the drag from the new place.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                move(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
        load();
    }

    private void move(int from, int to) {
        // Out-of-range positions are ignored, including the -1 of a holder with no adapter
        // position and the -1 the up button on row 0 would ask for. A move onto itself is also
        // ignored.
        if (from < 0 || to < 0 || from >= controls.size() || to >= controls.size() || from == to) {
            return;
        }
        // Removing first and then inserting at `to` shifts the rows in between by one. For
        // example, [A,B,C,D] with move(3,1) removes D, giving [A,B,C], then inserts at 1, giving
        // [A,D,B,C].
        controls.add(to, controls.remove(from));
        adapter.notifyItemMoved(from, to);
        // notifyItemMoved alone would only animate the row. Rebinding every row from min to max
        // refreshes their 1-based numbers and the up button, which is hidden on row 0. For
        // move(3,1) this rebinds rows 1 to 3.
        adapter.notifyItemRangeChanged(Math.min(from, to), Math.abs(from - to) + 1);
    }

    private NetWorkUtil.ReqCallBack reply(int success) {
        return new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                boolean ok = json != null && json.getIntValue("flag") == 1;
                Message msg = getHandler().obtainMessage(ok ? success : FAILED);
                // data is kept untyped here, because a load returns a list. The LOADED case checks
                // the type before reading it.
                msg.obj = ok ? json.get("data") : (json == null ? "" : json.getString("msg"));
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(FAILED);
                msg.obj = message;
                callBackUiThread(msg);
            }
        };
    }

    private void load() {
        HashMap<String, String> map = new HashMap<>();
        map.put("modelId", modelId);
        map.put("houseId", houseId);
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/modelControls?", map, reply(LOADED));
    }

    private void save() {
        // With no actions there is nothing to order, so the screen closes without a request.
        if (controls.isEmpty()) {
            finish();
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (JSONObject c : controls) {
            // The ids are joined with commas in the current list order, so ids 7, 3, 9 are sent as
            // "7,3,9". Only modelId goes with them, not houseId.
            ids.append(ids.length() == 0 ? "" : ",").append(c.getString("id"));
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("modelId", modelId);
        map.put("ids", ids.toString());
        NetWorkUtil.instans().requestPostByAsynewApi("scene/houseScene/sortModelControl?", map, reply(SAVED));
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case LOADED:
                // Clearing first makes a reload replace the list rather than append to it. Data
                // that is not an array leaves the list empty and shows the empty text.
                controls.clear();
                if (msg.obj instanceof JSONArray) {
                    JSONArray list = (JSONArray) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        controls.add(list.getJSONObject(i));
                    }
                }
                emptyTv.setVisibility(controls.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case SAVED:
                ToastUtil.show("保存成功");
                // The screen closes only after the cloud confirms. On FAILED it stays open with
                // the moved order, so saving can be retried.
                finish();
                break;
            case FAILED:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }

    private class SortAdapter extends RecyclerView.Adapter<SortAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model_sort, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            JSONObject c = controls.get(position);
            holder.indexTv.setText(String.valueOf(position + 1));
            holder.nameTv.setText(c.getString("deviceName"));
            // cmdType "0" shows the off label. Any other value, including a missing one, shows the
            // on label.
            holder.actionTv.setText("0".equals(c.getString("cmdType")) ? R.string.model_sort_off : R.string.model_sort_on);
            holder.upTv.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.upTv.setOnClickListener(v -> {
                // The position is read when the button is clicked rather than when the row was
                // bound, because earlier moves may have shifted this holder.
                int at = holder.getAdapterPosition();
                move(at, at - 1);
            });
        }

        @Override
        public int getItemCount() {
            return controls.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView indexTv;
            final TextView nameTv;
            final TextView actionTv;
            final TextView upTv;

            Holder(View itemView) {
                super(itemView);
                indexTv = itemView.findViewById(R.id.tv_sort_index);
                nameTv = itemView.findViewById(R.id.tv_sort_name);
                actionTv = itemView.findViewById(R.id.tv_sort_action);
                upTv = itemView.findViewById(R.id.tv_sort_up);
            }
        }
    }
}
