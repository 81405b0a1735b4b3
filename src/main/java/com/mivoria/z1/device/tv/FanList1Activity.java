/*
 * The brand list of a first-generation hub's fan remote, opened from the fan page's menu to give
 * the fan another brand ("nameTag" "name"): it loads the infrared brands of the device type
 * ("deviceType", "003" a fan) from infrared/yky/brand/list and filters them as the user types (by
 * the name or its pinyin). Tapping a brand, or typing one in through the title's "自定义", saves it
 * as the device's brand and name (subset/modify for the "id" extra behind the "ziId" hub) and, once
 * the cloud took it, hands it back to the fan page as "deviceName" with result code 1009, the page
 * retitling itself with it; a refusal shows the cloud's text and the list stays. The sweeper's
 * brand list (SweepListActivity) is this screen for type "005", and the adding list of the hub's
 * remotes (FanListActivity) and of its air conditioners (AirListActivity) build on it with their
 * own action for a picked brand (pickBrand).
 */
package com.mivoria.z1.device.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.PingYinUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FanList1Activity extends BaseActivity {
    /** Every brand the cloud listed, as its JSON row (brandId, brandName, and what else it holds). */
    private final List<JSONObject> brands = new ArrayList<>();
    /** The rows on screen: the brands matching the search text. */
    private final List<JSONObject> shown = new ArrayList<>();
    private BrandAdapter adapter;
    private EditText searchEt;
    protected TitleView mTitleView;
    protected String ziId;
    protected String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_list);
        ziId = extra("ziId");
        deviceType = extra("deviceType");
        initView();
        loadBrands();
    }

    protected String extra(String key) {
        Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return v == null ? "" : v.toString();
    }

    private void initView() {
        mTitleView = findViewById(R.id.title_brand_list);
        mTitleView.setHead(brandTitle(deviceType));
        mTitleView.setHeadFuntionTxt(titleFunctionText());
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                // The title's text sits in the right-hand container, which reports onFunction.
                onTitleFunction();
            }

            @Override
            public void onFunctionText() {
            }
        });
        searchEt = findViewById(R.id.et_search);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
        ListView listView = findViewById(R.id.listview_brand_list);
        adapter = new BrandAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject brand = shown.get(position);
            pickBrand(brand, brand.getString("brandName"));
        });
    }

    static int brandTitle(String deviceType) {
        switch (deviceType) {
            case "001":
                return R.string.select_air_brand;
            case "004":
                return R.string.select_tvone_brand;
            case "005":
                return R.string.select_sweep_brand;
            case "006":
                return R.string.select_tv_brand;
            default:
                return R.string.select_fan_brand;
        }
    }

    /** The title's text action: typing in a brand that is not listed. */
    protected int titleFunctionText() {
        return R.string.custom_brand;
    }

    protected void onTitleFunction() {
        ConfirmNameDialog dialog = new ConfirmNameDialog(this, (position, name) -> {
            if (position == 1) {
                if (TextUtils.isEmpty(name == null ? null : name.trim())) {
                    ToastUtil.show(R.string.brand_empty);
                } else {
                    pickBrand(null, name.trim());
                }
            }
        });
        dialog.setMaxEms(10);
        dialog.setHintName(R.string.Enter_brand_name);
        dialog.setContent(R.string.Brand_name);
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.sure);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void loadBrands() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        NetWorkUtil.instans().requestGetByAsy("infrared/yky/brand/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                if (json.getIntValue("flag") == 1 && json.getJSONObject("obj") != null) {
                    post(119, json.getJSONObject("obj").getJSONArray("brandList"));
                } else {
                    post(120, json.getString("msg"));
                }
            }

            @Override
            public void onFail(String message) {
                post(120, message);
            }
        });
    }

    /** Shows the brands whose name, or its pinyin, holds the search text; all of them for none. */
    private void filter() {
        String s = searchEt.getText().toString();
        shown.clear();
        for (JSONObject b : brands) {
            String name = b.getString("brandName");
            if (name.contains(s) || PingYinUtil.getPingYin(name).contains(s)) {
                shown.add(b);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The user picked a brand: its row (null for one typed in) and name. Here it becomes the
     * device's brand and name.
     */
    protected void pickBrand(JSONObject brand, String brandName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", extra("id"));
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        map.put("name", brandName);
        map.put("deviceBrand", brandName);
        NetWorkUtil.instans().requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                if (json.getIntValue("flag") == 1) {
                    post(123, brandName);
                } else {
                    post(120, json.getString("msg"));
                }
            }

            @Override
            public void onFail(String message) {
                post(120, message);
            }
        });
    }

    protected void post(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        callBackUiThread(msg);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 119:
                brands.clear();
                JSONArray list = (JSONArray) msg.obj;
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        brands.add(list.getJSONObject(i));
                    }
                }
                filter();
                break;
            case 120:
                ToastUtil.show((String) msg.obj);
                break;
            case 123:
                Intent intent = new Intent();
                intent.putExtra("deviceName", (String) msg.obj);
                setResult(1009, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private class BrandAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        BrandAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.brandlist_listview_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(shown.get(position).getString("brandName"));
            return convertView;
        }
    }
}
