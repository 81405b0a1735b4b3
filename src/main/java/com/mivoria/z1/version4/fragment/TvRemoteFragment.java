/*
 * The remote-control page of an infrared TV (type "004") or set-top box (type "006") in a room's
 * or gateway's device pager; TvA1Fragment, TvA2Fragment, TvA1BoxFragment and TvA2BoxFragment are
 * its four kinds. The pagers make a page with getInstance(device, position) and then give it
 * arguments: an A1 page (a hub that only learns keys) "tvStateTag" ("0" opens it in learn mode,
 * right after the remote was added), an A2 page (a hub with code sets) "loadStatus",
 * "loadErrorType" and "subVersion" ("1" and the device's type while its code set is still
 * downloading, whose progress the socket reports as LoadEvent).
 * Each key sends its operation (power, volplus, chminus, "0".."9"...) as subset/control. The keys
 * that work come from subset/getControlKeys: the learned ones, or all of them for an A2 remote
 * with a code set; the others are dimmed. In learn mode (from the "more" sheet, or tvStateTag "0")
 * a key opens TvLearnGuideA2Activity for it, and learned keys show selected; the title's done
 * button leaves it. Learn mode and downloads post CanloopEvent(true) so that the pager stops
 * swiping, and CanloopEvent(false) when they end. The sheet also renames (subset/modify),
 * deletes (subset/delete), shows the voice commands and the device's aliases.
 */
package com.mivoria.z1.version4.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.LoadEvent;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.devicea2.tva2.TvLearnGuideA2Activity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class TvRemoteFragment extends BaseFragment implements View.OnClickListener {
    private static final String DEVICE = "tvDevice";
    private static final int KEYS = 139;
    private static final int RENAMED = 71;
    private static final int DELETED = 23;
    private static final int FAILED = 24;

    /** What TvLearnGuideA2Activity calls each key ("learnGuide"), by the key's operation. */
    private static final Map<String, Integer> LEARN_CODES = new HashMap<>();

    static {
        LEARN_CODES.put("powertv", 10);
        LEARN_CODES.put("mute", 13);
        LEARN_CODES.put("signal", 31);
        LEARN_CODES.put("boot", 7);
        LEARN_CODES.put("menu", 9);
        LEARN_CODES.put("back", 8);
        LEARN_CODES.put("up", 2);
        LEARN_CODES.put("down", 3);
        LEARN_CODES.put("left", 4);
        LEARN_CODES.put("right", 5);
        LEARN_CODES.put("ok", 6);
        LEARN_CODES.put("volplus", 11);
        LEARN_CODES.put("volminus", 12);
        LEARN_CODES.put("chplus", 32);
        LEARN_CODES.put("chminus", 33);
        LEARN_CODES.put("0", 30);
        for (int digit = 1; digit <= 9; digit++) {
            LEARN_CODES.put(String.valueOf(digit), 20 + digit);
        }
    }

    protected DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private TitleView titleView;
    private TextView loadTv;
    private TextView learnTipTv;
    private final Map<String, TextView> keys = new LinkedHashMap<>();
    private final Set<String> learned = new HashSet<>();
    /** An A2 remote with a code set: every key works. */
    private boolean library;
    private boolean isLearn;
    private boolean isLoading;
    /** Whether the page's view was made before (the arguments only set how it starts). */
    private boolean viewMade;

    /** true for a TV, false for a set-top box. */
    protected abstract boolean isTv();

    /** true for an A1 hub (keys only learned), false for an A2 hub (code sets). */
    protected abstract boolean isA1();

    /**
     * The page of the device; the page keeps the device itself (and saves it with its state), so
     * its position in the pager's list is not needed.
     */
    protected static <T extends TvRemoteFragment> T with(T fragment, DeviceEntityV4.DataBean.DevicesBean devicesBean, int pos) {
        fragment.devicesBean = devicesBean;
        return fragment;
    }

    private String deviceType() {
        return isTv() ? "004" : "006";
    }

    /** The download of an A2 remote's code set reports its progress: countNum keys, loadNum done. */
    public void onEventMainThread(LoadEvent event) {
        JSONObject json;
        try {
            json = JSON.parseObject(event.getMsg());
        } catch (RuntimeException e) {
            return;
        }
        if (json == null || !deviceType().equals(json.getString("deviceType")) || loadTv == null) {
            return;
        }
        int count = json.getIntValue("countNum");
        int done = json.getIntValue("loadNum");
        if (count <= 0) {
            return;
        }
        if (done >= count) {
            setLoading(false);
            ToastUtil.show(R.string.tv_load_complete);
            queryKeys();
        } else {
            setLoading(true);
            loadTv.setText(getString(R.string.tv_load_progress, done * 100 / count));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (devicesBean == null && savedInstanceState != null) {
            devicesBean = (DeviceEntityV4.DataBean.DevicesBean) savedInstanceState.getSerializable(DEVICE);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(DEVICE, devicesBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private String argument(String key) {
        Object value = getArguments() == null ? null : getArguments().get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_remote, container, false);
        titleView = view.findViewById(R.id.title_tv_remote);
        loadTv = view.findViewById(R.id.tv_tv_load);
        learnTipTv = view.findViewById(R.id.tv_learn_tip);
        // The device's own name, else its brand, else what it is.
        String name = TextUtils.isEmpty(devicesBean.getDeviceName()) ? devicesBean.getDeviceBrand() : devicesBean.getDeviceName();
        titleView.setHead(TextUtils.isEmpty(name) ? getString(isTv() ? R.string.tv : R.string.tv_box) : name);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                if (isLearn) {
                    setLearn(false);
                } else if (!isLoading) {
                    showMenu();
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
        collectKeys(view.findViewById(R.id.ll_tv_keys));
        // A set-top box page has the box's power and the TV's power; a TV page only its own.
        keys.get("powertv").setVisibility(isTv() ? View.GONE : View.VISIBLE);
        if (isTv()) {
            keys.remove("powertv");
        }
        // The arguments say how the page starts; a view made again keeps the page's mode.
        if (!viewMade && !isA1() && "1".equals(argument("loadStatus")) && deviceType().equals(argument("loadErrorType"))) {
            loadTv.setText(getString(R.string.tv_load_progress, 0));
            setLoading(true);
        } else {
            loadTv.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        setLearn(viewMade ? isLearn : isA1() && "0".equals(argument("tvStateTag")));
        viewMade = true;
        return view;
    }

    /** Every view under the group that carries its operation as tag is a key. */
    private void collectKeys(View view) {
        if (view instanceof TextView && view.getTag() instanceof String) {
            keys.put((String) view.getTag(), (TextView) view);
            view.setOnClickListener(this);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectKeys(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        queryKeys();
    }

    private void setLoading(boolean loading) {
        if (isLoading != loading) {
            EventBus.getDefault().post(new CanloopEvent(loading));
        }
        isLoading = loading;
        loadTv.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void setLearn(boolean learn) {
        if (isLearn != learn) {
            EventBus.getDefault().post(new CanloopEvent(learn));
        }
        isLearn = learn;
        learnTipTv.setVisibility(learn ? View.VISIBLE : View.GONE);
        if (learn) {
            titleView.setHeadFuntionGone();
            titleView.setHeadFuntionTxt(R.string.tv_learn_done);
        } else {
            titleView.setHeadFuntionTxtGone();
            titleView.setHeadFuntion(R.drawable.icon_device_more);
        }
        showKeys();
    }

    /** Learn mode: every key can be learned, learned ones selected. Otherwise only working keys. */
    private void showKeys() {
        for (Map.Entry<String, TextView> key : keys.entrySet()) {
            boolean known = learned.contains(key.getKey());
            boolean works = isLearn || known || (library && !isA1());
            key.getValue().setSelected(isLearn && known);
            key.getValue().setEnabled(works);
            key.getValue().setAlpha(works ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof String)) {
            return;
        }
        String oper = (String) v.getTag();
        if (isLearn) {
            learn(oper);
        } else if (!isLoading) {
            control(oper);
        }
    }

    private void learn(String oper) {
        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            VirtualHouseUtils.INSTANCE.showTips();
            return;
        }
        Integer code = "power".equals(oper) ? Integer.valueOf(isTv() ? 10 : 1) : LEARN_CODES.get(oper);
        Intent intent = new Intent(getContext(), TvLearnGuideA2Activity.class);
        intent.putExtra("learnGuide", code);
        intent.putExtra("isTv", isTv());
        intent.putExtra("ziId", devicesBean.getZiId());
        intent.putExtra("deviceId", devicesBean.getId());
        intent.putExtra("deviceModel", devicesBean.getDeviceModel());
        if (!argument("subVersion").isEmpty()) {
            intent.putExtra("subVersion", argument("subVersion"));
        }
        startActivity(intent);
    }

    private HashMap<String, Object> ids() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", deviceType());
        map.put("ziId", devicesBean.getZiId());
        return map;
    }

    private NetWorkUtil.ReqCallBack reply(int success, Object carried) {
        return new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                boolean ok = json != null && json.getIntValue("flag") == 1;
                Message msg = Message.obtain();
                msg.what = ok ? success : FAILED;
                msg.obj = ok ? (carried != null ? carried : json) : (json == null ? "" : json.getString("msg"));
                if (success != KEYS || ok) {
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                if (success != KEYS) {
                    Message msg = Message.obtain();
                    msg.what = FAILED;
                    msg.obj = message;
                    callBackUiThread(msg);
                }
            }
        };
    }

    private void control(String oper) {
        ShakeUtil.setShake();
        HashMap<String, Object> map = ids();
        map.put("oper", oper);
        map.put("isVirtual", devicesBean.isVirtual());
        NetWorkUtil.instans().requestPostByAsyBody("subset/control?", map, "{}", reply(0, ""));
    }

    private void queryKeys() {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> e : ids().entrySet()) {
            map.put(e.getKey(), String.valueOf(e.getValue()));
        }
        NetWorkUtil.instans().requestGetByAsy("subset/getControlKeys?", map, reply(KEYS, null));
    }

    private void showMenu() {
        DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), position -> {
            switch (position) {
                case 1:
                    if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                        VirtualHouseUtils.INSTANCE.showTips();
                        return;
                    }
                    ConfirmDialog confirm = new ConfirmDialog(getContext(), which -> {
                        if (which == 1) {
                            NetWorkUtil.instans().requestPostByAsyBody("subset/delete?", ids(), "{}", reply(DELETED, ""));
                        }
                    });
                    confirm.setContent(R.string.sure_delete_device);
                    confirm.setCancleBtn(R.string.cancel);
                    confirm.setSureBtn(R.string.sure);
                    confirm.setCancelable(false);
                    confirm.show();
                    break;
                case 3:
                    Intent voice = new Intent(getContext(), VoiceDeclareActivity.class);
                    voice.putExtra("tag", deviceType());
                    startActivity(voice);
                    break;
                case 4:
                    if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                        VirtualHouseUtils.INSTANCE.showTips();
                        return;
                    }
                    setLearn(true);
                    break;
                case 5:
                    if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                        VirtualHouseUtils.INSTANCE.showTips();
                        return;
                    }
                    ConfirmNameDialog rename = new ConfirmNameDialog(getContext(), (which, name) -> {
                        if (which == 1 && !TextUtils.isEmpty(name == null ? "" : name.trim())) {
                            HashMap<String, Object> map = ids();
                            map.put("name", name.trim());
                            NetWorkUtil.instans().requestPostByAsyBody("subset/modify?", map, "{}", reply(RENAMED, name.trim()));
                        }
                    });
                    rename.setMaxEms(12);
                    rename.setOldName(titleView.getHead());
                    rename.setContent("修改设备名称");
                    rename.setCancleBtn(R.string.cancel);
                    rename.setSureBtn(R.string.sure);
                    rename.setCancelable(false);
                    rename.show();
                    break;
                case 7:
                    Intent alias = new Intent(getContext(), DeviceOtherNameActivity.class);
                    alias.putExtra("ziId", devicesBean.getZiId());
                    alias.putExtra("deviceType", deviceType());
                    alias.putExtra("deviceModel", devicesBean.getDeviceModel());
                    alias.putExtra("addressId", devicesBean.getAddressId());
                    alias.putExtra("deviceId", devicesBean.getId());
                    startActivity(alias);
                    break;
                default:
                    break;
            }
        });
        dialog.setContent();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        dialog.show();
    }

    private void callBackUiThread(Message msg) {
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case KEYS:
                JSONObject json = (JSONObject) msg.obj;
                JSONArray list = json.getJSONArray("data");
                learned.clear();
                for (int i = 0; list != null && i < list.size(); i++) {
                    JSONObject key = list.getJSONObject(i);
                    if (!key.getBooleanValue("disabled")) {
                        learned.add(key.getString("name"));
                    }
                }
                library = json.getBooleanValue("library");
                showKeys();
                break;
            case RENAMED:
                devicesBean.setDeviceName((String) msg.obj);
                titleView.setHead((String) msg.obj);
                break;
            case DELETED:
                ToastUtil.show("删除成功");
                delayFinish(2000);
                break;
            case FAILED:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
