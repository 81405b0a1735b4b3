/*
 * Shows the message page, with the latest voice exchange, the system messages entry and the safety
 * messages entry, and opens the matching screen when one is tapped. From onCreate to onDestroy the
 * fragment is registered on the default EventBus. An AppControlEvent is passed on as code 241 to
 * callBackUiThread, which parses the payload as a NettyEntity and fills the two chat bubbles. A
 * CloseActivityEntity with a specific text opens the chat screen. Codes 264 and 266 store a voice
 * chat result and, from the device info, ask for the first device's chat list.
 */
package com.mivoria.z1.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.chat.RecyclerViewChatFragment;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.CloseActivityEntity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity4.VoiceChatEntity;
import com.mivoria.z1.database.entity.entitya2.MessageAllEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.mine.messagecenter.MssageCenterActivity;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.view.ElasticTouchListenerView;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 *
 * 这是个人消息Fragment
 */

public class TmallFragment extends BaseFragment implements View.OnClickListener {

    private View fragView;
    private TitleView mTitleView;
    /**
     * Holds the fragment only through a WeakReference and passes every message it handles to
     * callBackUiThread.
     */
    private static class UIHandle extends Handler {
        WeakReference<TmallFragment> weakReference;

        public UIHandle(TmallFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }



    private RelativeLayout ownerMessageRl, deviceMesageRl, noMessageRl;
    private TextView lastTalkMessageOwner, lastTalkMessage;
    private TextView sysNum;
    private TextView safeNum;
    private TextView safeTxt;
    private TextView sysTxt;
    private RelativeLayout systemMsgRl;
    private RelativeLayout safeMsgRl;
    private TextView tv_device_name;
    private VoiceChatEntity voiceChatEntity;
    private CustomScrollView mMainSv;
    private CustomLinearLayout mContainerCll;

    /**
     * greenrobot EventBus delivers onEventMainThread methods on the main thread, so this can call
     * callBackUiThread directly and touch views.
     */
    public void onEventMainThread(AppControlEvent appControlEvent) {
        String msg = appControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        // 241 is the code that callBackUiThread treats as a new dialogue; msg.obj carries the raw
        // JSON text.
        message.what = 241;
        message.obj = msg;
        callBackUiThread(message);
    }

    public void onEventMainThread(CloseActivityEntity closeActivityEntity) {
        String msg = closeActivityEntity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // Only this exact text triggers navigation. It opens the same chat screen as tapping a
        // bubble, with the same bottom slide animation.
        if (msg.equals("ElasticTouchListenerView")) {
            startActivity(new Intent(getActivity(), RecyclerViewChatFragment.class));
            getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events are received for the fragment's whole
        // lifetime, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run right after inflation, because callBackUiThread and onResume use the
        // view fields it sets.
        fragView = View.inflate(getActivity(), R.layout.fragment_tmall, null);

        initView();
        getUserDevices4SimpleInfo();
        return fragView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {

        ownerMessageRl = (RelativeLayout) fragView.findViewById(R.id.rl_owner_message);
        deviceMesageRl = (RelativeLayout) fragView.findViewById(R.id.rl_device_message);
        noMessageRl = (RelativeLayout) fragView.findViewById(R.id.rl_no_message);
        lastTalkMessageOwner = (TextView) fragView.findViewById(R.id.tv_last_message_owner);
        lastTalkMessage = (TextView) fragView.findViewById(R.id.tv_last_message);
        sysNum = (TextView) fragView.findViewById(R.id.tv_system_message_red_circle);
        safeNum = (TextView) fragView.findViewById(R.id.tv_safe_message_red_circle);
        safeTxt = (TextView) fragView.findViewById(R.id.tv_safe_text);
        sysTxt = (TextView) fragView.findViewById(R.id.tv_sys_text);
        systemMsgRl = (RelativeLayout) fragView.findViewById(R.id.rl_person_system_message);
        safeMsgRl = (RelativeLayout) fragView.findViewById(R.id.rl_safe_message);
        tv_device_name = (TextView) fragView.findViewById(R.id.tv_device_name);
        mMainSv = (CustomScrollView) fragView.findViewById(R.id.sv_main);
        mContainerCll = (CustomLinearLayout) fragView.findViewById(R.id.cll_item_container);

        mTitleView = (TitleView) fragView.findViewById(R.id.title_tmall);
        mTitleView.setHead(R.string.message_page);
        mTitleView.setHeadBackGone();
        mTitleView.setHeadFuntionGone();
        mTitleView.showBackGroud();

        systemMsgRl.setOnClickListener(this);
        safeMsgRl.setOnClickListener(this);
        lastTalkMessage.setOnClickListener(this);
        lastTalkMessageOwner.setOnClickListener(this);

        // The elastic touch listener goes on the container, and the scroll view and container
        // receive references to each other so each can reach the other.
        mContainerCll.setOnTouchListener(new ElasticTouchListenerView());
        mMainSv.setCustomLinearLayout(mContainerCll);
        mContainerCll.setCustomScrollView(mMainSv);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The container is made visible again on every resume, whatever its visibility was before.
        mContainerCll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_person_system_message:
                startActivity(new Intent(getActivity(), MssageCenterActivity.class));
                break;
            case R.id.rl_safe_message:
                Intent safeMsgIntent = new Intent(getActivity(), SafeMessageActivity.class);
                // Passing "1" makes SafeMessageActivity show the clear action.
                safeMsgIntent.putExtra("isOwner","1");
                startActivity(safeMsgIntent);
                break;
            case R.id.tv_last_message:
            // Tapping either bubble opens the same chat screen.
            case R.id.tv_last_message_owner:
                startActivity(new Intent(getActivity(), RecyclerViewChatFragment.class));
                getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
                break;
            default:
                break;
        }
    }

    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            // 收到最新对话
            case 241:
                // Expects msg.obj to be a JSON string. getExceptionType must be non-null, since
                // equals is called on it.
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                nettyEntity.getMacId();

                // A new dialogue hides the "no messages" panel and shows both bubbles: the spoken
                // text in the owner bubble and the reply in the device bubble.
                noMessageRl.setVisibility(View.GONE);
                deviceMesageRl.setVisibility(View.VISIBLE);
                ownerMessageRl.setVisibility(View.VISIBLE);
                lastTalkMessageOwner.setText(nettyEntity.getVoice());
                lastTalkMessage.setText(nettyEntity.getReply());
                // An exception type of "0" gives the normal shapes; any other value gives the red
                // ones. The owner bubble always takes the right-hand shape and the reply the
                // left-hand one.
                if (nettyEntity.getExceptionType().equals("0")) {
                    lastTalkMessageOwner.setBackground(getResources().getDrawable(R.drawable.
                            rectangle_normal_right));
                    lastTalkMessage.setBackground(getResources().getDrawable(R.drawable.
                            rectangle_normal_left));
                } else {
                    lastTalkMessageOwner.setBackground(getResources().getDrawable(R.drawable.
                            rectangle_red_right));
                    lastTalkMessage.setBackground(getResources().getDrawable(R.drawable.
                            rectangle_red_left));
                }
                break;
            case 264:
                // Only stored; nothing else in this switch reads it.
                voiceChatEntity = (VoiceChatEntity) msg.obj;
                break;
            case 266:
                DeviceSimpleEntity deviceSimpleEntity = (DeviceSimpleEntity) msg.obj;
                // Uses the ziId of the first device as the owner id with message type 0. A
                // non-null data list must hold at least one element.
                if (deviceSimpleEntity.getData() != null)
                    getDeviceVoiceChatList(0, deviceSimpleEntity.getData().get(0).getZiId());
                break;
        }
    }


    public void setViewDate(MessageAllEntity messageAllEntity) {
    }


    private void getUserDevices4SimpleInfo() {
    }

    private void getDeviceVoiceChatList(int messageType, String ownerId) {
    }

}
