/*
 * Picks the app's language: follow the phone, simplified Chinese, traditional Chinese or English,
 * with the current choice (Languagetils) ticked. Saving (the title's text button) a different one
 * keeps it, tells the cloud (userInfo/saveAppSetting "language", so its messages follow), puts it
 * on the app's resources and starts the main screen afresh, so that every screen shows its texts
 * in it. NormalSetingActivity opens it (nothing is passed) and shows the choice when it opens.
 */
package com.mivoria.z1.fragment.person.language;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

//多语言切换
public class ChangeLanguageActivity extends BaseActivity {
    private RadioGroup languageRg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        languageRg = findViewById(R.id.rg_language);
        languageRg.check(buttonOf(Languagetils.getLanguageType(this)));
        TitleView titleView = findViewById(R.id.title_change_language);
        titleView.setHead(R.string.change_language_title);
        titleView.setHeadFuntionTxt(R.string.save);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                save(typeOf(languageRg.getCheckedRadioButtonId()));
            }

            @Override
            public void onFunctionText() {
            }
        });
    }

    private static int buttonOf(int type) {
        switch (type) {
            case Languagetils.ENGLISH:
                return R.id.rb_english;
            case Languagetils.SIMPLIFIED_CHINESE:
                return R.id.rb_simplified_chinese;
            case Languagetils.TRADITIONAL_CHINESE:
            case Languagetils.HONG_KONG_CHINESE:
                return R.id.rb_traditional_chinese;
            default:
                return R.id.rb_follow_system;
        }
    }

    private static int typeOf(int buttonId) {
        if (buttonId == R.id.rb_english) {
            return Languagetils.ENGLISH;
        } else if (buttonId == R.id.rb_simplified_chinese) {
            return Languagetils.SIMPLIFIED_CHINESE;
        } else if (buttonId == R.id.rb_traditional_chinese) {
            return Languagetils.TRADITIONAL_CHINESE;
        }
        return Languagetils.FOLLOW_SYSTEM;
    }

    private void save(int type) {
        if (type == Languagetils.getLanguageType(this)) {
            finish();
            return;
        }
        Languagetils.saveLanguageType(this, type);
        HashMap<String, String> params = new HashMap<>();
        params.put("language", String.valueOf(type));
        // The choice holds on the phone whatever the cloud answers.
        NetWorkUtil.instans().requestPostByAsynewApi("userInfo/saveAppSetting?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("saveAppSetting", "ChangeLanguageActivity onSuccess()" + respone);
            }

            @Override
            public void onFail(String message) {
            }
        });
        Languagetils.applyLanguage(getApplicationContext());
        Intent intent = new Intent(this, MainActivity4.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
