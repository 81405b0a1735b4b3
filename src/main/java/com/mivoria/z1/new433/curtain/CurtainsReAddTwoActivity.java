/*
 * Drives the second and last step of adding a curtain: it shows open, close and stop buttons for
 * codes that arrive in the launch Intent, then confirms the device. The launch extras fill the
 * fields in initView, and the clicks in onClick then use those fields. The server outcomes come
 * back through callBackUiThread as message codes. On code 165 the page opens the device control
 * screen, passing the returned codes together with the launch Intent's
 * openCode1/closeCode1/stopCode1 extras, and then closes itself. EventBus events can also close
 * the page.
 */
package com.mivoria.z1.new433.curtain;

import android.content.Context;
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

/**
 * 窗帘新增第几步
 */

public class CurtainsReAddTwoActivity extends BaseActivity{

    private ImageView mLearnHelp;
    private CheckBox selectUnnorReveal;
    private Button sureBtn;
    private TitleView mTitleView;
    private String ziId, addressId;
    private LoadingDialog mLoadingDialog;

    private RelativeLayout closeRl, opneRl,stopRl;
    private TextView closeTv, opneTv,stopTv,tv_guide1;
    private String largeClass, deviceAddress;
    private String openCode, closeCode, stopCode;
    /**
     * Filled from the "pid" extra by unboxing, so that extra must be an Integer.
     */
    private int pid;
    private String codePid;
    private TextView tv_top_number;
    private MediaPlayer mediaPlayer01;
    /**
     * True only when the launch extra "isFirst" is the string "1". It decides whether the confirm
     * button goes through addChildDevice or straight to addBlindEntity.
     */
    private boolean isFirst;

    /**
     * Creates the dialog once and reuses it later; code 165 and code 166 dismiss it only if it is
     * still showing.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_curtains_learn);
        initView();
        // initListener must run after initView, because it registers on views that initView looks
        // up.
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Frees the prompt player if one was created, that is, only when the voice preference was
        // on in initView.
        super.onDestroy();
        if (mediaPlayer01 != null)
            mediaPlayer01.release();
    }

    /**
     * 收到事件后关闭页面
     *
     * @param event
     */
    public void onEventMainThread(EventBusEntity event) {
        // Every EventBusEntity ends in code 1008, which finishes the page whatever the message
        // says. The event that code 165 posts is also an EventBusEntity.
        String str = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", str);
        Message message = new Message();
        message.what = 1008;
        callBackUiThread(message);
    }

    /**
     * 关闭Activity
     *
     * @param event
     */
    public void onEventMainThread(CloseActivityEntity event) {
        String str = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", str);
        // Only a close request naming this class by its simple name finishes the page; any other
        // name is ignored. A null message would throw here.
        if (str.equals("CurtainsReAddTwoActivity")) {
            finish();
        }
    }


    private void initView() {
    	// "largeClass", "deviceAddress" and "isFirst" are required: toString on a missing extra
    	// throws NullPointerException.
    	largeClass = getIntent().getExtras().get("largeClass").toString();
        deviceAddress = getIntent().getExtras().get("deviceAddress").toString();
        if(getIntent().getExtras().get("isFirst").toString().equals("1")){
            isFirst=true;
        }
        else {
            isFirst=false;
        }
      
        // The code extras are cast to String, so they may be absent (null), but they throw
        // ClassCastException if they hold another type.
        ziId = (String) getIntent().getExtras().get("ziId");
        openCode = (String) getIntent().getExtras().get("openCode");
        closeCode = (String) getIntent().getExtras().get("closeCode");
        stopCode = (String) getIntent().getExtras().get("stopCode");
        pid = (int) getIntent().getExtras().get("pid");
        addressId = (String) getIntent().getExtras().get("addressId");
        codePid = (String) getIntent().getExtras().get("codePid");
        tv_guide1 = (TextView) findViewById(R.id.tv_guide1);
        closeTv = (TextView) findViewById(R.id.tv_close_curtains_below);
        opneTv = (TextView) findViewById(R.id.tv_open_curtains_below);
        stopTv = (TextView) findViewById(R.id.tv_stop_curtains_below);
        tv_top_number = (TextView) findViewById(R.id.tv_top_number);
        selectUnnorReveal = (CheckBox) findViewById(R.id.iv_select_unnor_reveal);
        closeRl = (RelativeLayout) findViewById(R.id.tv_close_curtains);
        opneRl = (RelativeLayout) findViewById(R.id.tv_open_curtains);
        stopRl = (RelativeLayout) findViewById(R.id.tv_stop_curtains);
        mLearnHelp = (ImageView) findViewById(R.id.iv_learn_help);
        sureBtn = (Button) findViewById(R.id.bt_sure_config);
        mTitleView = findViewById(R.id.title_sure_light);
        // A largeClass of "1" selects the screen-curtain texts and the recording_66 prompt. Any
        // other value keeps the layout texts and plays recording_36.
        if (largeClass.equals("1")) {
            mTitleView.setHead(R.string.add_smart_c);
            tv_guide1.setText(R.string.try_button_c);
            opneTv.setText(R.string.Open_Screen_curtain);
            closeTv.setText(R.string.Close_screen_curtain);
            stopTv.setText(R.string.Stop_screen_curtain);
            // The prompt plays only when the "voice" preference is on. Otherwise mediaPlayer01
            // stays null, which onDestroy allows for.
            if (SharedpreferencesUtil.get("voice")) {
                mediaPlayer01 = MediaPlayer
                        .create(CurtainsReAddTwoActivity.this, R.raw.recording_66);
                mediaPlayer01.start();
            }
        } else {
            mTitleView.setHead(R.string.add_smart_c);
            if (SharedpreferencesUtil.get("voice")) {
                mediaPlayer01 = MediaPlayer
                        .create(CurtainsReAddTwoActivity.this, R.raw.recording_36);
                mediaPlayer01.start();
            }
        }
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }

            @Override
            public void onBack() {
                CurtainsReAddTwoActivity.this.finish();
            }
        });

        // Fixed at "2/2" because this is always the final step of the flow.
        tv_top_number.setText("2/2");

        // The open code is sent once as the page opens, before the user presses anything.
        studyAndControllBlind(openCode);
    }

    private void initListener() {
        sureBtn.setOnClickListener(this);
        closeRl.setOnClickListener(this);
        opneRl.setOnClickListener(this);
        stopRl.setOnClickListener(this);
        mLearnHelp.setOnClickListener(this);
        selectUnnorReveal.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
          
            case R.id.tv_close_curtains: // 关闭窗帘
                // Each curtain button first vibrates, then hands its own code from the launch
                // Intent to studyAndControllBlind.
                setShake();
                studyAndControllBlind(closeCode);
                break;
            case R.id.tv_open_curtains: // 开启窗帘
                setShake();
                studyAndControllBlind(openCode);
                break;
            case R.id.tv_stop_curtains: // 停止窗帘
                setShake();
                studyAndControllBlind(stopCode);
                break;
            case R.id.iv_learn_help: // 学习帮助
                    // Forwards the same identifiers on to CurtainReAddFailActivity. "isFirst" goes
                    // on as the raw string, not as the parsed boolean.
                    Intent intent = new Intent(CurtainsReAddTwoActivity.this, CurtainReAddFailActivity.class);
                    intent.putExtra("addressId", addressId);
                
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("isFirst", getIntent().getExtras().get("isFirst").toString());
                    intent.putExtra("addressId", addressId);
                    intent.putExtra("deviceAddress", deviceAddress);
               
                    intent.putExtra("largeClass", largeClass);
                    startActivity(intent);
                break;
            case R.id.bt_sure_config: // 确认配置
                // When isFirst is true, the device is registered with type "009" and brand "未知品牌".
                // Otherwise addBlindEntity is called directly.
                if(isFirst){
                	 addChildDevice(ziId, "009", "未知品牌");
                }else{
                	 addBlindEntity();
                }
               
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 1008:
                finish();
                break;
            // Code 21 continues with addBlindEntity; codes 22, 80 and 168 only show msg.obj as a
            // toast.
            case 21:
                 addBlindEntity();
                break;
            case 22:
                ToastUtil.show((String) msg.obj);
                break;
            case 80:
                ToastUtil.show((String) msg.obj);
                break;
            case 165:
                // Code 165 carries a BlindTestEntity in msg.obj.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Broadcasts an EventBusEntity before moving on, so pages that react to it can
                // close.
                EventBus.getDefault().post(new EventBusEntity("Curtai4Activity"));
                BlindTestEntity baseEntity = (BlindTestEntity) msg.obj;
                Intent intent;
                // Which control screen opens depends only on AppIdUtil.isBaseZhiKong(). Both
                // targets get the same extras.
                if (AppIdUtil.isBaseZhiKong()) {
                    intent = new Intent(CurtainsReAddTwoActivity.this, DeviceControlByRoomActivity.class);
                } else {
                    intent = new Intent(CurtainsReAddTwoActivity.this, DeviceControlActivity.class);
                }
                intent.putExtra("ziId", ziId);
                intent.putExtra("addressId", addressId);
                intent.putExtra("deviceAddress", deviceAddress);
                // The codes returned by the server go out under the "X" keys. The codes from the
                // launch Intent's openCode1/closeCode1/stopCode1 extras go out under the plain
                // keys.
                intent.putExtra("id", baseEntity.getObj().getRelatedId());
                intent.putExtra("addressName", baseEntity.getObj().getAddressName());
                intent.putExtra("voiceFlag", baseEntity.getObj().getVoiceFlag());
                intent.putExtra("openCodeX", baseEntity.getObj().getOpenCode());
                intent.putExtra("stopCodeX", baseEntity.getObj().getStopCode());
                intent.putExtra("closeCodeX", baseEntity.getObj().getCloseCode());
                intent.putExtra("blindType", largeClass);
                intent.putExtra("relatedStatus", "1");
                // These three extras must be in the launch Intent, or toString throws before the
                // screen starts.
                intent.putExtra("openCode", getIntent().getExtras().get("openCode1").toString());
                intent.putExtra("closeCode", getIntent().getExtras().get("closeCode1").toString());
                intent.putExtra("stopCode", getIntent().getExtras().get("stopCode1").toString());
                startActivity(intent);
               // Finishes after starting the control screen, so Back does not return to this step.
               finish();
                break;
            case 166:
                // Code 166 dismisses the loading dialog and toasts the failure text.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 168:
                ToastUtil.show((String) msg.obj);
                break;
        }
    
    }


    /**
     * 震动
     */
    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A zero delay, then 100 ms of vibration; the repeat index -1 means it plays once.
        long[] pattern = {0, 100};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 学习并控制窗帘
     */
    private void studyAndControllBlind(String code) {
        CurtainRequests.test(this, ziId, code);
    }

    /**
     * 添加子设备
     *
     * @param deviceId
     * @param deviceType
     * @param deviceBrand
     */
    private void addChildDevice(String deviceId, String deviceType, String deviceBrand) {
        initLoadDialog();
        CurtainRequests.add(this, deviceId, deviceType, largeClass, addressId, deviceBrand, openCode, closeCode, stopCode);
    }

    /**
     * 新增
     */
    private void addBlindEntity() {
        addChildDevice(ziId, "009", "未知品牌");
    }

}
