/*
 * Runs one step of curtain setup: it reads the device details passed in the launching intent,
 * plays a voice prompt, and lets the user test open, close and stop buttons. Each button tap
 * vibrates the phone and then passes the matching code to studyAndControllBlind. Saving either
 * registers a new child device (first-time setup) or calls addBlindEntity. Results come back as
 * numbered messages in callBackUiThread, which shows text, opens the device control screen, or
 * finishes. EventBus events can also close the screen.
 */
package com.mivoria.z1.new433.curtain;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.CloseActivityEntity;
import com.mivoria.z1.database.entity.entitya2.BlindTestEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

public class CurtainsStepTwoActivity extends BaseActivity {

    /**
     * These labels sit under each test button and are retitled only when largeClass is "1".
     */
    private TextView closeTv,opneTv,stopTv,tv_guide1;
    private RelativeLayout closeRl,opneRl,stopRl;
    private TitleView mTitleView;
    private CheckBox selectUnnorReveal;
    private Button sureBtn;//保存
    private ImageView mLearnHelp;//帮助监听
    private LoadingDialog mLoadingDialog;
    /**
     * Created only when the "voice" preference is set, so it may stay null; it is released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer01;
    private String ziId;
    /**
     * These codes come unchanged from the launching intent and are used by the three test buttons.
     */
    private String openCode,closeCode,stopCode,codePid,addressId;
    private String largeClass,deviceAddress;
    /**
     * Set from the "isFirst" extra during initView; it chooses which save path the confirm button
     * takes.
     */
    private boolean isFirst;

    /**
     * Creates the dialog at most once and shows the same instance again on later calls; cases 165
     * and 166 of callBackUiThread dismiss it.
     */
    private void initLoadDialog(){
        if(mLoadingDialog == null){
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_curtains_learn);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the voice preference was off and no player was ever
        // created.
        if(mediaPlayer01 != null){
            mediaPlayer01.release();
        }
    }

    /**
     * Any EventBusEntity, whatever its text, is only logged and then handled as message 1008,
     * which finishes this activity.
     */
    public void onEventMainThread(EventBusEntity event) {
        String nettyEntity = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", nettyEntity);
        Message message = new Message();
        message.what = 1008;
        callBackUiThread(message);
    }

    public void onEventMainThread(CloseActivityEntity event) {
        String nettyEntity = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", nettyEntity);
        // Only a message equal to this class's simple name closes the screen; other
        // CloseActivityEntity texts are logged and ignored.
        if (nettyEntity.equals("CurtainsStepTwoActivity")) {
            finish();
        }
    }


    /**
     * Read by an Integer cast and unboxed, so the "pid" extra must be present as an Integer or
     * initView throws.
     */
    private int pid;


    private void initView() {
        // The extras largeClass, deviceAddress and isFirst must be present, because toString is
        // called on each value; any value type works after that.
        largeClass = getIntent().getExtras().get("largeClass").toString();
        deviceAddress = getIntent().getExtras().get("deviceAddress").toString();
        String largeClass1 = getIntent().getExtras().get("isFirst").toString();
        // For example, an extra of "1" or Integer 1 both become "1" and give true; "0" or any
        // other value gives false.
        if (largeClass1.equals("1")) {
            isFirst = true;
        }else{
            isFirst = false;
        }
        ziId = (String) getIntent().getExtras().get("ziId");
        openCode = (String) getIntent().getExtras().get("openCode");
        closeCode = (String) getIntent().getExtras().get("closeCode");
        stopCode = (String) getIntent().getExtras().get("stopCode");
        pid = (Integer) getIntent().getExtras().get("pid");
        addressId = (String) getIntent().getExtras().get("addressId");
        codePid = (String) getIntent().getExtras().get("codePid");
        tv_guide1 = (TextView) findViewById(R.id.tv_guide1);
        selectUnnorReveal = (CheckBox) findViewById(R.id.iv_select_unnor_reveal);
        closeRl = (RelativeLayout) this.findViewById(R.id.tv_close_curtains);
        opneRl = (RelativeLayout) this.findViewById(R.id.tv_open_curtains);
        stopRl = (RelativeLayout) this.findViewById(R.id.tv_stop_curtains);
        closeTv = (TextView) this.findViewById(R.id.tv_close_curtains_below);
        opneTv = (TextView) this.findViewById(R.id.tv_open_curtains_below);
        stopTv = (TextView) this.findViewById(R.id.tv_stop_curtains_below);
        mLearnHelp = (ImageView) this.findViewById(R.id.iv_learn_help);
        sureBtn = (Button) this.findViewById(R.id.bt_sure_config);
        mTitleView = (TitleView) this.findViewById(R.id.title_sure_light);

        // When largeClass is "1", the screen-curtain title, guide text, labels and recording_66
        // are used; otherwise only the title changes, the layout's own texts remain, and
        // recording_36 plays.
        if (largeClass.equals("1")) {
            mTitleView.setHead(R.string.add_smart_c_screen);
            tv_guide1.setText(R.string.try_button_c);
            opneTv.setText(R.string.Open_Screen_curtain);
            closeTv.setText(R.string.Close_screen_curtain);
            stopTv.setText(R.string.Stop_the_curtain);
            if (SharedpreferencesUtil.get("voice")) {
                mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_66);
                mediaPlayer01.start();
            }
        } else {
            mTitleView.setHead(R.string.add_smart_c);
            if (SharedpreferencesUtil.get("voice")) {
                mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_36);
                mediaPlayer01.start();
            }
        }

        // Back finishes the screen; the two function callbacks do nothing.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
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
        // Sends the open code once as the screen is built, before the user taps anything.
        studyAndControllBlind(openCode);
    }


    private void initListener() {
        // The activity itself handles every click and routes it by view id in onClick; the
        // checkbox has no matching case there.
        sureBtn.setOnClickListener(this);
        closeRl.setOnClickListener(this);
        opneRl.setOnClickListener(this);
        stopRl.setOnClickListener(this);
        mLearnHelp.setOnClickListener(this);
        selectUnnorReveal.setOnClickListener(this);
    }

    private void studyAndControllBlind(String code) {
        CurtainRequests.test(this, ziId, code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_learn_help:
                Intent intent = new Intent(this, CurtainFailActivity.class);
                intent.putExtra("addressId", addressId);
                intent.putExtra("ziId", ziId);
                // The raw "isFirst" extra is passed on as a string from this activity's own
                // intent, not as the parsed boolean.
                intent.putExtra("isFirst", getIntent().getExtras().get("isFirst").toString());
                intent.putExtra("addressId", addressId);
                intent.putExtra("deviceAddress", deviceAddress);
                intent.putExtra("largeClass", largeClass);
                startActivity(intent);
                break;
            case R.id.bt_sure_config:
                // First-time setup adds a child device with fixed type "009" and a fixed brand
                // string; otherwise addBlindEntity runs directly.
                if (isFirst) {
                    String type = "009";
                    String brand = "未知品牌";
                    addChildDevice(ziId, type, brand);
                } else {
                    addBlindEntity();
                }
                break;
            case R.id.tv_open_curtains:
                // Each test tap vibrates before sending its code, so the user gets feedback even
                // if the device does not respond.
                setShake();
                studyAndControllBlind(openCode);
                break;
            case R.id.tv_close_curtains:
                setShake();
                studyAndControllBlind(closeCode);
                break;
            case R.id.tv_stop_curtains:
                setShake();
                studyAndControllBlind(stopCode);
                break;
        }
    }

    private void addChildDevice(String ziID, String type, String brand) {
        initLoadDialog();
        CurtainRequests.add(this, ziID, type, largeClass, addressId, brand, openCode, closeCode, stopCode);
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Message 21 continues with addBlindEntity, the same call a non-first save makes; cases
        // 22, 80, 168 and 166 expect msg.obj to be a String.
        switch (msg.what) {
            case 21:
                addBlindEntity();
                break;
            case 22:
            case 80:
            case 168:
                ToastUtil.show((String) msg.obj);
                break;
            // On message 165, msg.obj must be a BlindTestEntity. The codes passed to the control
            // screen come from that response, not from this screen's extras.
            case 165:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                BlindTestEntity mBlindTestEntity = (BlindTestEntity) msg.obj;
                // This event reaches every EventBusEntity subscriber; any subscriber that finishes
                // on it, as this class's own handler does, closes.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent;
                // Chooses the room-based control screen when AppIdUtil.isBaseZhiKong returns true.
                if (AppIdUtil.isBaseZhiKong()) {
                    intent = new Intent(CurtainsStepTwoActivity.this, DeviceControlByRoomActivity.class);
                } else {
                    intent = new Intent(CurtainsStepTwoActivity.this, DeviceControlActivity.class);
                }
                intent.putExtra("ziId", ziId);
                intent.putExtra("addressId", addressId);
                intent.putExtra("deviceAddress", deviceAddress);
                intent.putExtra("id", mBlindTestEntity.getObj().getId());
                intent.putExtra("addressName", mBlindTestEntity.getObj().getAddressName());
                intent.putExtra("voiceFlag", mBlindTestEntity.getObj().getVoiceFlag());
                intent.putExtra("openCode", mBlindTestEntity.getObj().getOpenCode());
                intent.putExtra("stopCode",  mBlindTestEntity.getObj().getStopCode());
                intent.putExtra("closeCode", mBlindTestEntity.getObj().getCloseCode());
                // largeClass is passed on as blindType, and relatedStatus is always "-1" from this
                // screen.
                intent.putExtra("blindType", largeClass);
                intent.putExtra("relatedStatus","-1");
                startActivity(intent);
                // Finishing after the start means back from the control screen does not return
                // here.
                finish();
                break;
            case 166:
                // The screen stays open after this failure text, so the user can save again.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 1008:
                finish();
                break;
        }
    }


    private void addBlindEntity() {
        addChildDevice(ziId, "009", "未知品牌");
    }


    /**
     * 设置手机震动
     */
    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // The pattern means no delay, then 100 ms of vibration; a repeat index of -1 plays it
        // once.
        long[] pattern = {0, 100};
        vibrator.vibrate(pattern, -1);
    }
}
