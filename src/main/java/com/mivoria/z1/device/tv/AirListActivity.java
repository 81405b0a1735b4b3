/*
 * The air conditioner brands of a first-generation hub, to match its remote by hand (the add
 * screen opens it with "airStateTag" "0", the automatic recognition opens it when the user gives
 * up on it; "ziId" the hub). The brands come from infrared/yky/brand/list for type "001", each
 * with the hub's code groups of that brand ("codeGroups", decimal numbers, comma-separated), and
 * are filtered as typed. Tapping a brand opens the hand matching (AddByHandActivity) with the
 * groups as "tmp_group_list" and the brand as "tmp_brand", which steps the hub through them while
 * the user holds its button; a brand without groups is refused with a toast. The title's "自动匹配"
 * goes to the automatic recognition instead and closes the list. Any EventBusEntity (the "关闭"
 * that ends the adding flow) closes it too.
 */
package com.mivoria.z1.device.tv;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.device.airconditioner.AddAirAutoActivity;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;

public class AirListActivity extends FanList1Activity {

    @Override
    protected String extra(String key) {
        // The air conditioner list is always of type "001", which its callers leave out.
        return "deviceType".equals(key) ? "001" : super.extra(key);
    }

    public void onEventMainThread(EventBusEntity event) {
        LogUtils.INSTANCE.e("nettyUtil", event.getMsg());
        finish();
    }

    @Override
    protected int titleFunctionText() {
        return R.string.auto_match;
    }

    @Override
    protected void onTitleFunction() {
        Intent intent = new Intent(this, AddAirAutoActivity.class);
        intent.putExtra("airStateTag", "0");
        intent.putExtra("ziId", ziId);
        startActivity(intent);
        finish();
    }

    @Override
    protected void pickBrand(JSONObject brand, String brandName) {
        String groups = brand == null ? null : brand.getString("codeGroups");
        if (groups == null || groups.isEmpty()) {
            ToastUtil.show(R.string.brand_no_codes);
            return;
        }
        Intent intent = new Intent(this, AddByHandActivity.class);
        intent.putExtra("ziId", ziId);
        intent.putExtra("tmp_group_list", groups);
        intent.putExtra("tmp_brand", brandName);
        startActivity(intent);
    }
}
