/*
 * Lists the timed scene-mode entries fetched from the server and lets the user toggle, edit, add
 * or swipe-delete them. Each time the screen resumes, selectModelTime fetches the entries and
 * passes the parsed TimeSetEntity to callBackUiThread as message 157. That handler replaces
 * mDatas, builds a new adapter and wires the swipe menu and click listeners. Row taps open
 * TimeSettingActivity in edit mode with the row's entity, the add icon opens it in create mode,
 * and toggle clicks from the adapter post updateModelTime with the row id and clickVal. The
 * isHaveDevice extra decides whether the list and the add row are shown at all.
 */
package com.mivoria.z1.model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.AddModelEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.listener.OnRecyclerItemClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements SwipeItemClickListener so plain row taps reach onItemClick below, while the add
 * icon's taps come through the onClick override.
 */
public class ModelTimeSetActivity extends BaseActivity implements SwipeItemClickListener {

    /**
     * Holds the rows currently shown. Each successful fetch replaces it wholesale, so positions
     * from the adapter and the swipe menu index into the most recently installed list.
     */
    private List<TimeSetEntity.ObjEntity> mDatas;
    private TitleView mTitleView;
    private SwipeMenuRecyclerView mRecyclerView;
    private ImageView timeAdd;
    private ModelTimeSetAdapter mModelTimeSetAdapter;
    private RelativeLayout noDeviceRl;
    private RelativeLayout allAddRl;
    /**
     * Raw intent extra. The string "1" shows the list and the add row; any other value hides both
     * and shows the no-device notice.
     */
    private String isHaveDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_time_set);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume, rather than once in onCreate, makes additions and edits made
        // in TimeSettingActivity appear when the user comes back.
        selectModelTime();
    }

    private void initView() {
        // Cast to String, so the caller must put a String extra. initView and callBackUiThread
        // both call equals on it, so the extra must be present.
        isHaveDevice = (String) getIntent().getExtras().get("isHaveDevice");
        noDeviceRl = findViewById(R.id.rl_text_declare_no_device);
        allAddRl = findViewById(R.id.rl_time_set_add);
        timeAdd = findViewById(R.id.iv_time_set_add);
        mTitleView = findViewById(R.id.title_model_time_set);
        mTitleView.setHead(R.string.add_time_set);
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
        // Starts empty so the field is non-null before the first fetch completes.
        mDatas = new ArrayList<>();
        mRecyclerView = findViewById(R.id.smr_set_model_time_list);
        // Passing this routes the tap to the onClick override further down.
        timeAdd.setOnClickListener(this);

        // Sets the initial visibility before any data arrives; callBackUiThread repeats the same
        // test after each load.
        if (isHaveDevice.equals("1")) {
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noDeviceRl.setVisibility(View.VISIBLE);
            allAddRl.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the same red delete item on the right side of every row, whatever the viewType. Its
     * width comes from the x60 dimension resource and its height fills the row.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.x60);
            SwipeMenuItem deleteItem = new SwipeMenuItem(ModelTimeSetActivity.this)
                    .setBackground(R.color.z1_ff0000)
                    .setText(R.string.delete)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。
        }
    };

    /**
     * Closes the menu first, so the row slides back whether or not the delete goes ahead; only
     * taps on right-side menu items are acted on.
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            int adapterPosition = menuBridge.getAdapterPosition();
            int menuPosition = menuBridge.getPosition();
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                // Checks connectivity before asking for confirmation. An offline tap only shows
                // the network error toast.
                if (DensityUtil.isNetworkConnected(ModelTimeSetActivity.this)) {
                    // adapterPosition is captured here but looked up in mDatas only when the
                    // dialog callback fires with param 1.
                    ConfirmDialog dialog_k = new ConfirmDialog(ModelTimeSetActivity.this, new Callback() {
                        @Override
                        public void callback(int param) {
                            if (param == 1) {
                                delModelTime(mDatas.get(adapterPosition).getId().toString());
                            }
                        }
                    });
                    dialog_k.setContent("确认删除时间设置？");
                    dialog_k.setCancleBtn(R.string.cancel);
                    dialog_k.setSureBtn(R.string.sure);
                    // Back presses and outside taps do not dismiss the dialog.
                    dialog_k.setCancelable(false);
                    dialog_k.show();
                } else {
                    ToastUtil.show(R.string.net_error);
                }
            }
        }
    };

    /**
     * A deleted entry sends 159, which fetches the list again; a refusal or failure sends 162 with
     * its text.
     */
    private void delModelTime(String modelId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", modelId);
        NetWorkUtil.instans().requestPostByAsynewApi("timeManager/deleteSceneTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                AddModelEntity entity = JSON.parseObject(result, AddModelEntity.class);
                Message msg = Message.obtain();
                msg.what = entity.getFlag() == 1 ? 159 : 162;
                msg.obj = entity.getMsg();
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String str) {
                Message msg = Message.obtain();
                msg.what = 162;
                msg.obj = str;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Fetches the entries with an empty parameter map. A success whose flag is 1 sends the entity
     * as message 157, and a transport failure sends the error text as message 158.
     */
    private void selectModelTime() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();

        util.requestGetByAsy("scene/houseScene/selectModelTime?", map, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("selectModelTime", "ShareDeviceActivity onSuccess()" + result);
                final TimeSetEntity memberEntity = JSON.parseObject(result, TimeSetEntity.class);
                // A response whose flag is not 1 sends no message, so the list keeps its previous
                // contents.
                if (1 == memberEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = memberEntity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String str) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = str;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Handles the add icon. A flag of false tells TimeSettingActivity to create a new entry rather
     * than edit one.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_time_set_add) {
            Intent intent = new Intent(ModelTimeSetActivity.this, TimeSettingActivity.class);
            intent.putExtra("flag", false);
            startActivity(intent);

        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Dispatches by message code: 157 installs a freshly fetched list, 159 refetches, and 161
        // and 162 show the text of an update's result.
        switch (msg.what) {
            case 157://4、查看情景下的定时
                TimeSetEntity memberEntity = (TimeSetEntity) msg.obj;
                mDatas = memberEntity.getObj();
                // A new adapter is built on every fetch instead of updating the old one, so the
                // layout manager, swipe setup and listeners below are applied again each time.
                mModelTimeSetAdapter = new ModelTimeSetAdapter(this, mDatas);
                RecyclerViewNoBugLinearLayoutManager mRecyclerViewLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
                mRecyclerViewLinearLayoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);
                if (isHaveDevice.equals("1")) {
                    allAddRl.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    allAddRl.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                }
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(mRecyclerViewLinearLayoutManager);
                mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
                mRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
                mRecyclerView.setAdapter(mModelTimeSetAdapter);
                // Plain row taps reach onItemClick with the adapter position.
                mRecyclerView.setSwipeItemClickListener(this);
                mModelTimeSetAdapter.setmOnItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onClick(View v, int position, List<String> imgList, int clickVal) {
                        // Looks up the row in mDatas at click time and sends clickVal as openFlag;
                        // for example, a clickVal of 0 posts openFlag "0".
                        updateModelTime(mDatas.get(position).getId().toString(), clickVal);
                    }

                    @Override
                    public void onLongClick(View v, int position) {
                    }
                });
                break;
            case 158:
                ToastUtil.show((String) msg.obj);
                break;
            case 159:
                selectModelTime();
                break;
            // This is the success result of updateModelTime, and the server's msg text is shown as
            // a toast.
            case 161://6、定时的修改
                AddModelEntity fail = (AddModelEntity) msg.obj;
                ToastUtil.show(fail.getMsg().toString());
                break;
            // This is the failure result of updateModelTime, from either a non-1 flag or a
            // transport error; msg.obj is cast to String here.
            case 162://6、定时的修改
                String fail_reason = (String) msg.obj;
                ToastUtil.show(fail_reason);
                break;
            default:
                break;
        }
    }

    /**
     * Posts only id and openFlag. TimeSettingActivity posts to the same endpoint but also sends
     * modelType, execTime and the repeat fields.
     */
    private void updateModelTime(String Id, int clickVal) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", Id);
        map.put("openFlag", String.valueOf(clickVal));

        util.requestPostByAsynewApi("timeManager/updateSceneTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("updateModelTime", "ShareDeviceActivity onSuccess()" + result);
                final AddModelEntity memberEntity = JSON.parseObject(result, AddModelEntity.class);
                if (1 == memberEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 161;
                    msg.obj = memberEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 162;
                    msg.obj = memberEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                Message req_msg = Message.obtain();
                req_msg.what = 162;
                req_msg.obj = msg;
                callBackUiThread(req_msg);
            }
        });
    }

    /**
     * Opens TimeSettingActivity in edit mode with the tapped row's entity under the key mDatas.
     * TimeSettingActivity reads that key back to prefill its fields.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        Intent intent = new Intent(ModelTimeSetActivity.this, TimeSettingActivity.class);
        intent.putExtra("flag", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mDatas", mDatas.get(position));
        intent.putExtras(bundle);
        startActivity(intent);


    }
}
