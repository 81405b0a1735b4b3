/*
 * Lets the user edit a device position name of at most 20 characters, either typed or filled from
 * eight preset buttons, with a live counter of remaining characters. The starting name and ziId
 * come from the launch extras. initView binds the views and the title bar, then initData attaches
 * the text watcher, so prefilling the field does not pass through the watcher. A handler message
 * with code 25 shows the server message and, one second later, returns the edited name to the
 * caller with result code 1002. Code 26 shows a plain error string.
 */
package com.mivoria.z1.mine.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.ModifyDeviceEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.StateButton;
import com.mivoria.z1.view.TitleView;

public class DevicePositionActivity extends BaseActivity {
    private StateButton homeSb,hostSb,bedSb,kitchenSb,companySb,workSb,meetingSb,teaSb;
    private TextView number;
    private EditText editText;
    private TitleView mTitle;
    /**
     * Maximum length and base of the counter: the remaining count is numbers minus the current
     * length, so 7 typed characters show 13.
     */
    private int numbers = 20;
    /**
     * Last text accepted at or under the limit. The watcher writes it back into the field when an
     * edit pushes the length over 20, so it must always hold a value within the limit.
     */
    private String textcontent = "";
    private String name;
    private String ziId;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2){
            // Edits over the limit are undone rather than truncated. Typing a 21st character shows
            // the toast, sets the field back to textcontent and moves the caret to its end. That
            // setText fires this method again with length 20, which sets the counter to 0 and
            // leaves textcontent unchanged.
            int length = charSequence.length();
            if (length > 20){
                ToastUtil.show("超过20字符");
            }
            if(length <= 20){
                number.setText(numbers - length + "");
                textcontent = charSequence.toString();
            }else {
                editText.setText(textcontent);
                editText.setSelection(textcontent.length());
            }
            // The save action in the title bar is coloured active whenever the field is non-empty.
            // Unlike the check in initView this counts spaces, so a field of only spaces shows it
            // active here.
            if(length != 0){
                mTitle.setHeadFuntionTxtColor(true);
            }else {
                mTitle.setHeadFuntionTxtColor(false);
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_position);
        initView();
        initData();
    }

    private void initView() {
        // Extras may be absent, in which case name and ziId stay null.
        if (getIntent().getExtras() != null) {
            name = (String) getIntent().getExtras().get("name");
            ziId = (String) getIntent().getExtras().get("ziId");
        }

        number = (TextView) findViewById(R.id.number);
        editText = (EditText) findViewById(R.id.editText);
        homeSb = (StateButton) findViewById(R.id.sb_home);
        hostSb = (StateButton) findViewById(R.id.sb_host);
        bedSb = (StateButton) findViewById(R.id.sb_bedroom);
        kitchenSb = (StateButton) findViewById(R.id.sb_kitchen);
        companySb = (StateButton) findViewById(R.id.sb_company);
        workSb = (StateButton)findViewById(R.id.sb_work);
        meetingSb = (StateButton) findViewById(R.id.sb_meeting);
        teaSb = (StateButton)findViewById(R.id.sb_tea);
        // Prefill happens before initData adds the watcher, so neither the counter nor textcontent
        // reacts here; textcontent is seeded explicitly further down.
        editText.setText(getIntent().getStringExtra("name"));

        mTitle = (TitleView)findViewById(R.id.title_device_position);
        mTitle.setHead(R.string.device_position);
        mTitle.setHeadFuntionTxt(R.string.save);
        // Initial state of the save action: inactive for an empty or whitespace-only prefill.
        if(TextUtils.isEmpty(editText.getText().toString().trim())){
            mTitle.setHeadFuntionTxtColor(false);
        }else {
            mTitle.setHeadFuntionTxtColor(true);
        }
        mTitle.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onFunction() {
                saveUserInfo();
            }
            @Override
            public void onFunctionText() {
            }
        });
        // Seeds the rollback value with the prefilled name, so the first edit over the limit
        // restores that name instead of an empty string.
        textcontent = editText.getText().toString();
        // Each preset button routes to onClick below, which replaces the whole field with a
        // localized room label. That replacement passes through the text watcher, so the counter
        // and the save colour update, and a label longer than 20 characters would be rolled back.
        homeSb.setOnClickListener(this);
        hostSb.setOnClickListener(this);
        bedSb.setOnClickListener(this);
        kitchenSb.setOnClickListener(this);
        companySb.setOnClickListener(this);
        meetingSb.setOnClickListener(this);
        teaSb.setOnClickListener(this);
        workSb.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sb_home:
                editText.setText(R.string.my_home);
                break;
            case R.id.sb_host:
            editText.setText(R.string.host_room);
            break;
            case R.id.sb_bedroom:
            editText.setText(R.string.bedroom);
            break;
            case R.id.sb_kitchen:
            editText.setText(R.string.kitchen);
            break;
            case R.id.sb_company:
            editText.setText(R.string.company);
            break;
            case R.id.sb_meeting:
            editText.setText(R.string.meeting_home);
            break;
            case R.id.sb_tea:
            editText.setText(R.string.tea_home);
            break;
            case R.id.sb_work:
            editText.setText(R.string.work_home);
            break;
            default:break;
        }
    }

    private void initData() {
        // Runs after initView, so the watcher is attached only once the field and the title bar
        // exist. The counter is set here from the length of the prefilled name.
        numbers = 20;
        editText.addTextChangedListener(textWatcher);
        number.setVisibility(View.VISIBLE);
        number.setText(numbers - editText.getText().length() + "");
    }

    @Override
    public void callBackUiThread(Message msg) {
        //根据信息码处理数据
        switch (msg.what) {
            // Code 25 carries a ModifyDeviceEntity. Its message is shown, and the delayed runnable
            // gives the toast a second before the screen closes.
            case 25:
                ModifyDeviceEntity entity = (ModifyDeviceEntity) msg.obj;
                ToastUtil.show(entity.getMsg());

                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(DevicePositionActivity.this, DeviceDetailActivity.class);
                        // The result carries the name currently in the field under the key
                        // data, with result code 1002, for the calling screen's result handler.
                        intent.putExtra("data",editText.getText().toString());
                        setResult(1002,intent);//data返回一个字符串
                        finish();
                    }
                },1000);


                break;
            // Code 26 carries the error text directly as a String and the screen stays open; any
            // other code is ignored.
            case 26:
                ToastUtil.show((String) msg.obj);

                break;
        }
    }

    private void saveUserInfo() {
    }
}
