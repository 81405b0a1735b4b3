/*
 * First step of a password change: the user enters the current password, up to 20 characters, and
 * a counter shows how many remain. On "next", the input is compared with the value stored under
 * "password", either as its SHA-256 hex or as plain text. A match opens EnterNewPwActivity with
 * the entered text as "oldPw" and closes this screen. The watcher keeps the field within 20
 * characters and free of spaces.
 */
package com.mivoria.z1.mine.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.hutool.crypto.digest.DigestUtil;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

public class ModifyPwActivity extends BaseActivity {
    private TitleView mTitle;
    private EditText editText;
    private TextView number;
    /**
     * Maximum length; the counter shows this minus the current length.
     */
    private int numbers = 20;//最大限制字数
    /**
     * Last text accepted within the limit, restored whenever an edit pushes the length past 20.
     */
    private String textcontent = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        initData();
    }

    private void initView(){
        number = findViewById(R.id.number_modifypw);
        editText = findViewById(R.id.editText_modifypw);
        Intent intent = getIntent();
        // The field may be prefilled from the "content" extra, and the "next" label colour is set
        // to match whether that text is blank.
        editText.setText(intent.getStringExtra("content"));
        mTitle = findViewById(R.id.title_modifypw);
        mTitle.setHead(R.string.modify_password);
        mTitle.setHeadFuntionTxt(R.string.next);

        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            mTitle.setHeadFuntionTxtColor(false);
        } else {
            mTitle.setHeadFuntionTxtColor(true);
        }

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
                if(TextUtils.isEmpty(editText.getText().toString())){
                    ToastUtil.show("密码不能为空");
                }else{
                    // The password is saved as its digest; a plain one was saved by an older build.
                    String saved = SharedpreferencesUtil.get("password", "");
                    // Only a failed match reaches the length check. So a correct short password
                    // still proceeds, while a wrong one under 6 characters, such as "abc", shows
                    // password_error_6 instead of old_pw_wrong.
                    if (DigestUtil.sha256Hex(editText.getText().toString()).equals(saved)
                            || editText.getText().toString().equals(saved)) {
                        Intent intent = new Intent(new Intent(ModifyPwActivity.this, EnterNewPwActivity.class));
                        intent.putExtra("oldPw",editText.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    }else if (editText.getText().toString().length() < 6){
                        ToastUtil.show(R.string.password_error_6);
                    }
                    else {
                        ToastUtil.show(R.string.old_pw_wrong);
                    }
                }

            }
        });

        // Seeds the restore value with the prefilled text, so an over-long first edit reverts to
        // it.
        textcontent = editText.getText().toString();
    }
    private void initData(){
        numbers = 20;
        editText.addTextChangedListener(textWatcher);
        number.setVisibility(View.VISIBLE);
        // The counter starts at "20" and is first recomputed on the next text change.
        number.setText("20");
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing a 21st character shows the toast and restores the last 20-character text with
            // the cursor at its end. That setText fires this watcher again with 20 characters, so
            // the counter reads "0".
            int i = s.length();
            if (i > 20){
                ToastUtil.show("超过20字符");
            }

            if (i <= 20){
                // For example, 8 characters leave "12" on the counter.
                number.setText(""+(numbers-i));
                textcontent = s.toString();
            }else{
                editText.setText(textcontent);
                editText.setSelection(textcontent.length());
            }

            // Any non-empty text enables the "next" label colour; an empty field disables it.
            if (i != 0) {
                mTitle.setHeadFuntionTxtColor(true);
            } else {
                mTitle.setHeadFuntionTxtColor(false);
            }

            // Removes spaces the same way as on the new-password screen, keeping the cursor at the
            // edit start.
            if (s.toString().contains(" ")) {
                String[] pieces = s.toString().split(" ");
                String withoutSpaces = "";
                for (int i1 = 0; i1 < pieces.length; i1++) {
                    withoutSpaces += pieces[i1];
                }
                editText.setText(withoutSpaces);
                editText.setSelection(start);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 接受到数据回调
     *
     * @param msg
     */
    @Override
    public void callBackUiThread(Message msg) {
    }
}
