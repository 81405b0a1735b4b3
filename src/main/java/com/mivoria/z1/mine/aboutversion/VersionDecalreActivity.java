/*
 * Version notes. The "activity" extra names the screen that asks: "AboutVersionActivity" shows the
 * app's own name and version with what the app offers; "SolidVersionActivity" shows the device's
 * firmware ("deviceVersion", "subVersion" and, when given, "standardCode", the module's model) and
 * what to mind while it upgrades.
 */
package com.mivoria.z1.mine.aboutversion;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

//版本说明
public class VersionDecalreActivity extends BaseActivity {

    /**
     * Picks one of two contents by the "activity" extra alone: only the exact value
     * "SolidVersionActivity" shows firmware, and anything else falls to the app branch, including
     * a missing extra, which extra turns into "".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_declare);
        TitleView titleView = findViewById(R.id.title_version_declare);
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
        TextView versionTv = findViewById(R.id.tv_version);
        TextView declareTv = findViewById(R.id.tv_declare);
        if ("SolidVersionActivity".equals(extra("activity"))) {
            titleView.setHead(R.string.version_declare_device_title);
            // The firmware line is always written; a missing "deviceVersion" goes into the format
            // as an empty string.
            StringBuilder version = new StringBuilder(getString(R.string.version_declare_device_version, extra("deviceVersion")));
            // Sub-version and model are each added on a new line only when non-empty. For example,
            // given only "subVersion", the text has two lines.
            if (!TextUtils.isEmpty(extra("subVersion"))) {
                version.append('\n').append(getString(R.string.version_declare_sub_version, extra("subVersion")));
            }
            if (!TextUtils.isEmpty(extra("standardCode"))) {
                version.append('\n').append(getString(R.string.version_declare_model, extra("standardCode")));
            }
            versionTv.setText(version);
            declareTv.setText(R.string.version_declare_device_text);
        } else {
            titleView.setHead(R.string.version_declare_title);
            // Reads as the app name, then " V" and the versionName. If that cannot be read, the
            // text ends in " V" with nothing after.
            versionTv.setText(getString(R.string.app_name) + " V" + appVersion());
            declareTv.setText(R.string.version_declare_app_text);
        }
    }

    /**
     * Any extra type is read through toString, so a numeric extra works too. A missing bundle or
     * key gives "" rather than null, which lets the callers above use equals and TextUtils.isEmpty
     * without null checks.
     */
    private String extra(String name) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(name);
        return value == null ? "" : value.toString();
    }

    /**
     * Looks up this app's own package. NameNotFoundException is checked and must be caught; both
     * it and a null versionName yield "".
     */
    private String appVersion() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The screen sends no messages of its own, so this hook does nothing.
     */
    @Override
    public void callBackUiThread(Message msg) {
    }
}
