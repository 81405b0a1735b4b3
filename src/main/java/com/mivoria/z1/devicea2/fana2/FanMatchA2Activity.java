/*
 * Lets the user find which infrared code set matches a device of a given brand by stepping through
 * a server-supplied list of candidate codes and firing each one at the device.
 * getRoundInfoByBrandId loads the list and fills mRoundListEntities and totalIndex. The arrow
 * buttons, the next button, the number dialog and ThreadSearch all move the shared 1-based
 * currentIndex and call searchRound to send that entry. The confirm button then hands allData and
 * currentIndex to a per-device-type try screen. Network results and events come back as Message
 * codes handled in callBackUiThread.
 */
package com.mivoria.z1.devicea2.fana2;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entitya2.RomoteListA2Entity;
import com.mivoria.z1.device.airconditioner.AirhandFailActivity;
import com.mivoria.z1.devicea2.aira2.AirTryA2Activity;
import com.mivoria.z1.devicea2.sweepa2.SweepTryA2Activity;
import com.mivoria.z1.devicea2.tva2.TvOneTryA2Activity;
import com.mivoria.z1.devicea2.tva2.TvTryA2Activity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FanMatchA2Activity extends BaseActivity {

    private LoadingDialog mLoadingDialog;
    /**
     * Raw JSON body of the round-list response, kept unparsed so the try screens can rebuild the
     * same list that currentIndex points into.
     */
    private String allData;


    public FanMatchA2Activity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_match);
        // deviceType and ziId are read from the intent in initView, so it must run before
        // getRoundInfoByBrandId, which sends both to the server.
        initView();
        initListener();
        getRoundInfoByBrandId(deviceType);
    }

    /**
     * Walks the codes automatically: each pass posts a progress message that sends the current
     * entry, then waits before the next one. Passing the last entry counts as no match and opens
     * the failure screen.
     */
    class ThreadSearch extends Thread {

        @Override
        public void run() {
            // The bound runs one past totalIndex so that the extra pass can trigger the failure
            // branch. For example, with currentIndex 3 and totalIndex 5, entries 3, 4 and 5 are
            // sent, and at 6 the failure screen opens.
            for (int i = currentIndex; i<= totalIndex + 1; i++) {

                // Checked before each step, so setting b_stop_flag from elsewhere stops the walk
                // at the next iteration.
                if (b_stop_flag) break;

                currentIndex = i;

                if (currentIndex > totalIndex) {
                    b_stop_flag = true;
                    rotateAnimation.cancel();
                    Intent intent = new Intent(FanMatchA2Activity.this, AirhandFailActivity.class);
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("tmp_brand",getIntent().getExtras().get("brandName").toString());
                    FanMatchA2Activity.this.startActivity(intent);
                    finish();
                } else {
                    Message message = Message.obtain();
                    message.what = MESSAGE_SEARCH_PROGRESS;
                    callBackUiThread(message);
                }
                try {
                    // Device types "004" and "006" get four seconds per code and all others get
                    // two, so the user has time to see the response described in mDeclare.
                    if (deviceType.equals("004") ||deviceType.equals("006")) {
                        Thread.sleep(4000);
                    } else {
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Posted after the loop ends, whether by the flag or by passing the end.
            // callBackUiThread does nothing for this code.
            Message message = Message.obtain();
            message.what = MESSAGE_SEARCH_COMPLETE;
            callBackUiThread(message);
        }
    }


    private boolean b_first;
    private ImageView iv_fan_match_up, iv_fan_match_down;
    private Button sureBt;
    private TitleView mTitleView;
    private ImageView rotateIv;
    private RotateAnimation rotateAnimation;

    private TextView currentNumber;
    private TextView totalNumber;


    private TextView mDeclare;
    private TextView lossAuto;
    private LinearLayout ll_current_number;


    private static long lastClickTime;
    private TextView longClick;


    /**
     * Any EventBus event of this type, whatever its message, is logged and turned into code 1008,
     * which closes the screen.
     */
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 1008;
        callBackUiThread(message);
    }

    private void initView() {
        // Both extras are required. A missing "deviceType" or "ziId" throws here, because toString
        // is called on the result of get.
        deviceType = getIntent().getExtras().get("deviceType").toString();
        ziId = getIntent().getExtras().get("ziId").toString();

        mDeclare = (TextView) findViewById(R.id.tv_declare);
        lossAuto = (TextView) findViewById(R.id.bt_loss_auto);
        currentNumber = (TextView) findViewById(R.id.tv_current_number);
        totalNumber = (TextView) findViewById(R.id.tv_total_number);
        ll_current_number = (LinearLayout) findViewById(R.id.ll_current_number);
        iv_fan_match_up = (ImageView) findViewById(R.id.iv_fan_match_up);
        iv_fan_match_down = (ImageView) findViewById(R.id.iv_fan_match_down);
        currentNumber.setText("0");

        rotateIv = (ImageView) findViewById(R.id.iv_rotate);
        longClick = (TextView) findViewById(R.id.tv_long_click);
        sureBt = (Button) findViewById(R.id.bt_sure_config);

        mTitleView = (TitleView) findViewById(R.id.title_fan_match);
        mTitleView.setHead(R.string.match_remote);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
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
        // Sets the instruction text that tells the user what to watch for. Device types not listed
        // here, such as "003", keep the layout's default text.
        switch (deviceType) {
            case "001":
                mDeclare.setText("等待空调被打开，点击确定");
                break;
            case "004":
                mDeclare.setText("观察电视音量增加，点击确定");
                break;
            case "005":
                mDeclare.setText("等待扫地机被打开，点击确定");
                break;
            case "006":
                mDeclare.setText("观察机顶盒音量增加，点击确定");
                break;
            case "028":
                mDeclare.setText("等待投影仪被打开，点击确定");
                break;
            case "029":
                mDeclare.setText("等待净化器被打开，点击确定");
                break;
            case "057":
                mDeclare.setText("观察独立空调被打开，点击确定");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mediaPlayer01 is released only if it was set, so a screen that never played anything
        // closes without error.
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
        }
    }

    private long[] pattern = {30, 400, 30, 400};
    private String mBrand;
    private List<String> mBrandList;
    private String mGroup;
    private List<String> mGroupList;
    private String ziId;
    private String deviceType;
    private MediaPlayer mediaPlayer01;


    private void initListener() {
        sureBt.setOnClickListener(this);
        iv_fan_match_up.setOnClickListener(this);
        iv_fan_match_down.setOnClickListener(this);
        lossAuto.setOnClickListener(this);
        ll_current_number.setOnClickListener(this);


        // First tap at index 0 turns the button into "下一个" (next) and reveals the down arrow and
        // the confirm button. The up arrow and the number dialog advance the index too, but only
        // this button and the dialog reveal those controls.
        longClick.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (currentIndex == 0) {
                    longClick.setText("下一个");
                    iv_fan_match_down.setVisibility(View.VISIBLE);
                    sureBt.setVisibility(View.VISIBLE);

                }
                // Stops at totalIndex. Before the list has loaded totalIndex is 0, so nothing is
                // sent. With 12 codes and currentIndex 0, the tap moves to 1 and sends list entry
                // 0.
                if (currentIndex < totalIndex) {
                    currentIndex++;
                    currentNumber.setText(currentIndex + "");
                    searchRound(currentIndex);

                } else {


                    ToastUtil.show("已到最后一个");
                }
            }
        });

    }

    /**
     * 1-based position of the code last sent. 0 means none has been sent yet, and searchRound must
     * never be called with 0.
     */
    private int currentIndex = 0;
    /**
     * Number of entries in mRoundListEntities. It stays 0 until the list response arrives, which
     * keeps every stepping path from sending.
     */
    private int totalIndex;
    private boolean b_stop_flag;
    /**
     * Message codes for ThreadSearch. The other codes used in callBackUiThread (133, 134, 181,
     * 182, 1008) are bare numbers.
     */
    public final int MESSAGE_SEARCH_PROGRESS = 0x001;
    public final int MESSAGE_SEARCH_COMPLETE = 0x002;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fan_match_up:

                // Same upper bound as the next button, but this path does not reveal the down
                // arrow or the confirm button.
                if (currentIndex < totalIndex) {
                    currentIndex++;
                    currentNumber.setText(currentIndex + "");
                    searchRound(currentIndex);

                } else {
                    ToastUtil.show("已到最后一个");
                }


                break;
            case R.id.iv_fan_match_down:
                // The lower bound is 1, not 0, so stepping back can never reach the "nothing sent"
                // state or index an entry at -1.
                if (currentIndex > 1) {
                    currentIndex--;
                    currentNumber.setText(currentIndex + "");
                    searchRound(currentIndex);

                } else {
                    ToastUtil.show("已到第一个");
                }

                break;
            case R.id.bt_loss_auto:
                // Leaves the list search for FanStepOneActivity, forwarding the brand, the device
                // and "fanStateTag" "0". It finishes this screen so Back does not return to a
                // half-done search.
                Intent intent = new Intent(this, FanStepOneActivity.class);
                intent.putExtra("brandId", getIntent().getExtras().get("brandId").toString());
                intent.putExtra("brandName", getIntent().getExtras().get("brandName").toString());
                intent.putExtra("fanStateTag", "0");
                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                intent.putExtra("deviceType", getIntent().getExtras().get("deviceType").toString());
                // "rid" is optional and is forwarded only when the caller supplied it. The other
                // extras read here must exist, or toString throws.
                if (getIntent().getExtras().get("rid") != null) {
                    intent.putExtra("rid", getIntent().getExtras().get("rid").toString());
                }
                startActivity(intent);
                finish();

                break;
            case R.id.bt_sure_config:
                // Chooses the try screen by device type and passes the chosen index. This screen
                // stays open, so going back resumes the search at the same index. A device type
                // with no case here makes the confirm button do nothing.
                switch (deviceType) {
                    // The TV screen receives brandId instead of allData, unlike the other
                    // branches.
                    case "004":
                        Intent intentTv = new Intent(this, TvTryA2Activity.class);
                        intentTv.putExtra("currentIndex", currentIndex);
                        intentTv.putExtra("brandName", getIntent().getExtras().get("brandName").toString());
                        intentTv.putExtra("ziId", ziId);
                        intentTv.putExtra("deviceType", deviceType);
                        intentTv.putExtra("brandId", getIntent().getExtras().get("brandId").toString());

                        startActivity(intentTv);
                        break;
                    case "003":
                    case "028":
                    case "029":
                        Intent intentFan = new Intent(this, FanTryA2Activity.class);
                        intentFan.putExtra("allData", allData);
                        intentFan.putExtra("currentIndex", currentIndex);
                        intentFan.putExtra("brandName", getIntent().getExtras().get("brandName").toString());
                        intentFan.putExtra("ziId", ziId);
                        intentFan.putExtra("deviceType", deviceType);
                        startActivity(intentFan);
                        break;
                    case "001":
                    case "057":
                        Intent intentAir = new Intent(this, AirTryA2Activity.class);
                        intentAir.putExtra("allData", allData);
                        intentAir.putExtra("currentIndex", currentIndex);
                        intentAir.putExtra("brandName", getIntent().getExtras().get("brandName").toString());
                        intentAir.putExtra("ziId", ziId);
                        intentAir.putExtra("deviceType", deviceType);
                        startActivity(intentAir);
                        break;

                    //扫地机
                    case "005":
                        Intent intentSweep = new Intent(this, SweepTryA2Activity.class);
                        intentSweep.putExtra("allData", allData);
                        intentSweep.putExtra("currentIndex", currentIndex);
                        intentSweep.putExtra("brandName", getIntent().getExtras().get("brandName").toString());
                        intentSweep.putExtra("ziId", ziId);
                        intentSweep.putExtra("deviceType", deviceType);
                        startActivity(intentSweep);
                        break;
                    //机顶盒
                    case "006":
                        Intent intentTvOne = new Intent(this, TvOneTryA2Activity.class);
                        intentTvOne.putExtra("allData", allData);
                        intentTvOne.putExtra("currentIndex", currentIndex);
                        intentTvOne.putExtra("brandName", getIntent().getExtras().get("brandName").toString());
                        intentTvOne.putExtra("ziId", ziId);
                        intentTvOne.putExtra("deviceType", deviceType);
                        // Only the set-top box branch forwards "rid", and only when it is present.
                        if (getIntent().getExtras().get("rid") != null) {
                            intentTvOne.putExtra("rid", getIntent().getExtras().get("rid").toString());
                        }
                        startActivity(intentTvOne);
                        break;
                }
                break;
            case R.id.ll_current_number:
                // The dialog acts only when the callback reports position 1. The text must be
                // digits only, so empty input or a sign leaves everything unchanged.
                RenameNameDialog dialog = new RenameNameDialog(this, new Callback1() {
                    @Override
                    public void callback(int position, String positioName) {
                        if (position == 1) {
                            if (!positioName.isEmpty() && positioName.matches("[0-9]+")) {
                                int index = Integer.parseInt(positioName);
                                // Values up to and including totalIndex are accepted. With 12
                                // codes, input 15 keeps the index and shows a toast, while input
                                // 5 sends list entry 4; input 0 keeps the index too.
                                if (index > totalIndex) {
                                    ToastUtil.show("请输入小于" + totalIndex + "的数字");
                                    return;
                                } else if (index >= 1) {
                                    currentIndex = index;
                                    currentNumber.setText(currentIndex + "");
                                    searchRound(currentIndex);

                                }
                                // Reached for any accepted number, including 0, so typing a
                                // position works as a way to start the search just like the first
                                // tap on the next button.
                                longClick.setText("下一个");
                                iv_fan_match_down.setVisibility(View.VISIBLE);
                                sureBt.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                });
                dialog.setMaxEms(12);
                dialog.setHintName("输入小于" + totalIndex + "的数字");
                dialog.setContent("输入匹配项");
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.save);
                dialog.setCancelable(false);
                dialog.show();

                break;
        }
    }

    private static long actionUpTime;
    private List<RomoteListA2Entity.ObjEntity.RoundListEntity> mRoundListEntities = new ArrayList<>();
    private boolean isActionUp = false;


    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            //轮询的方式遍历，知道找到目标
            case MESSAGE_SEARCH_PROGRESS: {
                currentNumber.setText(currentIndex + "");

                searchRound(currentIndex);

            }
            break;
            //这里获取的是总数
            case 133: {
                // Replaces the whole list and its count together, so totalIndex always matches the
                // size of the list that searchRound indexes.
                mRoundListEntities = ((RomoteListA2Entity) msg.obj).getObj().getRoundList();
                totalNumber.setText(mRoundListEntities.size() + "");
                totalIndex = mRoundListEntities.size();

                // The loading dialog exists here because getRoundInfoByBrandId always creates it
                // before the request is sent.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
            break;
            // Results 181 (sent) and 182 (refused) differ only in name. Both just dismiss the
            // loading dialog and keep the index where it is.
            case 181: {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
            break;
            case 182: {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
            break;
            case MESSAGE_SEARCH_COMPLETE:

                break;
            // List request failed or returned a flag other than 1. Only the dialog is dismissed,
            // so totalIndex stays 0 and every stepping control stays inert.
            case 134:


                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                break;

            // Raised only by onEventMainThread. It closes the screen.
            case 1008:

                finish();

                break;

        }
    }

    /**
     * Sends the entry at currentIndex1 - 1, because positions shown to the user start at 1. The
     * caller must keep currentIndex1 between 1 and totalIndex, or get throws
     * IndexOutOfBoundsException. ShakeUtil.setShake runs before the request, so it fires even if
     * the send later fails.
     */
    private void searchRound(int currentIndex1) {
        ShakeUtil.setShake();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("macId", ziId);
        // The "code" value joins the entry's int zip with its keyInfrared. This one
        // value is all the server gets to identify which code to fire on device macId.
        map.put("code", mRoundListEntities.get(currentIndex1 - 1).getZip() + mRoundListEntities.get(currentIndex1 - 1).getKeyInfrared() + "");
        String url = "infrared/cmd/sendRound?";
        netWorkUtil.requestPostByAsynewApi(url, map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("searchRound", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                // Flag 1 means the code was sent (181). Flag 5003 calls NettyClient.getInstance
                // and posts no message. Flag 1004 and any other flag post 182.
                if (1 == simpleEntty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 181;
                    message.obj = simpleEntty;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);

                } else if (5003 == simpleEntty.getFlag()) {
                    NettyClient.getInstance();
                } else if (1004 == simpleEntty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 182;
                    message.obj = simpleEntty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 182;
                    message.obj = simpleEntty;
                    callBackUiThread(message);
                }


            }

            // A transport failure is ignored, so the index stays advanced even though no code was
            // sent.
            @Override
            public void onFail(String message) {

            }
        });


    }

    /**
     * Reuses one dialog for the activity's lifetime, so repeated loads do not stack dialogs.
     */
    private void initLoadDialog() {

        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        mLoadingDialog.show();
    }

    private void getRoundInfoByBrandId(String deviceType) {


        // The dialog must be created before the request, because the 133 and 134 handlers call
        // mLoadingDialog.isShowing and would otherwise hit null.
        initLoadDialog();

        NetWorkUtil netWorkUtil = NetWorkUtil.instans();

        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", deviceType);
        // "brandId" is required in the launching intent. The list is specific to ziId, deviceType
        // and brand together.
        map.put("brandId", getIntent().getExtras().get("brandId").toString());
        String url = "infrared/yky/round/list?";
        netWorkUtil.requestGetByAsy(url, map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // Stored before the flag is checked, so allData holds the body even for a failed
                // response.
                allData = respone;
                LogUtils.INSTANCE.i("getRoundInfoByBrandId", "ShareDeviceActivity onSuccess()" + respone);
                RomoteListA2Entity romoteListA2Entity = JSON.parseObject(respone, RomoteListA2Entity.class);
                // Only flag 1 yields a list (133). Any other flag posts 134 with the server
                // message as obj.
                if (1 == romoteListA2Entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 133;
                    message.obj = romoteListA2Entity;
                    message.arg1 = R.string.position;

                    callBackUiThread(message);

                } else {
                    Message message = Message.obtain();
                    message.what = 134;
                    message.obj = romoteListA2Entity.getMsg();
                    callBackUiThread(message);

                }

            }

            // Transport failures take the same path as a bad flag: code 134 with the error text,
            // which only dismisses the loading dialog.
            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 134;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }
}
