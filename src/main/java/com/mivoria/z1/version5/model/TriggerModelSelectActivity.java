/*
 * Lets the user pick which scene a device trigger should run, then saves that choice to the
 * server. Four fixed preset rows and a server-fetched list of custom scenes share one selection
 * state: `modelId` and `keyName` are overwritten by whichever row or list item was clicked last.
 * `initView` must run before the first `onResume` fetch, because the fetch result is copied into
 * the list the adapter was built around. Every network callback is turned into a `Message` whose
 * `what` code picks the branch in `callBackUiThread`. The row for a new custom scene opens a
 * naming dialog, creates the scene, then opens its detail screen.
 */
package com.mivoria.z1.version5.model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.AddPanelModelEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.ybl.panel.SafeModelAdapter;
import com.mivoria.z1.ybl.panel.YblModelDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles both plain clicks on the preset rows (`onClick`) and item clicks in the swipe list
 * (`onItemClick`); both paths write the same selection fields.
 */
public class TriggerModelSelectActivity extends BaseActivity implements SwipeItemClickListener {
    private TitleView mTitleView;
    private RelativeLayout inHomeRl, outHomeRl, inBedRl, outBedRl,userDefineRl;
    private ImageView inHomeIv, outHomeIv, inBedIv, outBedIv;
    /**
     * Holds the most recent fetch result; it is copied into `customList` for display rather than
     * shown directly.
     */
    private List<TimeSetEntity.DataBean> mDatas = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so it must only be changed in place
     * (clear/addAll), never reassigned.
     */
    private List<TimeSetEntity.DataBean> customList = new ArrayList<>();
    private SwipeMenuRecyclerView myPanelModelListView;
    private SafeModelAdapter mAdapter;
    private LinearLayout ll_no_office;
    private  String id;
    /**
     * Scene id sent on save; an empty string means nothing is selected and blocks the save.
     */
    private String modelId ="";
    /**
     * Scene id passed in by the caller, given to the adapter so the current choice can be
     * highlighted when the screen opens.
     */
    private String chooseModelId ="";
    private String configKey;
    private String inhomeId ="";
    private String outHomeId ="";
    private String inbedId ="";
    private String outBedId ="";
    /**
     * Name of the current selection; its initial value from the intent decides which preset tick
     * is shown.
     */
    private String keyName ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_model_select);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        selectModelTime();
    }

    private void initView() {
        // `get("id").toString()` throws if the extras or the "id" key are absent, so callers must
        // always supply it.
        id = getIntent().getExtras().get("id").toString();
        configKey = (String) getIntent().getExtras().get("configKey");
        keyName = (String)getIntent().getExtras().get("keyName");
        chooseModelId = (String)getIntent().getExtras().get("modelId");
        ll_no_office = (LinearLayout) findViewById(R.id.ll_no_office);
        myPanelModelListView = (SwipeMenuRecyclerView) findViewById(R.id.my_share_list);
        inHomeRl = (RelativeLayout) findViewById(R.id.rl_in_home_model);
        outHomeRl = (RelativeLayout) findViewById(R.id.rl_out_home_model);
        inBedRl = (RelativeLayout) findViewById(R.id.rl_in_bed_model);
        outBedRl = (RelativeLayout) findViewById(R.id.rl_out_bed_model);
        userDefineRl = (RelativeLayout) findViewById(R.id.rl_user_defined);

        inHomeIv = (ImageView) findViewById(R.id.ImageView01);
        outHomeIv = (ImageView) findViewById(R.id.ImageView02);
        inBedIv = (ImageView) findViewById(R.id.ImageView03);
        outBedIv = (ImageView) findViewById(R.id.ImageView04);

        mTitleView = (TitleView) findViewById(R.id.title_model_select);
        mTitleView.setHead("选择配置的场景");
        mTitleView.setHeadFuntionTxtAndSise16("保存");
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
                // Saving needs a selection; with `modelId` still empty, only a toast is shown and
                // no request is sent.
                if(modelId.isEmpty()){
                    ToastUtil.show("请选择情景模式");
                }else{
                    subsetSetscene();
                }

            }

            @Override
            public void onFunctionText() {

            }
        });
        inHomeRl.setOnClickListener(this);
        outHomeRl.setOnClickListener(this);
        inBedRl.setOnClickListener(this);
        outBedRl.setOnClickListener(this);
        userDefineRl.setOnClickListener(this);
        // Only sets the initial tick; a name matching none of the four presets, such as a custom
        // scene name, leaves all four ticks hidden.
        switch (keyName){
            case "回家模式":
                inHomeIv.setVisibility(View.VISIBLE);
                break;
            case "离家模式":
                outHomeIv.setVisibility(View.VISIBLE);
                break;
            case "睡眠模式":
                inBedIv.setVisibility(View.VISIBLE);
                break;
            case "起床模式":
                outBedIv.setVisibility(View.VISIBLE);
                break;
        }
        // The adapter keeps a reference to `customList`, which is filled later by `setViewDate`;
        // it starts empty until the first fetch returns.
        mAdapter = new SafeModelAdapter(customList, this, 100,chooseModelId);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);
        myPanelModelListView.setVisibility(View.VISIBLE);
        myPanelModelListView.setHasFixedSize(true);
        myPanelModelListView.setLayoutManager(layoutManager);
        myPanelModelListView.setSwipeMenuCreator(swipeMenuCreator);
        myPanelModelListView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        myPanelModelListView.setAdapter(mAdapter);
        myPanelModelListView.setSwipeItemClickListener(this);

        if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
            Constans.deviceNumListPosition = 0;
        }
        // For houses whose category is 3 or 5, the `ll_no_office` section is hidden, looked up at
        // the current `Constans.deviceNumListPosition`.
        if (Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory() == 3
                || Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory() == 5) {
            ll_no_office.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each preset case does the same four steps: set `modelId` and `keyName`, show only its
        // own tick, and reset the adapter with 100 and an empty id. Passing the same 100 that the
        // adapter was built with clears any custom-list highlight, so only one selection ever
        // looks active.
        switch (v.getId()){
            //人在离家
            case R.id.rl_out_home_model:
                modelId =outHomeId;
                keyName = "离家模式";
                outHomeIv.setVisibility(View.VISIBLE);
                inHomeIv.setVisibility(View.GONE);
                inBedIv.setVisibility(View.GONE);
                outBedIv.setVisibility(View.GONE);
                mAdapter.setIsShowSelcet(100,"");
                mAdapter.notifyDataSetChanged();
                break;
          //人在睡眠
            case R.id.rl_in_bed_model:
                modelId =inbedId;
                keyName = "睡眠模式";
                inBedIv.setVisibility(View.VISIBLE);
                outHomeIv.setVisibility(View.GONE);
                inHomeIv.setVisibility(View.GONE);
                outBedIv.setVisibility(View.GONE);
                mAdapter.setIsShowSelcet(100,"");
                mAdapter.notifyDataSetChanged();
                break;
           //人在起床
            case R.id.rl_out_bed_model:
                modelId =outBedId;
                keyName = "起床模式";
                outBedIv.setVisibility(View.VISIBLE);
                outHomeIv.setVisibility(View.GONE);
                inHomeIv.setVisibility(View.GONE);
                inBedIv.setVisibility(View.GONE);
                mAdapter.setIsShowSelcet(100,"");
                mAdapter.notifyDataSetChanged();
                break;
            //人在回家
            case R.id.rl_in_home_model:
                modelId =inhomeId;
                keyName = "回家模式";
                inHomeIv.setVisibility(View.VISIBLE);
                outHomeIv.setVisibility(View.GONE);
                inBedIv.setVisibility(View.GONE);
                outBedIv.setVisibility(View.GONE);
                mAdapter.setIsShowSelcet(100,"");
                mAdapter.notifyDataSetChanged();
                break;
            // The custom row does not change the selection; it only opens the naming dialog to
            // create a new scene.
            case R.id.rl_user_defined:
                showModifyPop();
                break;
        }

    }

    /**
     * 弹出重命名对话框
     */
    public void showModifyPop() {

        // The dialog reports 0 for cancel and 1 for confirm; a blank or whitespace-only name is
        // dropped, but a valid name is sent untrimmed, so " A " is posted with its spaces.
        RenameNameDialog d = new RenameNameDialog(this, new Callback1() {
            @Override
            public void callback(int position,String positioName ) {
                switch (position) {
                    case 0: //左侧取消
                        break;
                    case 1:  //右侧修改
                        String str = positioName.trim();
                        if (TextUtils.isEmpty(str)) {
                            return;
                        }
                        addModelBasic(positioName);
                        break;

                }

            }
        });

        // Input is limited to 12 ems, and the dialog cannot be dismissed by tapping outside, since
        // `setCancelable(false)` is set.
        d.setMaxEms(12);
        d.setHintName("");
        d.setContent("设置情景模式名称");
        d.setCancleBtn(R.string.cancel);
        d.setSureBtn(R.string.save);
        d.setCancelable(false);
        d.show();
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Codes come in pairs from the request methods below: 157/158 for the scene fetch, 293/294
        // for the save, and 295/296 for creation. Failure codes carry a `String` message in `obj`.
        switch (msg.what) {

            case 151:
                // After a delete succeeds, the list is fetched again so the removed scene
                // disappears.
                ToastUtil.show("删除成功");
                selectModelTime();
                break;
            case 152:
                ToastUtil.show((String) msg.obj);
                break;

            // `mDatas` is replaced with the new response and then copied into the adapter's list
            // via `setViewDate`.
            case 157:
                TimeSetEntity entity = (TimeSetEntity) msg.obj;
                    mDatas.clear();
                    mDatas.addAll(entity.getData());
                // The preset rows take their ids from the house's presets in the list, by type:
                // "1" home, "2" away, "3" sleep, "4" wake-up.
                inhomeId = outHomeId = inbedId = outBedId = "";
                for (TimeSetEntity.DataBean bean : mDatas) {
                    if ("1".equals(bean.getModelType())) {
                        inhomeId = bean.getModelId();
                    } else if ("2".equals(bean.getModelType())) {
                        outHomeId = bean.getModelId();
                    } else if ("3".equals(bean.getModelType())) {
                        inbedId = bean.getModelId();
                    } else if ("4".equals(bean.getModelType())) {
                        outBedId = bean.getModelId();
                    }
                }
                if (mDatas != null) {
                    setViewDate(mDatas);
                }

                break;
            case 158:
                ToastUtil.show((String) msg.obj);
                break;

            case 293:
                // Posts an `EventBusEntity` carrying a fixed text to other EventBus subscribers,
                // then closes this screen 2000 ms later using the activity's handler.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                ToastUtil.show("保存成功");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;
            case 294:
                ToastUtil.show((String) msg.obj);
                break;
            case 295://创建
                AddPanelModelEntity addPanelModelEntity = (AddPanelModelEntity) msg.obj;
                // Opens the detail screen for the scene just created, passing its type, id and
                // name from the response plus the stored houseId. When the user returns,
                // `onResume` fetches the list again, so the new scene appears.
                Intent intent = new Intent(this, YblModelDetailActivity.class);
                intent.putExtra("model", addPanelModelEntity.getData().getModelType());
                intent.putExtra("isAdd", false);
                intent.putExtra("isCheckBoxOpen", false);
                intent.putExtra("modelId", addPanelModelEntity.getData().getId());
                intent.putExtra("isHaveDevice", "1");
                intent.putExtra("repeatTime", "");
                intent.putExtra("setTime", "");
                intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                intent.putExtra("modelName", addPanelModelEntity.getData().getModelName());
                startActivity(intent);
                break;
            case 296://创建
                ToastUtil.show((String) msg.obj);
                break;

        }
    }
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator(){
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int height = getResources().getDimensionPixelSize(R.dimen.y50);
        }
    };
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();



            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

        }
    };
    /**
     * The device fields come from intent extras; each one must be present, because `toString()` on
     * a missing extra throws. `deviceType` is fixed to "048", and `modelId` is whatever selection
     * was made last.
     */
    private void subsetSetscene() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", getIntent().getExtras().get("deviceId").toString());
        map.put("deviceModel", getIntent().getExtras().get("deviceModel").toString());
        map.put("deviceType",  "048");
        map.put("pushKey", getIntent().getExtras().get("pushKey").toString());
        map.put("ziId", getIntent().getExtras().get("ziId").toString());
        map.put("modelId",modelId);

        // Only a response flag of 1 produces a message (293); any other flag on a successful
        // response produces no UI feedback.
        netWorkUtil.requestPostByAsyBody("subset/scene/setScene?", map,"{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetSetscene","ShareDeviceActivity onSuccess()"+respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 293;
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String title) {
                Message msg = Message.obtain();
                msg.what = 294;
                msg.obj = title;
                callBackUiThread(msg);
            }

        });
    }
    /**
     * Refills `customList` in place, because the adapter holds that exact instance; it then asks
     * the adapter to redraw everything.
     */
    private void setViewDate(List<TimeSetEntity.DataBean> list) {
        customList.clear();
        customList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // A list click clears all preset ticks, so a preset choice and a custom choice are never
        // shown together.
        inBedIv.setVisibility(View.GONE);
        outHomeIv.setVisibility(View.GONE);
        inHomeIv.setVisibility(View.GONE);
        outBedIv.setVisibility(View.GONE);
        // `position` indexes `customList`, the list the adapter displays. The clicked item's id
        // and name become the selection, and its position and id are passed to the adapter to move
        // the highlight.
        modelId = customList.get(position).getModelId();
        keyName = customList.get(position).getModelName();
        mAdapter.setIsShowSelcet(position,modelId);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 查询场景模式
     */
    private void selectModelTime() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // Resets a stale index to 0 when it points past the home list, for example size 2 and
        // index 2 gives 0. This keeps later lookups at `deviceNumListPosition` within range.
        if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
            Constans.deviceNumListPosition = 0;
        }
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // "isCustom" is sent as "1" along with the stored houseId; the response fills the swipe
        // list.
        map.put("isCustom", "1");

        netWorkUtil.requestGetByAsy("scene/houseScene/selectModelTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                TimeSetEntity entity = JSON.parseObject(respone, TimeSetEntity.class);
                // Flag 1 sends the parsed entity as code 157; any other flag sends the server
                // message as code 158.
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 158;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String title) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = title;
                callBackUiThread(msg);
            }
        });
    }
    /**
     * 新增情景模式
     */
    private void addModelBasic(final String ModelName) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("modelName", ModelName);
        netWorkUtil.requestPostByAsynewApi("scene/add?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("addModelBasic","onSuccess()"+respone);
                AddPanelModelEntity entity = JSON.parseObject(respone, AddPanelModelEntity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 295;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 296;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String title) {
                Message msg = Message.obtain();
                msg.what = 296;
                msg.obj = title;
                callBackUiThread(msg);
            }
        });
    }
}
