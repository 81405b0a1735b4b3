/*
 * Shows and edits the details of one place whose id and name arrive as intent extras. Every
 * onResume runs queryHouseInfo; its result reaches callBackUiThread as message 272 and fills the
 * rows through setViewDate. The loaded homeDetailEntity then backs the edit dialogs and the extras
 * handed to sub-screens. Edits are sent by addHouse as the whole data object in JSON, and a
 * successful save (270) triggers a fresh query. Deletion goes through delHouse and closes the
 * screen after message 276. A fixed place id marks the local virtual place, which is read from and
 * deleted in VirtualHouseUtils instead of on the server.
 */
package com.mivoria.z1.homemanage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.ChooseRoomTypeActivity;
import com.mivoria.z1.createfamily.floor.ChooseFloorRoomActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.ChangePicEntity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.HomeDetailEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.ChangeBgPicActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Objects;

/**
 * Row clicks reach onClick through setOnClickListener(this). Every result is funnelled into
 * callBackUiThread by a numeric what code: 270/271 for saving, 272/273 for loading and 276/277 for
 * deleting.
 */
public class MyNewHomeActivity extends BaseActivity {
    private TitleView mTitleView;
    private TextView homeNameTv, homeAreaTv, homepositionTv, homeNumberTv, tv_house_type, tv_home_manager;
    private ImageView homePicIv;
    private RelativeLayout homeNameRl, homeAreaRl, homepositionRl, homeNumberRl, rl_pic, homeGroupRl, homeManagerRl, homePicRl, deleteHomeRl, homeTransferRl,houseTypeRl;
    /**
     * Both are read once in initView. id keys every server request. name seeds the title and the
     * rename dialog's starting text, and each loaded detail that carries a name updates it.
     */
    private String id, name;
    private LoadingDialog mLoadingDialog;
    /**
     * Null until the first 272 message. The position, room-management and edit paths read its
     * data, so they need a load to have finished.
     */
    private HomeDetailEntity homeDetailEntity;
    /**
     * Cleared once a picture arrives by event, after which setViewDate no longer overwrites the
     * image with the server picUrl; nothing in this class sets it back to true.
     */
    private boolean isSetMainBgPic = true;
    /**
     * Taken from the loaded data in the 272 branch. Together with
     * VirtualHouseUtils.isVirtualHome() it gates every edit row except deletion.
     */
    private boolean isVirtual = false;//是否是虚拟场所

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_new_home);
        // initView only reads extras and wires views; the data itself loads in onResume, which
        // runs after onCreate.
        initView();
    }

    //    EventBus  ChangePicEntity 更改主界面图片
    public void onEventMainThread(ChangePicEntity event) {
        // EventBus calls onEventMainThread methods on the main thread, so the image view can be
        // touched directly here; the message is either a wallpaper number or an image address.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyU", msg);
        setMainBgPic(msg);
    }

    //    EventBus  EventBusEntity 收到“关闭”时结束页面
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // Only the exact text "关闭" closes the screen; any other EventBusEntity message is only
        // logged.
        if (msg.equals("关闭")){
            finish();
        }
    }

    //    根据消息更改场所背景图：1-4 为内置壁纸，其他按图片地址加载
    private void setMainBgPic(String msg) {
        // Set first, so a later refresh (onResume, then 272, then setViewDate) keeps the picture
        // chosen here instead of reloading data.getPicUrl().
        isSetMainBgPic = false;
        // Example: msg "3" shows pic_wallpaper03, while any other value, such as an image address,
        // falls to default and is loaded by GlideExts.
        switch (msg) {
            case "1":
                homePicIv.setImageDrawable(getResources().getDrawable(R.drawable.pic_wallpaper01));
                break;
            case "2":
                homePicIv.setImageDrawable(getResources().getDrawable(R.drawable.pic_wallpaper02));
                break;
            case "3":
                homePicIv.setImageDrawable(getResources().getDrawable(R.drawable.pic_wallpaper03));
                break;
            case "4":
                homePicIv.setImageDrawable(getResources().getDrawable(R.drawable.pic_wallpaper04));
                break;
            default:
                GlideExts.INSTANCE.load(msg,homePicIv);
                break;
        }
    }

    private void initView() {
        // Both extras must be present, because get(...).toString() throws if either is missing.
        id = getIntent().getExtras().get("id").toString();
        name = getIntent().getExtras().get("name").toString();
        tv_house_type = (TextView) findViewById(R.id.tv_house_type);
        tv_home_manager = (TextView) findViewById(R.id.tv_home_manager);
        homeNameTv = (TextView) findViewById(R.id.tv_home_name_hehe);
        homeAreaTv = (TextView) findViewById(R.id.tv_home_area);
        homepositionTv = (TextView) findViewById(R.id.tv_home_position);
        homeNumberTv = (TextView) findViewById(R.id.tv_home_number);
        homeNameRl = (RelativeLayout) findViewById(R.id.rl_home_name);
        homeAreaRl = (RelativeLayout) findViewById(R.id.rl_home_area);
        homepositionRl = (RelativeLayout) findViewById(R.id.rl_home_position);
        homeNumberRl = (RelativeLayout) findViewById(R.id.rl_home_number);
        homePicRl = (RelativeLayout) findViewById(R.id.rl_home_pic);
        rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
        homePicIv = (ImageView) findViewById(R.id.iv_home_pic_hehe);
        deleteHomeRl = (RelativeLayout) findViewById(R.id.rl_delete_home);
        homeGroupRl = (RelativeLayout) findViewById(R.id.rl_home_group);
        homeManagerRl = (RelativeLayout) findViewById(R.id.rl_home_manager);
        homeTransferRl = (RelativeLayout) findViewById(R.id.rl_home_transfer);
        houseTypeRl = (RelativeLayout) findViewById(R.id.rl_house_type);
        // Only these rows get the click listener; houseTypeRl and rl_pic are never wired, so
        // onClick has no case for them.
        homeNameRl.setOnClickListener(this);
        homeAreaRl.setOnClickListener(this);
        homepositionRl.setOnClickListener(this);
        homeNumberRl.setOnClickListener(this);
        homePicRl.setOnClickListener(this);
        deleteHomeRl.setOnClickListener(this);
        homeGroupRl.setOnClickListener(this);
        homeManagerRl.setOnClickListener(this);
        homeTransferRl.setOnClickListener(this);
        mTitleView = (TitleView) findViewById(R.id.title_my_new_home);
        mTitleView.setHead(name);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        // Only the back action does anything; the function and text buttons are empty.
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

        // The room-management and house-type rows stay visible only when AppIdUtil reports the
        // BaseZhiKong build.
        if (!AppIdUtil.isBaseZhiKong()) {
            homeManagerRl.setVisibility(View.GONE);
            houseTypeRl.setVisibility(View.GONE);
        }
        // In the work build the management row is relabelled; setViewDate may relabel it again for
        // category 3 places.
        if (AppIdUtil.isWork()){
            tv_home_manager.setText("办公区域管理");
        }
        // isOwner must be stored as an Integer extra, or the cast fails. A value of 1 shows the
        // transfer row and anything else hides it.
        if (((Integer) (getIntent().getExtras().get("isOwner"))) == 1) {
            homeTransferRl.setVisibility(View.VISIBLE);
        } else {
            homeTransferRl.setVisibility(View.GONE);
        }
        // In the ChuangWei build both picture rows are hidden, so the picture screen cannot be
        // opened from here.
        if (AppIdUtil.isChuangWei()) {
            homePicRl.setVisibility(View.GONE);
            rl_pic.setVisibility(View.GONE);
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume is how edits made in the sub-screens opened from onClick show
        // up on this page.
        queryHouseInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_home_name:
                // The same guard opens each edit case. A virtual place, known from the loaded data
                // or from VirtualHouseUtils, shows tips and returns with no action.
                if (isVirtual || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                showModifyPop("name");
                break;
            case R.id.rl_home_area:
                if (isVirtual  || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                showModifyPop("area");
                break;
            case R.id.rl_home_position:
                if (isVirtual || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                if (homeDetailEntity == null) {
                    return;
                }
                // Every extra except id comes from homeDetailEntity, so this needs a completed
                // load; floorList is passed through unchanged.
                Intent intent = new Intent(this, HomePositionActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("houseCategory", homeDetailEntity.getData().getHouseCategory());
                intent.putExtra("name", homeDetailEntity.getData().getName());
                intent.putExtra("houseTypeCode", homeDetailEntity.getData().getHouseTypeCode());
                intent.putExtra("floorList", homeDetailEntity.getData().getFloorList());
                intent.putExtra("latitude", homeDetailEntity.getData().getLat());
                intent.putExtra("longitude", homeDetailEntity.getData().getLon());
                intent.putExtra("place", homeDetailEntity.getData().getPlace());
                startActivity(intent);
                break;
            case R.id.rl_home_number:
                if (isVirtual || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                Intent intent1 = new Intent(this, DeviceNumberActivity.class);
                intent1.putExtra("id", id);
                startActivity(intent1);
                break;
            case R.id.rl_delete_home:
                // Callback position 1 runs delHouse and 0 does nothing. This row has no virtual
                // guard, because delHouse itself handles the virtual place locally.
                ConfirmDialog dialog = new ConfirmDialog(this, new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 0:
                                break;
                            case 1:
                                delHouse();
                                break;
                        }
                    }
                });
                dialog.setContent("删除场所后，所有已设置过的信息将被清除，是否确认删除？");
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.delete);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.rl_home_group:
                if (isVirtual || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                Intent intent3 = new Intent(this, HomeGroupActivity.class);
                intent3.putExtra("id", id);
                // The Integer isOwner extra is forwarded as a plain int, as it is for the transfer
                // screen.
                intent3.putExtra("isOwner", ((Integer) (getIntent().getExtras().get("isOwner"))).intValue());
                startActivity(intent3);
                break;
            case R.id.rl_home_manager:

                if (isVirtual || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                if (homeDetailEntity == null) {
                    return;
                }
                Intent intent4;
                // An empty floor list opens ChooseRoomTypeActivity. Otherwise
                // ChooseFloorRoomActivity is opened and receives the list.
                if (TextUtils.isEmpty(homeDetailEntity.getData().getFloorList())) {
                    intent4 = new Intent(this, ChooseRoomTypeActivity.class);
                } else {
                    intent4 = new Intent(this, ChooseFloorRoomActivity.class);
                    intent4.putExtra("floorList", homeDetailEntity.getData().getFloorList());
                }
                intent4.putExtra("houseTypeCode",homeDetailEntity.getData().getHouseTypeCode());
                // The office label is chosen when the loaded place has category 3, or when the
                // selected entry of the global home list (Constans at deviceNumListPosition) has
                // category 5. The second test reads shared state, not homeDetailEntity.
                if (homeDetailEntity.getData().getHouseCategory()==3||Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory()==5){
                    intent4.putExtra("houseTypeName","办公区域");
                }else {
                    intent4.putExtra("houseTypeName", "房间设置");
                }
                intent4.putExtra("houseName", name);
                intent4.putExtra("houseId", id);
                // houseCategory comes from the global home list entry, not from homeDetailEntity.
                intent4.putExtra("houseCategory", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory());
                startActivity(intent4);
                break;
            case R.id.rl_home_transfer:
                if (isVirtual || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                Intent intent5 = new Intent(this, HomeTransferActivity.class);
                intent5.putExtra("id", id);
                intent5.putExtra("isOwner", ((Integer) (getIntent().getExtras().get("isOwner"))).intValue());
                startActivity(intent5);
                break;
            case R.id.rl_home_pic:
                if (isVirtual || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                Intent intent6 = new Intent(this, ChangeBgPicActivity.class);
                intent6.putExtra("id", id);
                startActivity(intent6);
                break;
        }
    }

    /**
     * tag "name" edits the name; any other tag is treated as the area.
     */
    public void showModifyPop(final String tag) {
        RenameNameDialog dialog = new RenameNameDialog(this, new Callback1() {
            @Override
            public void callback(int position, String positioName) {
                // Position 1 is the save path. Blank or whitespace-only input is ignored, though a
                // non-blank value is stored untrimmed.
                if (position == 1) {
                    if (TextUtils.isEmpty(positioName.trim())) {
                        return;
                    }
                    if (homeDetailEntity == null) {
                        return;
                    }
                    if (tag.equals("name")) {
                        // The change is written into the loaded entity itself before the server
                        // answers. For an area edit the name is set to null first; fastjson leaves
                        // null fields out by default, so the body carries the area without a name.
                        homeDetailEntity.getData().setName(positioName);
                    } else {
                        homeDetailEntity.getData().setName(null);
                        homeDetailEntity.getData().setArea(positioName);
                    }
                    String s = JSONObject.toJSONString(homeDetailEntity.getData());
                    addHouse(s,tag);
                }
            }
        });
        // The rename starts from the current name and allows 16 ems. The area edit starts empty
        // with an empty hint and allows 10.
        if (tag.equals("name")) {
            dialog.setOldName(name);
            dialog.setContent(R.string.Set_family_name);
            dialog.setMaxEms(16);
        } else {
            dialog.setHintName("");
            dialog.setContent(R.string.Housing_area);
            dialog.setMaxEms(10);
            dialog.setInsertType();
        }
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.save);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 提交场所信息
     */
    private void addHouse(String s, final String tag) {
        // The loading dialog shown here is dismissed by the 270 or 271 branch.
        initLoadDialog();
        HashMap<String, String> map = new HashMap<>();
        // The parameter map stays empty; the whole place record travels as the JSON body s.
        NetWorkUtil.instans().requestPostByAsyBody("house/addHouse?", map, s, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("addHouse", "ShareDeviceActivity onSuccess()" + respone);
                HomeDetailEntity groupEntity = JSON.parseObject(respone, HomeDetailEntity.class);
                // Flag 1 means success and leads to a re-query through 270. Any other flag, or a
                // network failure, sends the text as 271 for a toast.
                if (1 == groupEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 270;
                    message.obj = groupEntity;
                    callBackUiThread(message);

                } else {
                    Message msg = getHandler().obtainMessage(271);
                    msg.obj = groupEntity.getMsg();
                    callBackUiThread(msg);

                }
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(271);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 273:
            case 277:
                if (mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 272:
                // The null check matters because the virtual-place path of queryHouseInfo posts
                // 272 without ever creating the dialog.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                homeDetailEntity = (HomeDetailEntity) msg.obj;
                // If data is null, the rows keep their old text, but homeDetailEntity is still
                // replaced.
                if(homeDetailEntity.getData()!=null){
                    isVirtual = homeDetailEntity.getData().isVirtual();
                    if (!TextUtils.isEmpty(homeDetailEntity.getData().getName())) {
                        name = homeDetailEntity.getData().getName();
                    }
                    setViewDate(homeDetailEntity.getData());
                }

                break;
            case 271:
                if (mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 276:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Waits 1000 ms on the activity's handler, then broadcasts ChooseHomeEvent("3")
                // and closes the page.
                getHandler().postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 EventBus.getDefault().post(new ChooseHomeEvent("3"));
                                                 finish();
                                             }
                                         }
                        , 1000);
                break;
            case 270:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // After a successful save the detail is fetched again, so the rows show the values
                // the server holds.
                queryHouseInfo();
                break;
            default:
                break;
        }
    }

    private void setViewDate(HomeDetailEntity.DataBean data) {
        // Example: area "120" shows "120㎡", while an empty or null area shows "0.0㎡".
        if (!TextUtils.isEmpty(data.getArea())) {
            homeAreaTv.setText(data.getArea() + "㎡");
        } else {
            homeAreaTv.setText("0.0"+"㎡");
        }
        // Category 1 shows the server's type name. Category 3, or category 5 on the selected
        // global list entry, shows the office label. Anything else shows the villa label.
        if (data.getHouseCategory() == 1) {
            tv_house_type.setText(data.getHouseTypeName());
        } else if (data.getHouseCategory()==3||Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory()==5){
            tv_house_type.setText("办公/写字楼");
        }else {
            tv_house_type.setText("别墅");
        }
        homepositionTv.setText(data.getPlace());
        // Example: a deviceCount of 5 gives "5个设备".
        homeNumberTv.setText(data.getDeviceCount() + "个设备");


        // The server picture is loaded only when picUrl is non-empty and no event picture has
        // replaced it yet.
        if (!TextUtils.isEmpty(data.getPicUrl()) && isSetMainBgPic) {
            GlideExts.INSTANCE.load(data.getPicUrl(), homePicIv);
        }
        mTitleView.setHead(data.getName());
        homeNameTv.setText(data.getName());
        // Category 3 overrides whatever label initView set, including the work-build text.
        if (homeDetailEntity.getData().getHouseCategory()==3){
            tv_home_manager.setText("区域管理");
        }
    }


    private void delHouse() {

        // Shown before the virtual check, so the 276 branch has a dialog to dismiss on either
        // path.
        initLoadDialog();
        // 虚拟场所只在本地删除
        if (Objects.equals(getIntent().getStringExtra("id"), "26a7a2e9fff8ce3e660ca6e495af977z")) {
            // getStringExtra returns null when id was passed as a non-String extra, so this local
            // path matches only a String id equal to the fixed one. The virtual place is removed
            // by clearing the flag in VirtualHouseUtils, and then the normal 276 path closes the
            // page.
            VirtualHouseUtils.INSTANCE.setIsCreateVirtualHome(false);
            callBackUiThread(getHandler().obtainMessage(276));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        NetWorkUtil.instans().requestPostByAsynewApi("house/delHouse?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("delHouse", "UpdatePwActivity onSuccess()" + respone);
                HomeDetailEntity groupEntity = JSON.parseObject(respone, HomeDetailEntity.class);
                // Flag 1 leads to 276. Other flags and failures go to 277, which dismisses the
                // loader and shows the text.
                if (1 == groupEntity.getFlag()) {
                    Message msg = getHandler().obtainMessage(276);
                    msg.obj = groupEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = getHandler().obtainMessage(277);
                    msg.obj = groupEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(277);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 获取场所信息
     */
    private void queryHouseInfo() {
        // 虚拟场所使用本地数据
        if (Objects.equals(getIntent().getStringExtra("id"), "26a7a2e9fff8ce3e660ca6e495af977z")) {
            // The virtual place is parsed from the JSON stored in VirtualHouseUtils and delivered
            // at once as 272, with no loading dialog.
            HomeDetailEntity entity = JSON.parseObject(VirtualHouseUtils.INSTANCE.getVirtualHomeDetail(), HomeDetailEntity.class);
            Message msg = getHandler().obtainMessage(272);
            msg.obj = entity;
            callBackUiThread(msg);
            return;
        }
        // Shown for every server query, including each resume, and dismissed by the 272 or 273
        // branch.
        initLoadDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        NetWorkUtil.instans().requestPostByAsynewApi("house/queryHouseInfo?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryHouseInfo", "UpdatePwActivity onSuccess()" + respone);
                HomeDetailEntity groupEntity = JSON.parseObject(respone, HomeDetailEntity.class);
                // Flag 1 delivers the entity as 272. Any other flag, or a failure, sends the text
                // as 273 for a toast.
                if (1 == groupEntity.getFlag()) {
                    Message msg = getHandler().obtainMessage(272);
                    msg.obj = groupEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = getHandler().obtainMessage(273);
                    msg.obj = groupEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(273);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void initLoadDialog() {
        // Created once and reused, so repeated requests show the same dialog rather than stacking
        // new ones.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }
}
