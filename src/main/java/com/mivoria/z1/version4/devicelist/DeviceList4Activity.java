/*
 * Shows a searchable, letter-indexed list of brands, or two fixed model entries when deviceType is
 * "047", and sends the user's pick on to the next add-device screen. onCreate reads deviceType
 * from the launching intent and calls initView to wire the title, side bar, list and search box.
 * It then either builds the list locally or requests it from the server. Every network callback
 * packs its outcome into a Message with a numeric code and hands it to callBackUiThread, which
 * fills the list, shows errors or navigates. For type "017", confirming the dialog runs subsetAdd,
 * then downloadInfraredByRid, then posts "关闭" on EventBus and opens the device control screen.
 */
package com.mivoria.z1.version4.devicelist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.BrandListA2Entity;
import com.mivoria.z1.database.entity.entitya2.NormalEntity;
import com.mivoria.z1.devicea2.fana2.FanMatchA2Activity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.ChooseA1AddDeviceActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DeviceList4Activity extends BaseActivity {
    private ClearEditText mClearEditText;
    private TitleView mTitleView;

    private TextView dialog;
    private SortAdapter adapter;
    private ListView sortListView;
    private SideBar sideBar;
    private CharacterParser characterParser;
    /**
     * Full brand list built by filledData and sorted with pinyinComparator; filterData searches
     * it, and for an empty query hands this same list object to the adapter.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    /**
     * Read from the launching intent in initView and sent to the server as ziId or macId.
     */
    private String ziId;
    /**
     * Filled from the subsetAdd response in case 21 and forwarded as the "id" extra when the
     * control screen opens.
     */
    private String id;
    private String rid;
    /**
     * Code from the launching intent that picks the title, the data source, the click behaviour
     * and whether the search box is shown.
     */
    private String deviceType;
    /**
     * Raw brand entries: initView creates it empty, the "047" branch adds to it, and case 119
     * replaces it with the server list.
     */
    private List<BrandListA2Entity.ObjEntity.BrandListEntity> stringList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_list4);
        // The launching intent must carry a deviceType extra, because toString is called on it
        // directly and a missing value throws.
        deviceType = getIntent().getExtras().get("deviceType").toString();
        // Must run before the branch below, because it creates stringList, the comparator, sideBar
        // and sortListView, which both branches use.
        initView();

        if (deviceType.equals("047") ){
            //隐藏侧边栏
            sideBar.setVisibility(View.GONE);
            // filledData copies only the brand name and brand id into SortModel, so the
            // deviceModel values set here never reach the list. The click handler sends the row
            // position as deviceModel instead.
            BrandListA2Entity.ObjEntity.BrandListEntity entitya = new BrandListA2Entity.ObjEntity.BrandListEntity();
            entitya.setDeviceModel("0");
            entitya.setBrandName("24键（低亮）");
            BrandListA2Entity.ObjEntity.BrandListEntity entityb = new BrandListA2Entity.ObjEntity.BrandListEntity();
            entityb.setDeviceModel("1");
            entityb.setBrandName("44键（低亮）");
            stringList.add(entityb);
            stringList.add(entitya);
            // 根据a-z进行排序源数据
            SourceDateList = filledData(stringList);
            // The order of the add calls above does not matter, because this sort decides the
            // final row order.
            Collections.sort(SourceDateList, pinyinComparator);
            adapter = new SortAdapter(DeviceList4Activity.this, SourceDateList);
            sortListView.setAdapter(adapter);
        } else {
            // Every other device type gets its list from the server; the list stays empty until
            // case 119 arrives.
            queryDeviceBrand(deviceType);
        }
    }

    private void queryDeviceBrand(String deviceType) {
        // GET request whose query carries the device type and the ziId extra of the launching
        // intent.
        NetWorkUtil.instans().requestGetByAsy("infrared/yky/brand/list?", new HashMap<String, String>() {{
            put("deviceType", deviceType);
            put("ziId", getIntent().getExtras().get("ziId").toString());
        }}, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String respone) {
                BrandListA2Entity result = JSON.parseObject(respone, BrandListA2Entity.class);
                int flag = result.getFlag();
                // Only flag 1 posts code 119; any other flag posts nothing, so the list stays
                // empty without a message to the user.
                if (1 == flag) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = result;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String obj) {
                // Transport failures post code 120 with the failure text, which callBackUiThread
                // shows as a toast.
                Message msg = Message.obtain();
                msg.what = 120;
                msg.obj = obj;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Acts only on the "关闭" message and finishes through code 1008. Cases 237/291 post that same
     * message just before navigating, so any subscribed screens close together.
     */
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (msg.equals("关闭")) {
            Message msgs = new Message();
            msgs.what = 1008;
            callBackUiThread(msgs);
        }
    }

    private void initView() {

        ziId = getIntent().getExtras().get("ziId").toString();
        stringList = new ArrayList<BrandListA2Entity.ObjEntity.BrandListEntity>();
        mTitleView = (TitleView) findViewById(R.id.title_brand_list);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        // The default label sits in the middle, but a Java switch still matches every case label
        // first; "047" is last, so it needs no break.
        switch (deviceType) {
            case "001":
                mTitleView.setHead(R.string.select_air_brand);
                break;
            case "003":
                mTitleView.setHead(R.string.select_fan_brand);
                break;
            case "004":
                mTitleView.setHead(R.string.select_tvone_brand);
                break;
            case "006":
                mTitleView.setHead(R.string.select_tv_brand);
                break;
            case "005":
                mTitleView.setHead(R.string.select_sweep_brand);
                break;
            case "017":
                mTitleView.setHead(R.string.select_music_brand);
                break;
            default:
                mTitleView.setHead("选择品牌");
                break;
            case "028":
                mTitleView.setHead("选择投影仪品牌");
                break;
            case "029":
                mTitleView.setHead("选择净化器品牌");
                break;
            case "047":
                mTitleView.setHead("选择规格型号");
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
                finish();
            }
        });

        // Gives the pinyin spelling used both for the letter buckets in filledData and for the
        // prefix search in filterData.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        // The side bar shows the currently touched letter in this overlay TextView.
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the letter to the first row in that bucket; -1 means no row has
                // it, and the list is left where it is.
                if (adapter == null) {
                    return;
                }
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // For "047", the row position itself is the chosen model: the first row sends
                // deviceModel "0", the second "1".
                if (deviceType.equals("047")) {
                    Intent intents1 = new Intent(DeviceList4Activity.this, ChooseA1AddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    // Forwards dataBeanList, subType and standardCodes unchanged from the
                    // launching intent. subType and standardCodes must be present, since toString
                    // is called on them.
                    bundle.putSerializable("dataBeanList", getIntent().getSerializableExtra("dataBeanList"));
                    intents1.putExtras(bundle);
                    intents1.putExtra("deviceType", getIntent().getExtras().get("deviceType").toString());
                    intents1.putExtra("deviceModel", position + "");
                    intents1.putExtra("subType", getIntent().getExtras().get("subType").toString());
                    intents1.putExtra("standardCodes", getIntent().getExtras().get("standardCodes").toString());
                    startActivity(intents1);
                } else if (deviceType.equals("017") ){
                    // For "017" a confirmation dialog opens. Only callback value 1 starts adding
                    // the device, using the name of the adapter's first row and an empty rid.
                    ConfirmDialog dialog = new ConfirmDialog(DeviceList4Activity.this, new Callback() {
                        @Override
                        public void callback(int position) {
                            if (position == 1) {
                                String name = ((SortModel) adapter.getItem(0)).getName();
                                subsetAdd("",name);
                            }
                        }
                    });
                    dialog.setContent(R.string.download_background);
                    dialog.setCancleBtn(R.string.cancel);
                    dialog.setSureBtn(R.string.sure);
                    // Not cancelable, so the user must press one of the two buttons to dismiss it.
                    dialog.setCancelable(false);
                    dialog.show();
                }else {
                    Intent intent;
                    // All other types go to the match screen with the tapped row's brand id and
                    // name, plus ziId and deviceType.
                    intent = new Intent(DeviceList4Activity.this, FanMatchA2Activity.class);
                    intent.putExtra("brandId", ((SortModel) adapter.getItem(position)).getId());
                    intent.putExtra("brandName", ((SortModel) adapter.getItem(position)).getName());
                    intent.putExtra("fanStateTag", "0");
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("deviceType", deviceType);
                    // rid is forwarded only when the launching intent has one, so the next screen
                    // receives no rid extra otherwise.
                    if (getIntent().getExtras().get("rid") != null) {
                        intent.putExtra("rid", getIntent().getExtras().get("rid").toString());
                    }
                    startActivity(intent);
                }
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.et_search);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is re-filtered on every keystroke, including deletions back to an empty
                // string, which restores the full list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The fixed two-entry list has nothing to search, so the box is hidden.
        if (deviceType.equals("047")) {
            mClearEditText.setVisibility(View.GONE);
        }
    }


    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 21:
                // subsetAdd succeeded: the new device id is kept for the control screen, then the
                // infrared download starts. The order matters, because case 237 reads id.
                BaseVersion5Entity subsetAddEntity = (BaseVersion5Entity) msg.obj;
                id = subsetAddEntity.getData().getId();
                downloadInfraredByRid();
                break;
            case 22:
            case 292:
                ToastUtil.show(R.string.add_fail);
                break;

            case 119:
                BrandListA2Entity result = (BrandListA2Entity) msg.obj;
                // A fresh adapter is built over the new sorted list, replacing any earlier one, so
                // later filters work on this data.
                stringList = result.getObj().getBrandList();
                SourceDateList = filledData(stringList);
                Collections.sort(SourceDateList, pinyinComparator);
                adapter = new SortAdapter(DeviceList4Activity.this, SourceDateList);
                sortListView.setAdapter(adapter);
                break;
            case 120:
            case 238:
                ToastUtil.show((String) msg.obj);
                break;
            case 237:
            case 291:
                // The close event goes out before the control screen starts. Screens that handle
                // it finish, and this activity finishes itself right after startActivity.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent2;
                // Which control screen opens depends only on AppIdUtil.isBaseZhiKong().
                if (AppIdUtil.isBaseZhiKong()) {
                    intent2 = new Intent(this, DeviceControlByRoomActivity.class);
                } else {
                    intent2 = new Intent(this, DeviceControlActivity.class);
                }
                intent2.putExtra("ziId", ziId);
                intent2.putExtra("musicStateTag", "0");
                intent2.putExtra("id", id);
                startActivity(intent2);
                finish();
                break;

            case 1008:
                finish();
                break;
        }
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<BrandListA2Entity.ObjEntity.BrandListEntity> date) {
        // Returns an empty list for an empty input. Each entry gets its name, id and a bucket
        // letter taken from the first pinyin character.
        List<SortModel> mSortList = new ArrayList<SortModel>();
        if (date.size() != 0) {
            for (int i = 0; i < date.size(); i++) {
                SortModel sortModel = new SortModel();
                sortModel.setName(date.get(i).getBrandName());
                sortModel.setId(date.get(i).getBrandId());
                String pinyin = characterParser.getSelling(date.get(i).getBrandName());

                // Example: a pinyin of "geli" gives "G", which matches [A-Z] and becomes the
                // bucket. A pinyin starting with "3" fails the match and goes to the "#" bucket.
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }

                mSortList.add(sortModel);
            }
        }

        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // With an empty query the full list itself is used, so the sort below re-sorts
        // SourceDateList in place; it is already sorted, so the order stays the same.
        if (adapter == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A row matches when the query appears anywhere in its name or starts its pinyin
                // spelling. Both String comparisons are case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * 添加设备
     */
    private void subsetAdd(String rid, String deviceBrand) {
        // The device's rid and brand travel as a JSON body, while the query string carries
        // deviceModel "0", deviceType, ziId and the address id held in Constans.localAddAddressId.
        BaseVersion5Entity.DataBean dataBean = new BaseVersion5Entity.DataBean();
        dataBean.setRid(rid);
        dataBean.setBrand(deviceBrand);
        NetWorkUtil.instans().requestPostByAsyBody("subset/add?", new HashMap<String, Object>() {{
            put("deviceModel", "0");
            put("deviceType", deviceType);
            put("ziId", ziId);
            put("addressId", Constans.localAddAddressId);
        }}, JSONObject.toJSONString(dataBean), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                final BaseVersion5Entity result = JSON.parseObject(respone, BaseVersion5Entity.class);
                int flag = result.getFlag();
                // Only flag 1 continues the chain to code 21. Any other flag ends it with no
                // message, while a transport failure posts code 22, which shows the add-failed
                // toast.
                if (1 == flag) {
                    Message msg = Message.obtain();
                    msg.what = 21;
                    msg.obj = result;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String obj) {
                Message msg = Message.obtain();
                msg.what = 22;
                msg.obj = obj;
                callBackUiThread(msg);
            }
        });
    }

    private void downloadInfraredByRid() {
        // Asks the server to send the infrared codes to the device, using ziId as macId and a
        // fixed rid literal. Flag 1 posts code 237, which closes screens and opens device control.
        NetWorkUtil.instans().requestPostByAsynewApi("infrared/yky/download?", new HashMap<String, String>() {{
            put("macId", ziId);
            put("deviceType", deviceType);
            put("rid", "aosidi_rid");
        }}, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String respone) {
                LogUtils.INSTANCE.i("downloadInfraredByRid", "ShareDeviceActivity onSuccess()" + respone);
                NormalEntity result = JSON.parseObject(respone, NormalEntity.class);
                int flag = result.getFlag();
                if (1 == flag) {
                    Message msg = Message.obtain();
                    msg.what = 237;
                    msg.obj = result;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String obj) {
                Message msg = Message.obtain();
                msg.what = 238;
                msg.obj = obj;
                callBackUiThread(msg);
            }
        });
    }

    private void addChildDevice(final String ziId, final String deviceType, final String deviceBrand, final int todo) {
    }

    private void downBackMusicInfr(String deviceName) {
        NetWorkUtil.instans().requestPostByAsynewApi("infrared/yky/download?", new HashMap<String, String>() {{
            put("macId", ziId);
            put("brandName", deviceName);
            put("deviceId", "14");
            put("deviceType", deviceType);
            put("rid", "aosidi_rid");
        }}, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String respone) {
                LogUtils.INSTANCE.i("downBackMusicInfr", "ShareDeviceActivity onSuccess()" + respone);
                NormalEntity result = JSON.parseObject(respone, NormalEntity.class);
                int flag = result.getFlag();
                if (1 == flag) {
                    Message msg = Message.obtain();
                    msg.what = 237;
                    msg.obj = result;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String obj) {
            }
        });
    }
}
