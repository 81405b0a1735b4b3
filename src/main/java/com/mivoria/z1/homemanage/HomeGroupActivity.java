/*
 * Screen where a house owner views and manages the people a house is shared with, and shares it
 * with a new phone number. On resume it loads the member list and a fresh image captcha. Network
 * replies come back as numbered Messages to callBackUiThread, which redraws the list or shows the
 * result. Sharing sends the phone, area code, typed captcha and the same randomString used to
 * fetch the captcha image, so picValidateCode must have run first. Deleting a member through the
 * swipe menu reloads the list when the server reports success.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.ModifyDeviceEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.HomeGroupEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.PhoneAreaActivity;
import com.mivoria.z1.login.register.RegisterActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.mydevice.PhoneAdressActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.KeyboardUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.PermissionUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VerificationUtils;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requires the launching Intent to carry an "id" extra (the house id, read again for every
 * request) and an int "isOwner" extra; either missing makes the extras lookups fail.
 */
public class HomeGroupActivity extends BaseActivity implements SwipeItemClickListener {
    private TitleView mTitle;
    private EditText editText;
    private EditText editTextCode;
    private LinearLayout phoneAreaLl;
    private LoadingDialog mLoadingDialog;
    private TextView phoneArea;
    /**
     * Equals 1 for the house owner. Any other value hides the share form and leaves the swipe menu
     * without a delete button.
     */
    private int isOwner;
    private RelativeLayout rl_isOwner;
    private ImageView renovateIv;
    private ImageView renovateRefresh;   // 刷新验证码
    private Button addBt;
    /**
     * Maximum phone length that the remaining-character counter counts down from.
     */
    private int numbers = 11;
    private Button addPhoneBt;
    private TextView number;
    private SwipeMenuRecyclerView myShareListView;
    private HomeGroupAdapter mAdapter;
    private HomeGroupEntity.DataBean mObjEntity;
    /**
     * Last member list received. Swipe menu positions index into its data, so it must match what
     * the adapter shows.
     */
    private HomeGroupEntity memberList;
    /**
     * Last accepted phone text of at most 11 characters. It is restored when an edit would make
     * the text longer.
     */
    private String textcontent = "";
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Works on the whole new text, not just the inserted part, so a paste is limited as
            // well.
            int length = s.length();
            // Example: a 12th digit gives length 12, so the toast shows and the text is put back
            // to the previous 11 characters.
            if (length > 11) {
                ToastUtil.show("超过11字符");
            }
            // For an accepted length the counter shows 11 minus length, for example 7 after 4
            // digits, and the text is saved as the fallback.
            if (length <= 11) {
                HomeGroupActivity.this.number.setText(numbers - length + "");
                textcontent = s.toString();
            } else {
                // Setting the old text fires this listener again with length at most 11, which
                // updates the counter. The caret is then moved to the end, because setText would
                // otherwise put it at the start.
                HomeGroupActivity.this.editText.setText(textcontent);
                HomeGroupActivity.this.editText.setSelection(textcontent.length());
            }
            // The add button is enabled only while the field holds text, so an empty number can't
            // start a share.
            if (length != 0) {
                addBt.setBackgroundDrawable(getResources().getDrawable
                        (R.drawable.btn_round_398dee));
                addBt.setEnabled(true);
            } else {
                addBt.setBackgroundDrawable(getResources().getDrawable
                        (R.drawable.btn_round_9cc6f6));
                addBt.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused input visible above the keyboard without resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_home_group);
        // initView must run first, because initData uses the editText and number views that it
        // looks up.
        initView();
        initData();
    }

    /**
     * 触屏，键盘隐藏
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down hides the keyboard. The event is still passed on, so the touched view
        // gets its click as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtil.hideKeyboard(ev, getCurrentFocus(), this);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        phoneAreaLl = (LinearLayout) findViewById(R.id.ll_phone_area);
        phoneArea = (TextView) findViewById(R.id.tv_phone_area);
        // A missing or non-integer "isOwner" extra throws here, during setup.
        isOwner = (int) getIntent().getExtras().get("isOwner");
        rl_isOwner = (RelativeLayout) findViewById(R.id.rl_isOwner);
        renovateIv = (ImageView) findViewById(R.id.iv_renovate);
        renovateRefresh = ((ImageView) findViewById(R.id.iv_renovate_refresh));
        myShareListView = (SwipeMenuRecyclerView) findViewById(R.id.my_share_list);
        addBt = (Button) findViewById(R.id.bt_share_add);
        addPhoneBt = (Button) findViewById(R.id.bt_share_add_phone);
        number = (TextView) findViewById(R.id.number);
        editText = (EditText) findViewById(R.id.editText);
        mTitle = (TitleView) findViewById(R.id.title_home_group);
        editTextCode = (EditText) findViewById(R.id.editText_code);
        mTitle.setHead(R.string.home_group);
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
        // Seeds the fallback text before any edit, so the first over-long edit has something to
        // restore.
        textcontent = editText.getText().toString(); // 记录前个字符
        addBt.setOnClickListener(this);
        phoneAreaLl.setOnClickListener(this);
        // Starts disabled until the text watcher sees a non-empty phone.
        addBt.setEnabled(false);
        addPhoneBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The contact picker opens only once contacts permission is granted. If it is
                // refused, a dialog points the user to system settings.
                SoulPermission.getInstance().checkAndRequestPermissions(
                        Permissions.build("android.permission.READ_CONTACTS"), new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        Intent intent = new Intent(HomeGroupActivity.this, PhoneAdressActivity.class);
                        intent.putExtra("id", getIntent().getExtras().get("id").toString());
                        intent.putExtra("tag", "2");
                        // Request code 281 is matched in onActivityResult, which puts the picked
                        // number into the phone field.
                        startActivityForResult(intent, 281);
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        PermissionUtil.INSTANCE.showOpenPermissionDialog(HomeGroupActivity.this, "您未允许获取联系人权限，您可在系统“设置”-“权限”中开启", "");
                    }
                });
            }
        });
        renovateRefresh.setOnClickListener(this);
        // Non-owners never see the share form, so shareHouse can't be reached from it.
        if (isOwner != 1) {//非房主不让其看到
            rl_isOwner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The add button and the area row are given this activity as their click listener in
        // initView, so their clicks arrive here.
        switch (v.getId()) {
            case R.id.iv_renovate_refresh:
                picValidateCode();
                break;

            case R.id.bt_share_add:
                // Checks the trimmed number against the selected area code, then refuses the
                // user's own number as stored under "userphone". Only a valid number belonging to
                // someone else is shared.
                if (VerificationUtils.checkPhoneNumber(editText.getText().toString().trim(), phoneArea.getText().toString())) {
                    if (editText.getText().toString().trim().equals(SharedpreferencesUtil.get("userphone", ""))) {
                        ToastUtil.show(R.string.phone_to_myself);
                    } else {
                        shareHouse();
                    }
                } else {
                    ToastUtil.show(R.string.phone_error);
                }
                break;
            case R.id.ll_phone_area:
                Intent intent = new Intent(this, PhoneAreaActivity.class);
                intent.putExtra("type", "shareHome");
                // Request code 286 brings back the chosen area, shown in phoneArea.
                startActivityForResult(intent, 286);
                break;
        }
    }

    /**
     * 房主查看
     */
    private void queryHouseMember() {
        NetWorkUtil networkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        // Message 40 carries the parsed list, and message 41 carries the server or network error
        // text.
        params.put("houseId", getIntent().getExtras().get("id").toString());
        String urlPath = "house/queryHouseMember?";
        networkUtil.requestPostByAsynewApi(urlPath, params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                HomeGroupEntity entity = JSON.parseObject(respone, HomeGroupEntity.class);
                LogUtils.INSTANCE.i("queryHouseMember", "HomeGroupActivity onSuccess()" + respone);
                // A flag of 1 is taken as success. Any other flag sends the server's message
                // instead of the entity.
                if (1 == entity.getFlag()) {
                    Message msg = getHandler().obtainMessage(40);
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = getHandler().obtainMessage(41);
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(41);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 房主分享
     */
    private void shareHouse() {
        // The area text is expected to look like "+86". The part after "+" becomes telAreaCode.
        String phone_area = phoneArea.getText().toString();
        String phone = editText.getText().toString().trim();
        String code = editTextCode.getText().toString().trim();
        // The same empty checks are repeated here, so this method refuses an empty phone or
        // captcha even if it is called from somewhere else.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.nickname_null);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(R.string.code_null);
            return;
        }
        // The loading dialog is shown before the request. Handlers for 27 and 28 dismiss it, and
        // they depend on it having been created here.
        initLoadDialog();
        NetWorkUtil networkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<String, String>();
        // indexOf gives the position of "+". For "+86" that is 0, so substring(1) yields "86".
        // With no "+", indexOf is -1, and the whole text is sent.
        params.put("telAreaCode", phone_area.substring(phone_area.indexOf("+") + 1, phone_area.length()));
        params.put("toPhone", phone);
        params.put("houseId", getIntent().getExtras().get("id").toString());
        params.put("code", code);
        // Must be the same randomString that fetched the visible captcha image. Refreshing the
        // image replaces it, so the typed code has to match the newest image.
        params.put("randomStr", randomString);
        String urlPath = "house/shareHouse?";
        networkUtil.requestPostByAsynewApi(urlPath, params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("shareHouse", "HomeGroupActivity onSuccess()" + respone);
                ModifyDeviceEntity entity = JSON.parseObject(respone, ModifyDeviceEntity.class);
                // Success goes to 27, which shows the message and reloads the members. Failure
                // goes to 28, which shows only the text.
                if (1 == entity.getFlag()) {
                    Message msg = getHandler().obtainMessage(27);
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = getHandler().obtainMessage(28);
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(28);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void initData() {
        // The counter view is hidden, but the watcher still sets its text on every edit.
        numbers = 11;
        editText.addTextChangedListener(textWatcher);
        number.setVisibility(View.GONE);
        number.setText(11 + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the contact or area pickers, so the
        // list and captcha are always fresh and the captcha key is replaced.
        queryHouseMember();
        picValidateCode();
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Message codes are shared with the request methods: 40 is the member list, 27 and 28 are
        // the share result, and 121 is a deleted member.
        switch (msg.what) {
            // Reloads the list after a delete succeeds.
            case 121:
                queryHouseMember();
                break;
            // The list only changes when the data has entries. Null data hides it, and an empty
            // but non-null list leaves the view as it was.
            case 40:
                memberList = new HomeGroupEntity();
                memberList = (HomeGroupEntity) msg.obj;
                // A new adapter and layout manager are set on each load, so the rows always come
                // from the newest memberList.
                if (memberList != null && memberList.getData() != null) {
                    if (memberList.getData().size() != 0) {
                        mAdapter = new HomeGroupAdapter(memberList.getData(), this);
                        RecyclerViewNoBugLinearLayoutManager recyclerViewNoBugLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
                        recyclerViewNoBugLinearLayoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);
                        myShareListView.setVisibility(View.VISIBLE);
                        myShareListView.setHasFixedSize(true);
                        myShareListView.setLayoutManager(recyclerViewNoBugLinearLayoutManager);
                        myShareListView.setSwipeMenuCreator(swipeMenuCreator);
                        myShareListView.setSwipeMenuItemClickListener(mMenuItemClickListener);
                        myShareListView.setAdapter(mAdapter);
                        myShareListView.setSwipeItemClickListener(this);
                    }
                } else {
                    myShareListView.setVisibility(View.GONE);
                }
                break;
            case 27:
                // isShowing is called without a null check, so this depends on shareHouse having
                // created the dialog already.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ModifyDeviceEntity entty = (ModifyDeviceEntity) msg.obj;
                ToastUtil.show(entty.getMsg());
                // A successful share reloads the members so the new person appears in the list.
                queryHouseMember();
                break;
            case 28:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 41:
            case 122:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }



    /**
     * Row taps are ignored. Only the swipe menu acts on a row.
     */
    @Override
    public void onItemClick(View itemView, int position) {

    }

    /**
     * Every row gets the same menu: one square red delete item, y70 on each side. It is added to
     * the right menu only for the owner, so other users get no swipe action.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.y70);
            int height = getResources().getDimensionPixelSize(R.dimen.y70);
            SwipeMenuItem deleteItem = new SwipeMenuItem(HomeGroupActivity.this)
                    .setBackground(R.color.z1_ff0120)
                    .setText(R.string.delete)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);//删除按钮
            if (isOwner == 1) {
                swipeRightMenu.addMenuItem(deleteItem);
            }
        }
    };
    /**
     * RecyclerView 菜单Item监听器。
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu is closed first, so it doesn't stay open behind the confirm dialog.
            menuBridge.closeMenu();
            final int direction = menuBridge.getDirection();
            final int adapterPosition = menuBridge.getAdapterPosition();
            int menuPosition = menuBridge.getPosition();
            // Only the right menu holds an item, so right direction with menu position 0 means
            // delete.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                if (menuPosition == 0) {//按钮的顺序0开始
                    // adapterPosition indexes memberList's data, which is the list the adapter was
                    // built from.
                    HomeGroupEntity.DataBean member = memberList.getData().get(adapterPosition);
                    // The member's login name is compared with the stored "userphone", so the
                    // current user can't remove themselves.
                    if (member.getLoginName().equals(SharedpreferencesUtil.get("userphone", ""))) {
                        ToastUtil.show("不能删除自己的家庭");
                    } else {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(HomeGroupActivity.this, new Callback() {
                            @Override
                            public void callback(int position) {
                                // The dialog callback passes 1 for the confirm button. Any other
                                // value leaves the member in place.
                                if (position == 1) {
                                    delSharerHouse(adapterPosition);
                                }
                            }
                        });
                        confirmDialog.setContent("删除后，该成员将失去该家的所有权限？");// 提示内容
                        confirmDialog.setCancleBtn(R.string.cancel);
                        confirmDialog.setSureBtn(R.string.sure);
                        // Not cancelable, so the user has to choose one of the two buttons.
                        confirmDialog.setCancelable(false);
                        confirmDialog.show();
                    }
                }
            }
        }
    };

    /**
     * partnerId is the userId at the swiped position. Success posts 121 to reload the list.
     * Failure and network errors post 122 with the message text.
     */
    private void delSharerHouse(int adapterPosition) {
        NetWorkUtil networkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("houseId", getIntent().getExtras().get("id").toString());
        params.put("partnerId", memberList.getData().get(adapterPosition).getUserId());
        String urlPath = "house/delSharerHouse?";
        networkUtil.requestPostByAsynewApi(urlPath, params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("delSharerHouse", "HomeGroupActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = getHandler().obtainMessage(121);
                    msg.obj = entty;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {
                    Message msg = getHandler().obtainMessage(122);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(122);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 加载动画框
     */
    private void initLoadDialog() {
        // The dialog is created once and reused for later shares.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * Key that ties a captcha image to the code the user types. It is empty until the first
     * picValidateCode call.
     */
    private String randomString = "";

    /**
     * 获取验证码
     */
    private void picValidateCode() {
        // A new 8-character key is made on each call, so earlier typed codes no longer match.
        randomString = RegisterActivity.getRandomString(8);
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("randomStr", randomString);
        String urlPath = "code?";
        // The reply body is raw image bytes rather than JSON, so this uses the callback that
        // receives the whole Response.
        util.requestGetByAsy(urlPath, params, new NetWorkUtil.ReqCallBackOta() {
            @Override
            public void onSuccess(Response respone) {
                ResponseBody body = respone.body();
                try {
                    byte[] bytes = body.bytes();//需要的图片数据
                    // If the bytes don't decode, bitmap is null, and the image view is cleared
                    // rather than left showing the old image.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                            bytes.length);
                    // The ImageView is changed only on the UI thread, because this callback may
                    // run on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renovateIv.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    clearCaptchaImage();
                }
            }

            // When fetching fails, the last image is cleared, because randomString has already
            // changed.
            @Override
            public void onFail(String message) {
                clearCaptchaImage();
            }
        });
    }

    private void clearCaptchaImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renovateIv.setImageBitmap(null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes come from the contacts picker (281) and the area picker (286). A cancelled
        // picker returns null data, which is ignored.
        switch (requestCode) {
            case 281:
                // Putting text in the field fires the watcher, so the 11-character limit and the
                // button state apply to picked numbers too.
                if (data != null && data.getExtras().get("phoneNumber") != null) {
                    editText.setText(data.getExtras().get("phoneNumber").toString());
                }
                break;
            case 286:
                // Changes only the displayed area. shareHouse reads it again from this view when
                // sending.
                if (data != null && data.getExtras().get("phoneArea") != null) {
                    phoneArea.setText(data.getExtras().get("phoneArea").toString());
                }
                break;
        }
    }


}
