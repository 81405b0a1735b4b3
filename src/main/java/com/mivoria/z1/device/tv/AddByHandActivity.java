/*
 * Steps an infrared remote through a list of candidate codes while the user holds a button, so the
 * user can stop when the target device reacts. The launching intent supplies a comma-separated
 * code list and a brand. On press, a background ThreadSearch walks from currentIndex, and every
 * two seconds it passes a progress message to callBackUiThread. That handler shows the index,
 * turns the decimal code into a four-hex-digit string and posts it to the server. Releasing the
 * button sets the shared b_stop_flag and opens the control screen with the code last reached.
 * Running past the end opens AirhandFailActivity instead.
 */
package com.mivoria.z1.device.tv;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.device.airconditioner.AddAirAutoActivity;
import com.mivoria.z1.device.airconditioner.AirhandFailActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.VibratorUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.view.TitleView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AddByHandActivity extends BaseActivity {

    private MediaPlayer mediaPlayer01;
    private TextView bt_loss_auto;
    private TextView currentNumber;
    private TextView totalNumber;
    private TitleView mTitleView;
    private ImageView rotateIv;
    private TextView longClick;
    private RotateAnimation rotateAnimation;
    /**
     * Shared between the touch handler and ThreadSearch: press clears it, release or cancel sets
     * it, and the thread checks it before each step to stop walking.
     */
    private boolean b_stop_flag;
    /**
     * The thread started by the latest press; an older ThreadSearch stops once it is no longer
     * this one.
     */
    private volatile ThreadSearch searchThread;
    private List<String> mBrandList;
    private List<String> mGroupList;
    /**
     * Number of codes in the group list; ThreadSearch treats reaching this value as the end of the
     * list rather than as an index.
     */
    private int totalIndex;
    private String mGroup;
    private String mBrand;
    /**
     * Set by callBackUiThread just before airAutoSendOrder reads it, so the two must run in that
     * order.
     */
    private String sendMsg;
    private boolean b_first = true;
    public final int MESSAGE_SEARCH_PROGRESS = 1;
    public final int MESSAGE_SEARCH_COMPLETE = 2;
    private String ziId;
    private String userId;
    private long[] pattern = {30, 400, 30, 400};   // 停止 开启 停止 开启
    /**
     * Written by ThreadSearch on its own thread and read by the touch handler and
     * callBackUiThread, so it marks where the next press resumes and which code the release
     * reports.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote);
        initView();//初始化布局控件
        initListener();
        if (SharedpreferencesUtil.get("voice")) {
            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_4);
            mediaPlayer01.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mediaPlayer01) {
            mediaPlayer01.release();
        }
    }


    /**
     * Any event delivered here closes the screen through message 1008, whatever its message text.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        String code = eventBusEntity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", code);
        Message message=new Message();
        message.what=1008;
        callBackUiThread(message);
    }

    private void initView() {
        userId = SharedpreferencesUtil.get("userphone", "");
        ziId = getIntent().getExtras().get("ziId").toString();
        if (getIntent().getExtras() != null) {
            mGroup = (String) getIntent().getExtras().get("tmp_group_list");
            mBrand = (String) getIntent().getExtras().get("tmp_brand");
            // Both extras must be comma-separated strings; splitting "12,34,56" gives a list of
            // three, so totalIndex becomes 3.
            mGroupList = Arrays.asList(mGroup.split(","));
            mBrandList = Arrays.asList(mBrand.split(","));
            totalIndex = mGroupList.size();
        }
        bt_loss_auto = (TextView) findViewById(R.id.bt_loss_auto);
        currentNumber = (TextView) findViewById(R.id.tv_current_number);
        totalNumber = (TextView) findViewById(R.id.tv_total_number);
        currentNumber.setText("0");
        totalNumber.setText(mGroupList.size() + "");
        mTitleView = (TitleView) findViewById(R.id.title_add_remote);
        rotateIv = (ImageView) findViewById(R.id.iv_rotate);
        longClick = (TextView) findViewById(R.id.tv_long_click);

        mTitleView.setHead(R.string.add_air_auto);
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

    }

    private void initListener() {
        longClick.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.INSTANCE.i("AddByHandActivity", "ACTION_DOWN");
                        b_stop_flag = false;
                        //播放动画
                        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(AddByHandActivity.this, R.anim.rotate360_center_anim);
                        rotateIv.startAnimation(rotateAnimation);
                        VibratorUtil.Vibrate(AddByHandActivity.this, pattern, true);   //震动
                        // Each press advances one past the index reached so far, so a new hold
                        // resumes after the code the user let go on. An index beyond totalIndex
                        // wraps to 0; for example, with totalIndex 3, an index of 3 becomes 4 and
                        // then 0.
                        if (b_first == false) {
                            currentIndex = currentIndex + 1;
                            if (currentIndex > totalIndex) {
                                currentIndex = 0;
                            }
                        }
                        b_first = false;
                        // A new thread starts on every press; the previous one has stopped or will
                        // stop at its next check, because it is no longer searchThread.
                        searchThread = new ThreadSearch();
                        searchThread.start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.INSTANCE.i("AddByHandActivity", "ACTION_MOVE");
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.INSTANCE.i("AddByHandActivity", "ACTION_UP");
                        // Release stops the walk and opens the control screen; which control
                        // screen opens depends on AppIdUtil.isBaseZhiKong.
                        b_stop_flag = true;
                        rotateAnimation.cancel();
                        VibratorUtil.cancle();
                        if (AppIdUtil.isBaseZhiKong()) {
                            intent = new Intent(AddByHandActivity.this, DeviceControlByRoomActivity.class);
                        } else {
                            intent = new Intent(AddByHandActivity.this, DeviceControlActivity.class);
                        }
                        intent.putExtra("airStateTag", "2");
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceBrand", mBrand);
                        intent.putExtra("airName", mBrand);
                        // When the walk has reached totalIndex, the last valid entry is used
                        // instead; for example, with 5 codes and currentIndex 5, the code at index
                        // 4 is sent.
                        if (mGroupList.size() > currentIndex) {
                            intent.putExtra("mGroupList", mGroupList.get(currentIndex));
                        } else {
                            intent.putExtra("mGroupList", mGroupList.get(currentIndex - 1));
                        }
                        intent.putExtra("id", "air");
                        startActivity(intent);
                        if (null != mediaPlayer01) {
                            mediaPlayer01.release();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtils.INSTANCE.i("AddByHandActivity", "ACTION_CANCEL");
                        b_stop_flag = true;
                        rotateAnimation.cancel();
                        VibratorUtil.cancle();
                        if (AppIdUtil.isBaseZhiKong()) {
                            intent = new Intent(AddByHandActivity.this, DeviceControlByRoomActivity.class);
                        } else {
                            intent = new Intent(AddByHandActivity.this, DeviceControlActivity.class);
                        }
                        intent.putExtra("airStateTag", "2");
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceBrand", mBrand);
                        intent.putExtra("airName", mBrand);
                        if (mGroupList.size() > currentIndex) {
                            intent.putExtra("mGroupList", mGroupList.get(currentIndex));
                        } else {
                            intent.putExtra("mGroupList", mGroupList.get(currentIndex - 1));
                        }
                        intent.putExtra("id", "air");
                        startActivity(intent);
                        if (null != mediaPlayer01) {
                            mediaPlayer01.release();
                        }
                        break;
                }
                return true;
            }
        });

        // Switches to the automatic add flow with airStateTag "0" and closes this screen.
        bt_loss_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddByHandActivity.this, AddAirAutoActivity.class);
                intent.putExtra("airStateTag", "0");
                intent.putExtra("ziId", ziId);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 1008:
                finish();
                break;
            // The counter shows the zero-based index, so the first code sent displays 0.
            case MESSAGE_SEARCH_PROGRESS:
                currentNumber.setText(currentIndex + "");
                String mTmp_order = mGroupList.get(currentIndex);

                // The list entry must be a decimal integer string; parseInt throws on anything
                // else.
                String tmp = Integer.toHexString(Integer.parseInt(mTmp_order));
                // The hex digits are reordered low byte first into four digits. For example, "300"
                // becomes hex "12c", and its length of 3 gives "2c" + "0" + "1" = "2c01". The
                // value "26" becomes "1a" and then "1a00", and "5" becomes "0500". A hex form of
                // four or more digits matches no case, and sendMsg keeps its previous value.
                switch (tmp.length()) {
                    case 3:
                        sendMsg = tmp.substring(1, 3) + 0 + tmp.substring(0, 1);
                        break;
                    case 2:
                        sendMsg = tmp + "00";
                        break;
                    case 1:
                        sendMsg = 0 + tmp + "00";
                        break;
                }
                // One request is sent per step, so a hold of ten seconds sends about five codes.
                airAutoSendOrder();
                break;
            default:
                break;
        }
    }

    private void airAutoSendOrder() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> headParms = new HashMap<>();
        headParms.put("macId", ziId);
        headParms.put("code", sendMsg);
        // Sends the prepared code to the device identified by ziId; both the response and any
        // failure are only logged or ignored, so the walk continues regardless.
        netWorkUtil.requestPostByAsynewApi("infrared/cmd/sendRound?", headParms, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("airAutoSendOrder", "onSuccess: " + respone);
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Walks the code list in steps two seconds apart while the user holds the button; it shares
     * currentIndex and b_stop_flag with the touch handler.
     */
    class ThreadSearch extends Thread {

        @Override
        public void run() {
            // The loop includes totalIndex so that the last pass reaches the end-of-list branch
            // below instead of exiting quietly.
            for (int i = currentIndex; i <= totalIndex; i++) {
                if (b_stop_flag == true || searchThread != this) {
                    break;
                }
                currentIndex = i;
                // Reaching the end without a release counts as no code matching. The walk sets the
                // stop flag, stops the feedback, opens the failure screen with the brand and
                // closes this screen.
                if (currentIndex >= totalIndex) {
                    b_stop_flag = true;
                    rotateAnimation.cancel();
                    VibratorUtil.cancle();
                    Intent intent = new Intent(AddByHandActivity.this, AirhandFailActivity.class);
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("tmp_brand", mBrand);
                    startActivity(intent);
                    finish();
                } else {
                    Message message = Message.obtain();
                    message.what = MESSAGE_SEARCH_PROGRESS;
                    getHandler().sendMessage(message);
                }
                try {
                    // This sleep sets the pace, two seconds between codes, so the user has time to
                    // see the device react before the next code is sent.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The completion message falls to the default case in callBackUiThread, so it triggers
            // no action.
            Message message = Message.obtain();
            message.what = MESSAGE_SEARCH_COMPLETE;
            callBackUiThread(message);

        }
    }

}
