/*
 * Runs automatic air-conditioner infrared code recognition. On create it starts the serial port
 * service, resets the static Device selection, initialises the native library with the current
 * group and clock, starts 100 ms and 500 ms polling timers, and posts a sendAuthAgree request for
 * ziId. When a NettyEntity arrives, its authInfrared hex string becomes message 11, which puts the
 * native side into ARC receive mode and feeds the bytes through onDataReceived into the shared
 * RemoteRxData buffer. The timers then report success (13), failure (14) or timeout (12) through
 * callBackUiThread, which opens a control screen or a failure screen. A 30-second countdown
 * started in onResume, or any EventBusEntity, closes the screen.
 */
package com.mivoria.z1.device.airconditioner;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ds.remote.Device;
import com.ds.remote.Public;
import com.ds.remote.SerialPortService;
import com.ds.remote.tagSerialPortRx;
import com.ds.remote.type_CUR_group;
import com.ds.remote.type_updatatime;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.device.tv.AirListActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.BytesUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.view.StateButton;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AddAirAutoActivity extends BaseActivity {

    private StateButton mStateButton;
    private MediaPlayer mediaPlayer01;
    Timer timer_100ms;
    Timer timer_500ms;
    Timer mTimer;
    /**
     * Bytes placed at the front of RxBuf when the next frame starts; onDataReceived uses them only
     * while wRxPos is 0 and always clears them afterwards.
     */
    public byte[] tail_data;
    /**
     * The last completed frame without its first three bytes, kept only while Device.b_learn_mode
     * is set.
     */
    public byte[] current_data;
    type_CUR_group current_group;
    type_updatatime ARC_updataTM;
    int status;
    /**
     * Set once a timer has posted a success, failure or timeout result; guarded by the activity
     * lock.
     */
    private boolean resultReported;
    /**
     * Write index into RemoteRxData.RxBuf. It is reset to 0 whenever the receive state is reset,
     * so each frame is written from the start of the buffer.
     */
    int rxcnt;
    private TextView lossAuto;
    private TitleView mTitleView;
    tagSerialPortRx RemoteRxData;
    private String userId;
    private String ziId;
    public static String authInfrared;

    // Native infrared remote recognition libraries
    static {
        System.loadLibrary("HbgRemoteComm");
        System.loadLibrary("Arc_Ide");
        System.loadLibrary("Arc_proc");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_air_auto);
        // The handler from getHandler lets serial port events reach callBackUiThread; onResume
        // hands the same handler to the service again.
        Public.serial_port_service = new SerialPortService(this, getHandler());
        Public.serial_port_service.start();
        initView();
        boolean voice = SharedpreferencesUtil.get("voice");
        if (voice) {
            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_3);
            mediaPlayer01.start();
        }
        NettyClient.getInstance();
    }

    private void initView() {
        mStateButton = (StateButton) findViewById(R.id.bt_sec);
        // Recognition starts from group 0; current_group below copies these zeros into every
        // device type.
        Device.m_device = 0;
        Device.m_group = 0;
        Device.m_keyval = 0;
        Device.m_arc_group = 0;
        Public.b_require_reload = true;
        RemoteRxData = new tagSerialPortRx();
        rxcnt = 0;
        RemoteRxData.RxDone = 0;
        RemoteRxData.wRxLen = 0;
        RemoteRxData.wRxPos = 0;
        rxcnt = 0;
        // From here on, the object returned by Device is the buffer that onDataReceived fills and
        // passes to HB_IOCTL_RX_PRO.
        RemoteRxData = Device.get_RemoteRxData();
        current_group = new type_CUR_group();
        current_group.group_arc = (short) Device.m_arc_group;
        current_group.group_atv = (short) Device.m_group;
        current_group.group_aux = (short) Device.m_group;
        current_group.group_ctv = (short) Device.m_group;
        current_group.group_dvb = (short) Device.m_group;
        current_group.group_dvd = (short) Device.m_group;
        current_group.group_stb = (short) Device.m_group;
        ARC_updataTM = new type_updatatime();
        ARC_updataTM.arc_group = current_group.group_arc;
        ARC_updataTM.clk_hour = (byte) Public.get_current_hour();
        ARC_updataTM.clk_min = (byte) Public.get_current_minute();
        // Initialisation runs before either timer is scheduled. Both tasks call HBioctl from their
        // first run, at delay 0, each on its own Timer thread.
        Device.HBioctl(Device.OPERATION.HB_IOCTL_INIT.ordinal(), ARC_updataTM);
        timer_100ms = new Timer();
        timer_100ms.schedule(task_100ms, 0, 100);
        timer_500ms = new Timer();
        timer_500ms.schedule(task_500ms, 0, 500);
        userId = SharedpreferencesUtil.get("userphone", "");
        // The launching intent must carry a ziId extra; without extras this line throws.
        ziId = getIntent().getExtras().get("ziId").toString();

        lossAuto = (TextView) findViewById(R.id.bt_loss_auto);

        mTitleView = (TitleView) findViewById(R.id.title_add_air_auto);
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

        // Manual fallback: opens the air conditioner list for the same ziId and closes this
        // screen.
        lossAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddAirAutoActivity.this, AirListActivity.class);
                intent.putExtra("ziId", ziId);
                startActivity(intent);
                finish();
            }
        });
        sendAirAutoAdd();
    }

    /**
     * Posts macId=ziId. The response is only logged and failures are ignored. Within this class,
     * recognition data arrives only through the NettyEntity event.
     */
    private void sendAirAutoAdd() {
        NetWorkUtil net = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("macId", ziId);
        net.requestPostByAsynewApi("infrared/cmd/sendAuthAgree?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("addChildDevice", "onSuccess: " + result);
            }

            @Override
            public void onFail(String e) {
            }
        });
    }

    public void onEventMainThread(NettyEntity nettyEntity) {

        String authInfrared = nettyEntity.getAuthInfrared();
        LogUtils.INSTANCE.e("nettyUtil", authInfrared);
        Message message = new Message();
        message.what = 11;
        message.obj = authInfrared;
        callBackUiThread(message);

    }

    /**
     * Any EventBusEntity closes the screen, whatever its content; the message text is only logged.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        String msgCmd = eventBusEntity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msgCmd);
        Message message = new Message();
        message.what = 1008;
        callBackUiThread(message);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 13:
                // Stops both timers so no further 13, 14 or 12 reports arrive once a result is
                // being handled.
                timer_500ms.cancel();
                timer_100ms.cancel();
                Device.b_recognition_mode = false;
                int number = 0;
                int[] GroupNumber = new int[10];
                // Fills the array from the native side; a 0xFFFF entry ends the list. Example: {5,
                // 0xFFFF, ...} gives number 1, m_arc_group_1 = 5 + 0x8000 = 0x8005, and
                // m_arc_group is set to the same value.
                Device.HBioctlGetArcGroupNum(GroupNumber);
                LogUtils.INSTANCE.i("GroupNumber", "GroupNumber: " + GroupNumber[0] + "  " + GroupNumber[1] + "  " + GroupNumber[2]);
                // The checks are nested, so a later group counts only if every earlier one is
                // present.
                if (GroupNumber[0] != 0xFFFF) {
                    number = 1;
                    Device.m_arc_group_1 = GroupNumber[0] + 0x8000;
                    Device.m_arc_group = Device.m_arc_group_1;
                    if (GroupNumber[1] != 0xFFFF) {
                        number = 2;
                        Device.m_arc_group_2 = GroupNumber[1] + 0x8000;
                        if (GroupNumber[2] != 0xFFFF) {
                            number = 3;
                            Device.m_arc_group_3 = GroupNumber[2] + 0x8000;
                        }
                    }
                }
                // If no group was found, the code goes straight to the message 14 failure path.
                if (number != 0) {
                    Intent intent;
                    if (AppIdUtil.isBaseZhiKong()) {
                        intent = new Intent(this, DeviceControlByRoomActivity.class);
                    } else {
                        intent = new Intent(this, DeviceControlActivity.class);
                    }
                    intent.putExtra("GroupNum", number);
                    if (GroupNumber[0] != 0xFFFF) {
                        // The extras carry the raw group numbers, without the 0x8000 added to the
                        // Device fields.
                        intent.putExtra("GroupNum1", GroupNumber[0]);
                        if (GroupNumber[1] != 0xFFFF) {
                            intent.putExtra("GroupNum2", GroupNumber[1]);
                            if (GroupNumber[2] != 0xFFFF) {
                                intent.putExtra("GroupNum3", GroupNumber[2]);
                            }
                        }
                    }
                    intent.putExtra("airStateTag", "0");
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("airName", "");
                    intent.putExtra("id", "air");
                    // This path does not call finish(), unlike the failure cases.
                    startActivity(intent);

                    if (mediaPlayer01 != null) {
                        mediaPlayer01.release();
                    }

                } else {
                    Message message = new Message();
                    message.what = 14;
                    // Failure is handled synchronously by re-entering the switch with 14.
                    this.callBackUiThread(message);
                }
                break;

            case 14:
                Device.b_recognition_mode = false;
                Intent intent = new Intent(this, AirAutoFailActivity.class);
                intent.putExtra("ziId", ziId);
                // Tag "001" marks this failure; the timeout path in case 12 sends no tag.
                intent.putExtra("tag", "001");
                startActivity(intent);
                finish();
                break;
            case 7:
                // Each tick reschedules itself one second later. Starting from 30, 29 ticks count
                // the label down to 1, and the 30th tick finishes the screen after about 30
                // seconds.
                if (sec > 1) {
                    sec = sec - 1;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    mStateButton.setText(getResources().getString(R.string.sec_30, sec));
                } else {
                    finish();
                }

                break;

            case 12:
                Device.b_recognition_mode = false;
                Intent intent1 = new Intent(this, AirAutoFailActivity.class);
                intent1.putExtra("ziId", ziId);
                startActivity(intent1);
                finish();
                break;

            case 11:
                // After this call recognition mode is on, so a 500 ms timeout is reported as 12.
                Device.HBioctl(Device.OPERATION.HB_IOCTL_ARC_IRRX.ordinal(), null);
                Device.b_recognition_mode = true;
                // Clears any partial frame so the incoming bytes start a fresh one at index 0.
                RemoteRxData.RxDone = 0;
                RemoteRxData.wRxLen = 0;
                RemoteRxData.wRxPos = 0;
                rxcnt = 0;
                RemoteRxData = Device.get_RemoteRxData();
                byte[] byteArry = BytesUtil.hexStringToBytes(msg.obj.toString());
                // Size 213 is an upper bound: onDataReceived clamps it to the array length, so
                // shorter arrays are copied whole.
                onDataReceived(byteArry, 213);

                break;
            case 1008:
                finish();
                break;
        }
    }

    /**
     * Appends one chunk to RxBuf, first placing any tail_data when a frame is just starting. Once
     * wRxPos reaches wRxLen, it hands the frame to HB_IOCTL_RX_PRO, copies it in learn mode, and
     * resets the receive state.
     */
    protected void onDataReceived(final byte[] buffer, final int size) {
        if (buffer == null) {
            return;
        }
        // Clamps the count to the real buffer. For example, 100 bytes with size 213 gives 100, and
        // a negative size gives 0.
        int count = Math.max(0, Math.min(size, buffer.length));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(String.format("%02X, ", buffer[i] & 0xFF));
        }
        LogUtils.INSTANCE.e("MainActivity_RECE:", "wRxLen:" + RemoteRxData.wRxLen + ":" + sb);
        if (tail_data != null) {
            if (RemoteRxData.wRxPos == 0) {
                if (tail_data.length > 0) {
                    // The carried-over bytes are capped at the RxBuf capacity.
                    rxcnt = Math.min(tail_data.length, RemoteRxData.RxBuf.length);
                    for (int j = 0; j < rxcnt; j++)
                        RemoteRxData.RxBuf[j] = tail_data[j];
                    RemoteRxData.wRxPos += rxcnt;
                }
            }
            tail_data = null;
        }

        // Only the space left in RxBuf is used. For example, with a capacity of 300 and rxcnt at
        // 250, only 50 bytes of a 100-byte chunk are copied and the rest are dropped.
        count = Math.max(0, Math.min(count, RemoteRxData.RxBuf.length - rxcnt));
        for (int i = 0; i < count; i++) {
            RemoteRxData.RxBuf[rxcnt++] = buffer[i];
        }
        RemoteRxData.wRxPos += count;
        // While wRxLen is still 0, as after a reset, this test holds at once, so one chunk is
        // processed as a whole frame.
        if (RemoteRxData.wRxPos >= RemoteRxData.wRxLen) {
            RemoteRxData.RxDone = 1;
        }
        if (RemoteRxData.RxDone == 1) {
            Device.HBioctl(Device.OPERATION.HB_IOCTL_RX_PRO.ordinal(), RemoteRxData);
            if (Device.b_learn_mode) {
                if (current_data != null) {
                    current_data = null;
                }
                // Requires wRxLen of at least 3, or the array size is negative and this throws.
                // For example, wRxLen 10 copies RxBuf[3..9] into 7 bytes.
                current_data = new byte[RemoteRxData.wRxLen - 3];
                for (int i = 0; i < RemoteRxData.wRxLen - 3; i++) {
                    current_data[i] = RemoteRxData.RxBuf[i + 3];
                }
            }

            // Resets the receive state so the next chunk starts a new frame.
            RemoteRxData.RxDone = 0;
            RemoteRxData.wRxLen = 0;
            RemoteRxData.wRxPos = 0;
            rxcnt = 0;
            RemoteRxData = Device.get_RemoteRxData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handler routing and the countdown both restart on every resume.
        Public.serial_port_service.SetHandler(getHandler());
        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer_100ms.cancel();
        timer_500ms.cancel();
        // Closes the port that serial_port_service.start() opened in onCreate.
        Public.serial_port_service.CloseSerialPort();
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
        }
    }

    TimerTask task_100ms = new TimerTask() {
        @Override
        public void run() {
            // LEN_OK becomes success (13) and LEN_ERROR becomes failure (14); any other status
            // leaves everything unchanged.
            synchronized (AddAirAutoActivity.this) {
                if (resultReported) {
                    return;
                }
                status = Device.HBioctl(Device.OPERATION.HB_IOCTL_TIMER100.ordinal(), null);
                if (status == Device.LEN_OK) {
                    resultReported = true;
                    Message message = new Message();
                    message.what = 13;
                    getHandler().sendMessage(message);
                } else if (status == Device.LEN_ERROR) {
                    resultReported = true;
                    Message message = new Message();
                    message.what = 14;
                    getHandler().sendMessage(message);
                }
            }
        }
    };

    TimerTask task_500ms = new TimerTask() {
        @Override
        public void run() {
            // Refreshes the group and clock on every tick, so the native side always gets the
            // current hour and minute.
            ARC_updataTM.arc_group = current_group.group_arc;
            ARC_updataTM.clk_hour = (byte) Public.get_current_hour();
            ARC_updataTM.clk_min = (byte) Public.get_current_minute();
            // On a timeout, learn mode sends message 4 and recognition mode sends 12; with neither
            // mode set, nothing is sent.
            synchronized (AddAirAutoActivity.this) {
                if (resultReported) {
                    return;
                }
                if (Device.HBioctl(Device.OPERATION.HB_IOCTL_TIMER500.ordinal(), ARC_updataTM) == Device.LENTIMEOUT) {
                    if (Device.b_learn_mode) {
                        Message message = new Message();
                        message.what = 4;
                        getHandler().sendMessage(message);
                    } else if (Device.b_recognition_mode) {
                        resultReported = true;
                        Message message = new Message();
                        message.what = 12;
                        getHandler().sendMessage(message);
                    }
                }
            }
        }
    };

    /**
     * Seconds left in the countdown, shown through the sec_30 format string.
     */
    private int sec = 30;

}
