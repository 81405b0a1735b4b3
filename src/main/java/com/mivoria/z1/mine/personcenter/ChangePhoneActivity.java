/*
 * Lets the user choose how to verify identity before changing the phone number: by message or by
 * password. The screen shows the stored phone number with its middle digits masked. Each button
 * opens PhoneCheckAndModifyActivity with a "tag" extra naming the chosen method. callBackUiThread
 * reacts to message codes 10 and 11.
 */
package com.mivoria.z1.mine.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

public class ChangePhoneActivity extends BaseActivity {
    private Button bt_msg;

    private Button bt_pw;

    private TitleView mTitle;

    private TextView number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initView();
        initData();
    }

    private void initView() {
        number = findViewById(R.id.number);
        bt_msg = findViewById(R.id.bt_msg);
        bt_pw = findViewById(R.id.bt_pw);

        mTitle = findViewById(R.id.title_nickname);
        mTitle.setHead("选择身份验证方式");
        mTitle.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onFunction() {
            }
        });

        bt_msg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // The "tag" extra ("msgCheck" here, "pwCheck" below) is the only thing that tells
                // the next screen which verification to run.
                Intent intent = new Intent(ChangePhoneActivity.this, PhoneCheckAndModifyActivity.class);
                intent.putExtra("tag","msgCheck");
                startActivity(intent);
            }
        });

        bt_pw.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                Intent intent = new Intent(ChangePhoneActivity.this, PhoneCheckAndModifyActivity.class);
                intent.putExtra("tag","pwCheck");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Reads the phone number saved under "userphone"; if none is saved, the empty default
        // leaves the number label unchanged.
        setPhone(SharedpreferencesUtil.get("userphone", ""));
    }

    private void setPhone(String Phone){
        // Numbers of 6 characters or fewer are not shown at all. Indices 3 to 6 become '*' and the
        // rest are kept. For example, "12345678901" keeps "123" and "8901" and shows
        // "123****8901".
        if (!TextUtils.isEmpty(Phone) && Phone.length() > 6){
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < Phone.length(); i++){
                char number = Phone.charAt(i);
                if (i < 3 || i > 6){
                    builder.append(number);
                }else{
                    builder.append('*');
                }
            }
            this.number.setText("当前手机号码：" + builder.toString());
        }
    }

    /**
     * 接受到数据回调
     *
     * @param msg
     */
    @Override
    public void callBackUiThread(Message msg) {
        // Code 10 returns result code 1006 to the caller and closes the screen; the intent serves
        // only as result data and starts nothing. Code 11 shows the failure text carried in
        // msg.obj.
        switch (msg.what) {
            case 10:
                setResult(1006,new Intent(ChangePhoneActivity.this, PersonCenterActivity.class));
                finish();
                break;
            case 11:
                //失败
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }

}
