/*
 * A scene mode's detail as the panel screens open it: the house mode detail screen
 * (ModelDetailActivity: switching the mode on or off, its run time and its device actions),
 * started with the panel screens' names for its extras. TriggerModelSelectActivity opens it for
 * a custom mode just created, with "model" (the mode's type), "modelId" (the mode's own id),
 * "modelName", "isAdd", "isCheckBoxOpen", "isHaveDevice", "repeatTime", "setTime" and "houseId";
 * the detail screen takes the mode's id as "modelId1", its name as "houseModelName" and finds the
 * mode's run time itself.
 */
package com.mivoria.z1.ybl.panel;

import android.content.Intent;
import android.os.Bundle;

import com.mivoria.z1.homemanage.ModelDetailActivity;

public class YblModelDetailActivity extends ModelDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = new Intent(getIntent());
        intent.putExtra("modelId1", getIntent().getStringExtra("modelId"));
        intent.putExtra("modelId", "");
        intent.putExtra("houseModelName", getIntent().getStringExtra("modelName"));
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }
}
