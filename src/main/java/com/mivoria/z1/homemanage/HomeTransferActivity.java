/*
 * Runs the screen that hands a place over to another phone number and proves the request with a
 * picture code and then an SMS code. Each visit fetches a picture code tied to a fresh random
 * string. The user types the target number, solves the picture code and asks for an SMS code,
 * which starts a one-second countdown on the button. Submitting posts the transfer with the SMS
 * code, the same random string and the chosen isDelShared flag. Network callbacks pass numbered
 * Messages to callBackUiThread, which updates the views.
 */
package com.mivoria.z1.homemanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.ModifyDeviceEntity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.HomeGroupEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.PhoneAreaActivity;
import com.mivoria.z1.login.register.RegisterActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.KeyboardUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VerificationUtils;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Takes two Intent extras: "isOwner" decides whether the owner-only row and the swipe delete item
 * appear, and "id" is sent as the houseId of the transfer.
 */
public class HomeTransferActivity extends BaseActivity implements SwipeItemClickListener {
    private LinearLayout phoneAreaLl;
    private TextView phoneArea;
    private TextView mGetCode;
    private RelativeLayout rl_isOwner;
    private ImageView renovateIv, renovateRefresh;
    private Button addBt;
    private EditText editText;
    private TitleView mTitle;
    private EditText editTextCode;
    private CheckBox selectUnnorReveal;
    private HomeGroupAdapter mAdapter;
    /**
     * Maximum phone length, used by the text watcher to compute the remaining count shown in
     * number.
     */
    private int numbers = 11;
    private TextView number;
    /**
     * Only the value 1 counts as owner; any other value hides rl_isOwner and leaves the swipe menu
     * without its delete item.
     */
    private int isOwner;
    /**
     * Last accepted phone text of at most 11 characters; the watcher restores it when input grows
     * past that limit.
     */
    private String textcontent = "";
    private EditText edit_code;//验证码
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused field visible above the soft keyboard without resizing the
        // layout.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_home_transfer);
        initView();
        initData();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every finger-down anywhere on the screen first asks KeyboardUtil to hide the keyboard,
        // then dispatches the touch as usual, so taps still reach their views.
        if(ev.getAction()== MotionEvent.ACTION_DOWN){
            KeyboardUtil.hideKeyboard(ev, getCurrentFocus(), this);
        }
        return super.dispatchTouchEvent(ev);
    }
    private void initView() {
        phoneAreaLl = (LinearLayout) findViewById(R.id.ll_phone_area);
        phoneArea = (TextView) findViewById(R.id.tv_phone_area);
        mGetCode = (TextView) findViewById(R.id.tv_getcode);
        Intent intent=getIntent();
        // The launching Intent must carry "isOwner" as an Integer extra; a missing extra fails
        // when it is unboxed to int.
        isOwner=(int)intent.getExtras().get("isOwner");
        rl_isOwner=(RelativeLayout)findViewById(R.id.rl_isOwner);
        renovateIv = (ImageView) findViewById(R.id.iv_renovate);
        renovateRefresh=(ImageView)findViewById(R.id.iv_renovate_refresh);
        addBt = (Button) findViewById(R.id.bt_share_add);
        number = (TextView) findViewById(R.id.number);
        editText = (EditText) findViewById(R.id.editText);
        mTitle = (TitleView) findViewById(R.id.title_home_group);
        editTextCode=(EditText)findViewById(R.id.editText_code);
        edit_code=(EditText)findViewById(R.id.edit_code);
        selectUnnorReveal=(CheckBox)findViewById(R.id.iv_select_unnor_reveal);
        mTitle.setHead("场所转让");
        mTitle.clearBackGroud();
        mTitle.setHeadColor(Color.BLACK);
        mTitle.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitle.setTitleListener(new OnTitleItemClickListener() {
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
        textcontent=editText.getText().toString();
        addBt.setOnClickListener(this);
        phoneAreaLl.setOnClickListener(this);
        // The submit button starts disabled and is only enabled by the text watcher once the phone
        // field holds at least one character.
        addBt.setEnabled(false);
        renovateRefresh.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        selectUnnorReveal.setOnClickListener(this);
        if(isOwner!=1){
            rl_isOwner.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_share_add: {
                // The number is checked against the selected area code first, and then compared
                // with the stored "userphone" so a place cannot be handed to the current account's
                // own number.
                if (VerificationUtils.checkPhoneNumber(editText.getText().toString().trim(),phoneArea.getText().toString())){
                    if(editText.getText().toString().trim().equals(SharedpreferencesUtil.get("userphone",""))){
                        ToastUtil.show("用户不能转移给同一个手机号");
                    }else {
                        shareHouse();
                    }


                }else{
                    ToastUtil.show(R.string.phone_error);
                }
                break;
            }
            case R.id.tv_getcode: {
                getCode();
                break;
            }
            case R.id.iv_renovate_refresh:{
                picValidateCode();
                break;
            }
            case R.id.ll_phone_area: {
                Intent intent = new Intent(this, PhoneAreaActivity.class);
                intent.putExtra("type", "shareHome");
                // Request code 286 is matched in onActivityResult, which copies the returned
                // "phoneArea" text into phoneArea.
                startActivityForResult(intent, 286);
                break;
            }
            // isDelShared follows the checkbox only after a tap, so until the box is first touched
            // the default "true" is sent whatever the box shows.
            case R.id.iv_select_unnor_reveal: {
                if (selectUnnorReveal.isChecked()) {
                    isDelShared = "true";
                } else {
                    isDelShared = "false";
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Set by picValidateCode each time a picture code is fetched; the SMS request and the transfer
     * both send it, so the server can match them to the picture the user solved.
     */
    private String randomString = "";
    private void getCode() {
        // The picture-code field must not be empty; if it is, only a toast is shown and no dialog
        // or request is started.
        final String  code= editTextCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)){
            ToastUtil.show("请输入图片验证码");
            return;
        }
        initLoadDialog();
        String phoneArea=this.phoneArea.getText().toString();
        HashMap<String,String> map=new HashMap<>();
        map.put("appId", DifferConstans.APPID_S);
        map.put("code",code);
        map.put("mobile", editText.getText().toString());
        map.put("randomStr",randomString);
        // Strips everything up to and including "+", so "+1" becomes "1"; without a "+" indexOf
        // gives -1 and the whole text is sent.
        map.put("telAreaCode", phoneArea.substring(phoneArea.indexOf("+")+1,phoneArea.length()));
        // Only flag 1 counts as success. Success sends message 3, which starts the countdown. A
        // non-1 flag or a network failure sends message 4 carrying the server or failure text.
        NetWorkUtil.instans().requestGetByAsy("sms/sendCode?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getCode", "UpdatePwActivity onSuccess()" + respone);
                ResponeEntity entity = JSON.parseObject(respone, ResponeEntity.class);
                if (1==entity.getFlag()) {
                    getHandler().sendEmptyMessage(3);
                } else {
                    Message aMsg=getHandler().obtainMessage(4);
                    aMsg.obj=entity.getMsg();
                    callBackUiThread(aMsg);
                }
            }

            @Override
            public void onFail(String message) {
                Message aMsg=getHandler().obtainMessage(4);
                aMsg.obj=message;
                callBackUiThread(aMsg);
            }
        });
    }
    /**
     * Sent as the isDelShared field of the transfer request; the checkbox switches it between
     * "true" and "false".
     */
    private String isDelShared = "true";
    //场所转让
    private void shareHouse(){
        String phoneArea=this.phoneArea.getText().toString();
        String toPhone=editText.getText().toString().trim();
        // The SMS code comes from edit_code, not from editTextCode, which holds the picture code.
        String code=edit_code.getText().toString().trim();
        if (TextUtils.isEmpty(toPhone)){
            ToastUtil.show(R.string.nickname_null);
            return;
        }
        if (TextUtils.isEmpty(code)){
            ToastUtil.show(R.string.code_null);
            return;
        }
        initLoadDialog();
        NetWorkUtil util=NetWorkUtil.instans();
        HashMap<String,String> map=new HashMap<>();
        map.put("telAreaCode", phoneArea.substring(phoneArea.indexOf("+")+1,phoneArea.length()));
        map.put("toPhone",toPhone);
        // Requires an "id" extra on the launching Intent; toString is called on it directly.
        map.put("houseId",getIntent().getExtras().get("id").toString());
        map.put("code",code);
        map.put("isDelShared",isDelShared);
        map.put("randomStr",randomString);
        // A flag of 1 sends message 27 with the parsed entity. Any other flag sends message 28
        // with the server text, and a network failure sends 28 with the failure text.
        util.requestPostByAsynewApi("house/transfer?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("shareHouse", "HomeGroupActivity onSuccess()" + respone);
                ModifyDeviceEntity entity = JSON.parseObject(respone, ModifyDeviceEntity.class);
                if (1==entity.getFlag()) {
                    Message aMsg=getHandler().obtainMessage(27);
                    aMsg.obj=entity;
                    callBackUiThread(aMsg);
                } else {
                    Message aMsg=getHandler().obtainMessage(28);
                    aMsg.obj=entity.getMsg();
                    callBackUiThread(aMsg);
                }
            }

            @Override
            public void onFail(String message) {
                Message aMsg=getHandler().obtainMessage(28);
                aMsg.obj=message;
                callBackUiThread(aMsg);
            }
        });
    }

    /**
     * The remaining-count label is filled in by the watcher but stays hidden.
     */
    private void initData() {
        numbers=11;
        editText.addTextChangedListener(textWatcher);
        number.setVisibility(View.GONE);
        number.setText("11");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the area picker also fetches a new picture code
        // and a new randomString.
        picValidateCode();
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Greys out and disables the button, shows the starting value of sec (60) and
            // schedules the first tick one second later.
            case 3: {
                if (mLoadingDialog!=null){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(R.string.notice_sms);
                mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                mGetCode.setEnabled(false);
                mGetCode.setText(getResources().getString(R.string.sec,sec));
                getHandler().sendEmptyMessageDelayed(7,1000);
                break;
            }
            case 4: {
                if (mLoadingDialog!=null){
                    mLoadingDialog.dismiss();
                }
                // A failed SMS request always loads a new picture code, because the old
                // randomString may no longer be accepted. The toast falls back to the sms_fail
                // string when no message was passed.
                picValidateCode();
                ToastUtil.show((String)msg.obj!=null?(String)msg.obj:getResources().getString(R.string.sms_fail));
                break;
            }
            // While sec is above 2, each tick lowers sec, schedules the next tick and shows sec;
            // for example at sec 3 it sets 2 and shows 2. The next tick sees 2, restores the
            // button and resets sec to 60 for the next request.
            case 7: {
                // SMS countdown tick
                if (sec>2){
                    sec--;
                    getHandler().sendEmptyMessageDelayed(7,1000);
                    mGetCode.setText(getResources().getString(R.string.sec,sec));
                }else{
                    mGetCode.setText(R.string.get_code);
                    mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    mGetCode.setEnabled(true);
                    sec=60;
                }
                break;
            }
            case 27:{
                // initLoadDialog always runs before the transfer request, so the dialog exists
                // here and only its showing state is checked.
                if (mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ModifyDeviceEntity entity=(ModifyDeviceEntity) msg.obj;
                ToastUtil.show("转移成功");
                // Tells EventBus subscribers with the text "关闭"; the activity itself finishes 2000
                // ms later through the handler.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;
            }
            case 28: {
                if (mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            }
        }
    }

    /**
     * Countdown state shared by messages 3 and 7; it is reset to 60 only when the countdown ends.
     */
    private int sec=60;
    /**
     * 监听手机号输入框来动态改变界面
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Input longer than 11 characters shows a toast, and the previous text is written back
            // with the cursor moved to the end. That setText runs this watcher again with the
            // shorter text, which then passes the length check.
            int length = s.length();
            if(length>11){
                ToastUtil.show("超过11字符");
            }
           if (length<=11){
               number.setText(""+(numbers - s.length()));
               textcontent=s.toString();
           }else {
               editText.setText(textcontent);
               editText.setSelection(textcontent.length());
           }
            // The button is enabled for any non-empty text; the format itself is only checked on
            // click by VerificationUtils.
            if (length != 0) {
                addBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                addBt.setEnabled(true);
            } else {
                addBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                addBt.setEnabled(false);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    // 创建菜单项
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Both sides of the delete item use the y70 dimension, so the item is a square.
            int width = getResources().getDimensionPixelSize(R.dimen.y70);

            int height = getResources().getDimensionPixelSize(R.dimen.y70);

            SwipeMenuItem deleteItem = new SwipeMenuItem(HomeTransferActivity.this)
                    .setBackground(R.color.z1_ff0120)
                    .setText(R.string.delete)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            // Non-owners get an empty right menu, so no delete action can be reached.
            if (isOwner==1){
                swipeRightMenu.addMenuItem(deleteItem);
            }
        }
    };
    // 菜单点击监听
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
            final int direction = menuBridge.getDirection(); // 左侧还是右侧菜单；
            final int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position；
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position；
            // -1: right-side menu
            if(direction == -1 && menuPosition == 0){
                // The entry whose login name equals the stored "userphone" is the current user,
                // and it cannot be deleted.
                if(memberList.getData().get(adapterPosition).getLoginName().equals(SharedpreferencesUtil.get("userphone",""))){
                    ToastUtil.show("不能删除自己的家庭");
                }else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(HomeTransferActivity.this, new Callback() {
                        @Override
                        public void callback(int type) {
                            // The dialog reports type 1 for the sure button; any other type closes
                            // it without sending a request.
                            if(type==1){
                                delSharerHouse(adapterPosition);
                            }
                        }
                    });
                    confirmDialog.setContent("删除后，该成员将失去该家的所有权限？");
                    confirmDialog.setCancleBtn(R.string.cancel);
                    confirmDialog.setSureBtn(R.string.sure);
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();

                }
            }
        }
    };

    /**
     * Holds the member list that the swipe listener and delSharerHouse index by adapter position.
     */
    private HomeGroupEntity memberList;


    @Override
    public void onItemClick(View view, int position) {

    }

    //删除共享成员
    private void delSharerHouse(int adapterPosition) {

        NetWorkUtil util=NetWorkUtil.instans();
        HashMap<String,String> map=new HashMap<>();
        // Both fields come from the same list entry, so adapterPosition must still point at the
        // row that was swiped.
        map.put("houseId",memberList.getData().get(adapterPosition).getId());
        map.put("partnerId",memberList.getData().get(adapterPosition).getUserId());
        util.requestPostByAsynewApi("house/delSharerHouse?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("delSharerHouse", "HomeGroupActivity onSuccess()" + respone);
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                // A flag of 1 is posted as message 121 with arg1 set to R.string.position. Any
                // other flag or a network failure is posted as 122 with the message text.
                if (1==entity.getFlag()) {
                    Message aMsg=getHandler().obtainMessage(121);
                    aMsg.obj=entity;
                    aMsg.arg1=R.string.position;
                    callBackUiThread(aMsg);
                } else {
                    Message aMsg=getHandler().obtainMessage(122);
                    aMsg.obj=entity.getMsg();
                    callBackUiThread(aMsg);
                }
            }

            @Override
            public void onFail(String message) {
                Message aMsg=getHandler().obtainMessage(122);
                aMsg.obj=message;
                callBackUiThread(aMsg);
            }
        });
    }
    private void initLoadDialog() {
        // The dialog is created once and reused; later calls only show it again.
        if (mLoadingDialog==null){
            mLoadingDialog=new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }
    //图片验证码
    private void picValidateCode() {
        // A new 8-character random string is made for each request and kept only when its picture
        // is shown, so the picture shown and the string later sent with the SMS and transfer
        // requests always come from the same fetch.
        final String newRandomString=RegisterActivity.getRandomString(8);
        NetWorkUtil util=NetWorkUtil.instans();
        HashMap<String,String> map=new HashMap<>();
        map.put("randomStr",newRandomString);
        // Uses the raw-response callback because the body is image bytes, not JSON; failures are
        // ignored and the old picture stays.
        util.requestGetByAsy("code?", map, new NetWorkUtil.ReqCallBackOta() {
            @Override
            public void onSuccess(Response respone) {
                ResponseBody body=respone.body();
                try {
                    byte[] bs=body.bytes();
                    // Decoding runs on the callback thread, and only setting the image is posted
                    // to the UI thread. A body that is not an image decodes to null, which clears
                    // the picture.
                    final Bitmap bitmap= BitmapFactory.decodeByteArray(bs,0,bs.length);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            randomString=newRandomString;
                            renovateIv.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data        返回时接收数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 286:
                // Each case copies its extra only when the returned Intent exists and holds that
                // key, so backing out of the picker leaves the field as it was.
                if (data != null && data.getExtras().get("phoneArea") != null) {
                    phoneArea.setText(data.getExtras().get("phoneArea").toString());
                }
                break;
            case 281:
                if (data != null && data.getExtras().get("phoneNumber") != null) {
                    editText.setText(data.getExtras().get("phoneNumber").toString());
                }
                break;
        }
    }
}
