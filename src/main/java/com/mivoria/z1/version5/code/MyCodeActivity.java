/*
 * Lists the user's saved infrared code sets (infrared/history/list: each with its id, name, brand,
 * remote id and device type) and adds the one tapped to a gateway: ChooseA1ByCodeActivity opens
 * with codeId, rid, brand and deviceType, and answers with result code 1004 and the chosen
 * gateway's ziId once the device is added, which is told to the user. The personal page opens it
 * (with a "platform" extra it does not need).
 */
package com.mivoria.z1.version5.code;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

public class MyCodeActivity extends BaseActivity {
    /**
     * Request code for the gateway choice; onActivityResult reacts only when this code comes back
     * together with ADDED, so a plain back press from that screen shows nothing.
     */
    private static final int CHOOSE_A1 = 1;
    private static final int ADDED = 1004;
    /**
     * Filled only by a successful loadCodes reply and read by position in the adapter; it stays
     * the same object, and its contents are replaced with clear and addAll.
     */
    private final JSONArray codes = new JSONArray();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code);
        TitleView titleView = findViewById(R.id.title_my_code);
        titleView.setHead(R.string.my_code);
        titleView.setBackFuntion(R.drawable.icon_nav_back_black);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }
        });
        emptyTv = findViewById(R.id.tv_my_code_empty);
        RecyclerView list = findViewById(R.id.rv_my_code);
        list.setLayoutManager(new LinearLayoutManager(this));
        // RecyclerView.ViewHolder is abstract, so each row uses an empty anonymous subclass that
        // keeps no view fields; the bind step looks up its text views each time.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(MyCodeActivity.this)
                        .inflate(R.layout.item_my_code, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                JSONObject code = codes.getJSONObject(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_code_name)).setText(code.getString("name"));
                ((TextView) holder.itemView.findViewById(R.id.tv_code_brand)).setText(code.getString("deviceBrand"));
                // The listener captures this row's JSONObject; a recycled row gets a new listener
                // on its next bind, so a tap always opens the code set the row now shows.
                holder.itemView.setOnClickListener(v -> choose(code));
            }

            @Override
            public int getItemCount() {
                return codes.size();
            }
        };
        list.setAdapter(adapter);
        // Runs once, in onCreate, so the list is not reloaded when the user returns from the
        // gateway choice.
        loadCodes();
    }

    /** Opens the gateway choice for the code set, to add its device there. */
    private void choose(JSONObject code) {
        Intent intent = new Intent(this, ChooseA1ByCodeActivity.class);
        intent.putExtra("codeId", code.getString("id"));
        // String.valueOf turns a missing value into the text "null" rather than null; codeId above
        // is passed without it and stays null when absent.
        intent.putExtra("rid", String.valueOf(code.getString("rid")));
        intent.putExtra("brand", String.valueOf(code.getString("deviceBrand")));
        intent.putExtra("deviceType", String.valueOf(code.getString("deviceType")));
        startActivityForResult(intent, CHOOSE_A1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_A1 && resultCode == ADDED) {
            ToastUtil.show(getString(R.string.my_code_added));
        }
    }

    private void loadCodes() {
        HashMap<String, String> params = new HashMap<>();
        // The house comes from shared preferences; with none saved, an empty houseId is sent.
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        NetWorkUtil.instans().requestGetByAsy("infrared/history/list?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject reply = JSON.parseObject(respone);
                // Both a flag of 1 and a data array are needed; otherwise the earlier list is kept
                // and the adapter is not told of any change.
                if (reply.getIntValue("flag") == 1 && reply.getJSONArray("data") != null) {
                    codes.clear();
                    codes.addAll(reply.getJSONArray("data"));
                    adapter.notifyDataSetChanged();
                }
                // Set after every reply, even one with a flag other than 1: with a first reply of
                // flag 0 the list is still empty, so the empty text shows.
                emptyTv.setVisibility(codes.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(String message) {
                // A failed request only shows a toast; the list and the empty text keep their
                // state.
                ToastUtil.show(message);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
