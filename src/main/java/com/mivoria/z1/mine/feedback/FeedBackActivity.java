/*
 * Collects a feedback report and posts it to the feedback/save endpoint: a problem type, a
 * description of 5 to 200 characters, an optional device, a contact and up to four photos. The
 * photo grid is backed by mDatas. Its slot 0 is an add-picture placeholder with a null local URI,
 * except when four photos are chosen and all four slots hold photos. On submit, each photo is
 * compressed and handed to UploadHeadIconService; each EventBusEntity the activity then receives
 * is counted, and once the count matches the photo count feedbackSave sends the form. Feedback
 * types and the house's AI devices are fetched at start and routed through callBackUiThread by
 * message code.
 */
package com.mivoria.z1.mine.feedback;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.FeedBackEntity;
import com.mivoria.z1.database.entity.entity5.FeedBackTypeEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnRecyclerItemClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.feedback.adapter.ImgCheckVpAdapter;
import com.mivoria.z1.mine.feedback.entity.ImageEntity;
import com.mivoria.z1.mine.feedback.widget.FeedbackAiPopupWindow;
import com.mivoria.z1.mine.feedback.widget.FeedbackPopupWindow;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.service.UploadHeadIconService;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedBackActivity extends BaseActivity {
    public static final int REFRESH_TALK = 1002;

    private View root;
    private TitleView titleView;
    private EditText mEditText;
    private EditText editText_phone;
    private Button bt_commit;
    private TextView tv_choose_device;
    private TextView tv_feedback_type;
    private RelativeLayout rl_question_type;
    private RecyclerView rc_picture;
    /**
     * Upload results for the current submit. It is cleared before each upload run and compared
     * with the photo count in onEventMainThread.
     */
    private List<String> mStrings = new ArrayList<>();
    private String file;

    /*图片选择器*/
    private RecordPicAdapter mAdapter;
    private GridLayoutManager gridManager;

    /**
     * Grid model. Index 0 is the add slot with a null local URI, except when four photos fill the
     * grid; code throughout tests size()==4 together with a non-null slot 0 to detect that full
     * state.
     */
    private List<ImageEntity> mDatas;
    /**
     * Starts at 4, and again at each picker answer, and is decremented each time a photo is removed
     * from a full grid; when it first reaches 3, the removed entry is reused as the add slot.
     */
    int tag = 4;
    private ViewPager imgCheckVp;
    private PopupWindow imgScanPop;
    private View imgCheckPopView;
    private List<View> viewList;
    private File actualImage;
    private File compressedImage;

    ImageView imgIv;
    /**
     * Concatenation of every upload result message received; feedbackSave sends it without its
     * final character.
     */
    private StringBuilder attachments = new StringBuilder();
    private LoadingDialog mLoadingDialog;

    /**
     * Receives one upload result per photo. In the full state all four slots are photos, so it
     * waits for four results. Otherwise slot 0 is the placeholder and it waits for size()-1
     * results: for example, three entries mean two photos and two results. Only the result that
     * completes the count triggers feedbackSave.
     */
    public void onEventMainThread(EventBusEntity events) {
        String msg = events.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        attachments.append(msg);
        mStrings.add(msg);
        if (mDatas.size() == 4 && mDatas.get(0).getLocalUri() != null) {
            if (mStrings.size() == 4) {
                feedbackSave();
            }
        } else {
            if (mStrings.size() == mDatas.size() - 1) {
                feedbackSave();
            }
        }
    }

    /**
     * Message ImgCheckVpAdapter.CLOSE_PREVIEW closes the image preview popup; this handler is
     * given to the preview pager adapter in setImgCheckPop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == ImgCheckVpAdapter.CLOSE_PREVIEW) {
                imgScanPop.dismiss();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
        initListener();

    }

    //初始化布局
    private void initView() {
        root = findViewById(R.id.root);
        titleView = findViewById(R.id.title_feed_back);
        mEditText = findViewById(R.id.edit_content);
        editText_phone = findViewById(R.id.editText_phone);
        bt_commit = findViewById(R.id.bt_commit);
        tv_choose_device = findViewById(R.id.tv_choose_device);
        tv_feedback_type = findViewById(R.id.tv_feedback_type);
        rl_question_type = findViewById(R.id.rl_question_type);
        titleView.setHead(R.string.feed_back);
        titleView.setHeadFuntionTxtColor(false);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                FeedBackActivity.this.finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {
            }
        });
        //图片选择器
        rc_picture = findViewById(R.id.rc_picture);
        // Four columns, matching the four-photo limit.
        gridManager = new GridLayoutManager(this, 4);
        rc_picture.setLayoutManager(gridManager);

        // Begins with only the empty placeholder entry, so the grid first shows just the add slot.
        mDatas = new ArrayList<ImageEntity>();
        ImageEntity recordPic = new ImageEntity();
        mDatas.add(recordPic);
        mAdapter = new RecordPicAdapter(this, mDatas, true);
        rc_picture.setAdapter(mAdapter);
        mAdapter.setmOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onClick(View view, int position, List<String> allImgList, int actionType) {
                ImageEntity recordPic = mDatas.get(position);
                // Tapping slot 0 opens the picker unless the grid is full. The photos already
                // chosen, in slots 1 onward, are passed under ORIGINAL_PHOTOS together with the
                // limit of 4.
                if (position == 0) {
                    if (mDatas.size() < 4 || mDatas.get(0).getLocalUri() == null) {
                        Intent intent = new Intent(FeedBackActivity.this, PhotoPickerActivity.class);
                        intent.putExtra("MAX_COUNT", 4);
                        if (mDatas.size() > 1) {
                            ArrayList<String> original = new ArrayList<String>();
                            for (int i = 1; i < mDatas.size(); i++) {
                                original.add(mDatas.get(i).getLocalUri());
                            }
                            intent.putStringArrayListExtra("ORIGINAL_PHOTOS", original);
                        }
                        // The picker's answer comes back in onActivityResult, which switches on
                        // result code 1001.
                        startActivityForResult(intent, 1001);
                    }


                }

                // Full grid: every slot is a photo, so any position can be previewed (actionType
                // 0) or removed.
                if (mDatas.size() == 4 && mDatas.get(0).getLocalUri() != null) {

                    if (actionType == 0) {
                        setImgCheckPop(allImgList, position);
                    } else {
                        // Removing from a full grid decrements tag. On the first removal tag
                        // becomes 3, and the removed entity is reset to a new record with no URI
                        // and put back at index 0 as the add slot, which restores the placeholder
                        // layout.
                        mDatas.remove(position);
                        tag--;
                        if (tag == 3) {
                            recordPic.setNewRecord(true);
                            recordPic.setLocalUri(null);
                            mDatas.add(0, recordPic);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                } else {

                    // Grid with a placeholder: slot 0 is never previewed, and any other action
                    // type removes the entry at position.
                    if (actionType == 0) {
                        if (position != 0) {
                            setImgCheckPop(allImgList, position);
                        }

                    } else {
                        mDatas.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onLongClick(View v, int position) {
                // A long press removes any photo but never slot 0. Removing from a full grid puts
                // the removed entry back at index 0 as the add slot, as the close icon does.
                if (position != 0) {
                    ImageEntity recordPic = mDatas.remove(position);
                    if (mDatas.get(0).getLocalUri() != null) {
                        recordPic.setNewRecord(true);
                        recordPic.setLocalUri(null);
                        mDatas.add(0, recordPic);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // Both lists are requested up front so the type and device pickers have data when opened.
        getFeedbackTypes();
        getAideviceList();
    }

    /**
     * Builds a layout listener that pads contentView's bottom by the gap between the full display
     * height and the bottom of the visible frame. For example, a 2400 px screen with the visible
     * bottom at 1600 gives 800 px of padding, and a zero gap returns the padding to zero. Padding
     * is only set when it differs, so an unchanged gap causes no new layout request.
     */
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View decorView, final View contentView) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取底部的虚拟按键高度
                Rect visibleBounds = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleBounds);
                int heightDifference = decorView.getContext().getResources().getDisplayMetrics().heightPixels - visibleBounds.bottom;

                if (heightDifference != 0) {
                    // 当前软键盘高度
                    if (contentView.getPaddingBottom() != heightDifference) {
                        contentView.setPadding(0, 0, 0, heightDifference);
                    }
                } else {
                    if (contentView.getPaddingBottom() != 0) {
                        contentView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
    }

    private void initListener() {
        //设置监听事件
        bt_commit.setOnClickListener(this);
        rl_question_type.setOnClickListener(this);
        tv_choose_device.setOnClickListener(this);
        rc_picture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in order and stop at the first failure: a type must be chosen, the text must
        // not be blank, and the trimmed description must be 5 to 200 characters long, so "abc" is
        // rejected.
        if (id == R.id.bt_commit) {
            if (feedbackType.isEmpty()) {
                ToastUtil.show("请选择问题分类");
                return;
            }
            if (mEditText.getText().toString().trim().isEmpty()) {
                ToastUtil.show("反馈内容不能为空!");
                return;
            }
            if (mEditText.getText().toString().trim().length() < 5 || mEditText.getText().toString().trim().length() > 200) {
                ToastUtil.show("字数限制在5-200个");
                return;
            }
            // With at least one photo (size 2 or more, or the full grid), photos are uploaded
            // first and feedbackSave runs from onEventMainThread; otherwise the form is sent at
            // once.
            initLoadDialog();
            if (mDatas.size() >= 2) {
                mStrings.clear();
                upLoadPic();
            } else {
                feedbackSave();
            }


        } else if (id == R.id.rl_question_type) {
            // A freshly inflated copy of the layout serves only as the anchor view for showing the
            // popup at the bottom.
            View parent = LayoutInflater.from(this).inflate(R.layout.activity_feed_back, null);
            FeedbackPopupWindow window = new FeedbackPopupWindow(this, feedBackTypeEntityData, new FeedbackPopupWindow.OnCompleteListener() {
                @Override
                public void onComplete(FeedBackTypeEntity.DataBean condition) {
                    //条件选择完毕，回调。
                    tv_feedback_type.setText(condition.getName());
                    // Submit requires the chosen type, and the type's template content replaces
                    // whatever the user had typed.
                    feedbackType = condition.getType();
                    mEditText.setText(condition.getContent());

                }
            });
            window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);


        } else if (id == R.id.tv_choose_device) {
            View parent = LayoutInflater.from(this).inflate(R.layout.activity_feed_back, null);
            FeedbackAiPopupWindow window1 = new FeedbackAiPopupWindow(this, dataBeanList, new FeedbackAiPopupWindow.OnCompleteListener() {
                @Override
                public void onComplete(DeviceSimpleEntity.DataBean condition) {
                    //条件选择完毕，回调。
                    tv_choose_device.setText(condition.getName());
                    // Kept as the deviceId sent by feedbackSave; it stays empty when no device is
                    // chosen.
                    ziId = condition.getZiId();
                }
            });
            window1.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        }

    }

    /**
     * Both lists start empty so the pickers work before the requests answer.
     */
    private List<FeedBackTypeEntity.DataBean> feedBackTypeEntityData = new ArrayList<>();
    private List<DeviceSimpleEntity.DataBean> dataBeanList = new ArrayList<>();

    @Override
    public void callBackUiThread(Message msg) {
        // The request methods below set these codes: 266 and 267 for the device list, 303 for
        // types, 301 and 302 for the save result. 302 closes the dialog and shows the message;
        // code 267, and codes with no case such as 304, change nothing here.
        switch (msg.what) {

            //获取关联家庭ai设备列表
            case 266:
                DeviceSimpleEntity simpleEntity = (DeviceSimpleEntity) msg.obj;
                // An empty list keeps the current one; the virtual home path relies on this with
                // its empty entity.
                if (simpleEntity.getData().size() != 0) {
                    dataBeanList = simpleEntity.getData();
                }
                break;
            //获取设备列表失败
            case 267:

                break;
            //获取意见反馈类型
            case 303:
                FeedBackTypeEntity obj = (FeedBackTypeEntity) msg.obj;
                feedBackTypeEntityData = obj.getData();
                break;
            //提交成功
            case 301:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(R.string.Submit_successfully);
                // Finishes after a 1000 ms delay, so the success toast is visible before the
                // screen closes.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FeedBackActivity.this.finish();
                    }
                }, 1000);
                break;
            //提交失败

            case 302:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    /**
     * start is 0 in the full grid and 1 otherwise, which skips the placeholder, so exactly the
     * photos are uploaded. Each photo gets its own Intent, its own one-file list and its own
     * service start.
     */
    private void upLoadPic() {
        int start = 0;
        if (mDatas.size() == 4 && mDatas.get(0).getLocalUri() != null) {
            start = 0;
        } else {
            start = 1;
        }
        for (int i = start; i < mDatas.size(); i++) {
            Intent UploadHeadIcon = new Intent(this, UploadHeadIconService.class);
            ArrayList<String> files = new ArrayList<>();
            String localUri = mDatas.get(i).getLocalUri();
            try {
                actualImage = new File(localUri);
                final int index = i;
                // Compression runs on the IO scheduler and the result arrives on the main thread;
                // callbacks for different photos are not ordered by index.
                new Compressor(this)
                        .compressToFileAsFlowable(actualImage)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) {
                                compressedImage = file;
                                files.add(compressedImage.getPath());
                                UploadHeadIcon.putStringArrayListExtra("data", files);
                                // parentId carries the stored user phone, and TAG "4" is passed to
                                // the service as is.
                                UploadHeadIcon.putExtra("parentId", SharedpreferencesUtil.get("userphone", null));//phone
                                UploadHeadIcon.putExtra("TAG", "4");
                                // mDatas is 1 only for the photo at the last grid index and 0 for
                                // the rest; index is fixed for each loop pass, not by the order in
                                // which compressions complete.
                                if (index == mDatas.size() - 1) {
                                    UploadHeadIcon.putExtra("mDatas", 1);
                                } else {
                                    UploadHeadIcon.putExtra("mDatas", 0);
                                }

                                startService(UploadHeadIcon);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // A failed compression starts no upload for that photo, so the
                                // submit stops as a failed save (302) instead of waiting.
                                throwable.printStackTrace();
                                Message message = Message.obtain();
                                message.what = 302;
                                message.obj = throwable.getMessage();
                                callBackUiThread(message);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a full-screen pager of all images, opened at the tapped position.
     */
    private void setImgCheckPop(List<String> allImgList, int position) {
        LogUtils.INSTANCE.i("tester", "FoundFragment setImgCheckPop()" + allImgList.toString() + "----" + position);
        imgCheckPopView = View.inflate(FeedBackActivity.this, R.layout.pop_found_check_img, null);
        imgCheckVp = imgCheckPopView.findViewById(R.id.vp_check_img);

        imgScanPop = new PopupWindow(imgCheckPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgScanPop.setFocusable(true);// 取得焦点
        //注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
        imgScanPop.setOutsideTouchable(true);

        //设置点击弹窗外隐藏自身
        imgScanPop.setBackgroundDrawable(new BitmapDrawable());
        // Dismissal undoes the dimming and drops the page views built for this popup.
        imgScanPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                root.setAlpha(1f);
                viewList.clear();
            }
        });

        imgScanPop.showAtLocation(root, Gravity.CENTER, 0, 0);
        // Dims the screen behind the preview to 20% opacity.
        root.setAlpha(0.2f);
        viewList = new ArrayList<>();
        // One page per image, each loaded through GlideExts into its own ImageView; after the
        // loop, imgIv points at the last page's view.
        for (int i = 0; i < allImgList.size(); i++) {
            View item = View.inflate(this, R.layout.item_found_img_check, null);
            imgIv = (ImageView) item.findViewById(R.id.iv_img);
            GlideExts.INSTANCE.load(allImgList.get(i), imgIv);
            viewList.add(item);
        }
        imgCheckVp.setAdapter(new ImgCheckVpAdapter(viewList, handler, allImgList));
        imgCheckVp.setCurrentItem(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Switches on resultCode, so the picker must return RESULT_PHOTOS as its result code.
        switch (resultCode) {
            case PhotoPickerActivity.RESULT_PHOTOS:
                ArrayList<String> selectedImg = data.getStringArrayListExtra("data");
                LogUtils.INSTANCE.i("selectedImg", "onActivityResult: " + (selectedImg == null ? 0 : selectedImg.size()));
                // Keeps the current slot 0 before clearing, so it can be reused as the
                // placeholder.
                ImageEntity recordPic = mDatas.get(0);

                mDatas.clear();
                if (selectedImg != null) {
                    for (String uri : selectedImg) {
                        ImageEntity recordPic1 = new ImageEntity();
                        recordPic1.setLocalUri(uri);
                        mDatas.add(recordPic1);
                    }
                    tag = 4;
                    // With fewer than four picks, slot 0 goes back in front; with exactly three it
                    // is first reset to a new record without a URI, so three picks give
                    // [placeholder, a, b, c]. Four picks leave no placeholder, which is the full
                    // state, and none leave the add slot alone.
                    if (mDatas.size() < 4) {
                        if (mDatas.size() == 3) {
                            recordPic.setNewRecord(true);
                            recordPic.setLocalUri(null);
                            mDatas.add(0, recordPic);
                        } else {
                            mDatas.add(0, recordPic);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void getFeedbackTypes() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // Flag 1 means success and is passed on as 303; any other flag, or a network failure,
        // becomes 304 carrying the message text.
        netWorkUtil.requestGetByAsy("feedback/types?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                FeedBackTypeEntity feed = JSON.parseObject(respone, FeedBackTypeEntity.class);
                int flag = feed.getFlag();
                if (1 == flag) {
                    Message message = Message.obtain();
                    message.what = 303;
                    message.obj = feed;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 304;
                    message.obj = feed.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(final String msg) {
                Message message = Message.obtain();
                message.what = 304;
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Empty until a type is picked; submit refuses to run while it is empty.
     */
    private String feedbackType = "";

    private void feedbackSave() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // The attachments field is only sent when some upload result arrived, and it omits the
        // last character of the collected text.
        if (attachments.length() != 0) {
            map.put("attachments", attachments.substring(0, attachments.length() - 1).toString());

        }
        // content is always sent empty; the user's text goes as description.
        map.put("content", "");
        map.put("description", mEditText.getText().toString());
        map.put("deviceId", ziId);
        // The contact goes as email when it contains an @ and otherwise as phone, even when blank.
        if (editText_phone.getText() != null) {
            if (editText_phone.getText().toString().contains("@")) {
                map.put("email", editText_phone.getText().toString());
            } else {
                map.put("phone", editText_phone.getText().toString());
            }
        }

        map.put("type", feedbackType);//问题分类
        // Flag 1 yields 301, which closes the dialog and finishes the activity; other flags and
        // failures yield 302.
        netWorkUtil.requestPostByAsynewApi("feedback/save?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("feedbackSave", "onSuccess()" + respone);
                FeedBackEntity feed = JSON.parseObject(respone, FeedBackEntity.class);
                int flag = feed.getFlag();

                if (1 == flag) {
                    Message message = Message.obtain();
                    message.what = 301;
                    message.obj = feed;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 302;
                    message.obj = feed.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(final String msg) {
                Message message = Message.obtain();
                message.what = 302;
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }

    private void getAideviceList() {

        // A virtual home skips the request and delivers an empty device list as code 266.
        if(VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            Message message = Message.obtain();
            message.what = 266;
            DeviceSimpleEntity entity = new DeviceSimpleEntity();
            entity.setData(new ArrayList<DeviceSimpleEntity.DataBean>(0));
            message.obj = entity;
            callBackUiThread(message);

            return ;
        }

        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // houseId is read from shared preferences.
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));//家庭编号
        map.put("isThrowException", "false");
        netWorkUtil.requestGetByAsy("device/aiDevice/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {

                DeviceSimpleEntity device = JSON.parseObject(respone, DeviceSimpleEntity.class);
                int flag = device.getFlag();
                if (1 == flag) {
                    Message message = Message.obtain();
                    message.what = 266;
                    message.obj = device;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 267;
                    message.obj = device.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(final String msg) {
                Message message = Message.obtain();
                message.what = 267;
                message.obj = msg;
                callBackUiThread(message);

            }
        });
    }

    /**
     * Device ID chosen in the device popup; empty when none is chosen.
     */
    private String ziId = "";

    private void initLoadDialog() {
        // Created once and reused, shown again on every submit and dismissed in case 301.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }
}
