/*
 * Shows a confirmation dialog where the user reviews and adjusts one device's stored settings
 * before they are handed back through Callback4. The constructor reduces the SettingsBean list to
 * two strings, thisProgress and thisMode, by deviceType. setCustomDialog then inflates the layout,
 * shows or hides the rows that type needs and wires the listeners. The seek bar rewrites
 * thisProgress, and the mode picker (a RankingPopupWindow driven by setPopupWindowListener)
 * rewrites thisMode. The function popup edits SettingsBean values in place and refreshes their
 * summary through mockData. Confirm or cancel sends 1 or 0 with the current strings and list to
 * the callback, then closes the dialog.
 */
package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.zhouwei.library.CustomPopWindow;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.NewModelSetEntity;
import com.mivoria.z1.listener.OnExbandItemClickListener;
import com.mivoria.z1.mine.aboutversion.feature.Callback4;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SceneModeUtils;
import com.mivoria.z1.version5.adapter.PopAdapter;
import com.mivoria.z1.view.PlugTypePopupWindow;
import com.mivoria.z1.view.listpopupwindow.RankingPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认拖动值弹窗
 */
public class ConfirmValueDialog extends Dialog {
    private TextView sureBtn;
    private TextView cancleBtn;
    private TextView topTxt;
    private TextView content;
    private SeekBar brightNessSb;
    private TextView dialog_seek_progress;
    private RelativeLayout rl_model;
    private RelativeLayout rl_function;
    private TextView tv_function;
    private final Activity context;
    private RelativeLayout ll_light_control;
    private TextView tv_model_name;
    private RelativeLayout rl_model_choose;
    private RelativeLayout rl_function_choose;
    /**
     * Rebuilt on every click of the mode row; the previous picker reference is dropped.
     */
    private RankingPopupWindow mWindow;
    /**
     * Rebuilt together with mWindow in initListItem, so it always captures the label and code
     * lists of the latest click.
     */
    private RankingPopupWindow.Listener listener;
    /**
     * Slider value kept as a string. For types "001" and "040" it is a temperature in degrees; for
     * other slider types it is a percent from 0 to 100. It starts empty, and Integer.parseInt
     * rejects that.
     */
    private String thisProgress = "";
    /**
     * Selected mode code returned to the callback. It is set by the constructor and then by
     * setModelName or the picker listener; its meaning depends on deviceType.
     */
    private String thisMode = "";
    private View line_view;
    private TextView tv_function_name;
    private CustomPopWindow mListPopWindow;
    /**
     * The constructor replaces this with the caller's own list object. Value edits from the
     * function popup and the removal in handleListView therefore change that list, and the same
     * list goes back through the callback.
     */
    private List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> settings = new ArrayList<>();
    private String deviceType;
    /**
     * Read only for type "047", where "1" selects the 32-entry color list and any other value
     * selects the 20-entry one.
     */
    private String deviceModel;
    /**
     * Receives 1 on confirm or 0 on cancel, plus thisProgress, thisMode and settings.
     */
    Callback4 callback;
    /**
     * type, settings and each bean name that is read must be non-null, because equals is called on
     * them. Both strings must be filled before setCustomDialog runs, since it reads them to set up
     * the views.
     */
    public ConfirmValueDialog(Activity context, List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> settings, String type, String model, Callback4  callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
        this.deviceType = type;
        this.settings = settings;
        this.deviceModel = model;
        // For "019" only the bean named "function" sets thisMode. thisProgress stays empty, which
        // is harmless because the "019" branch never parses it.
        if (type.equals("019")) {
            for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean bean : settings) {
                if (bean.getName().equals("function")) {
                    thisMode = bean.getValue();
                }
            }
        } else if (type.equals("053")) {
            // For "053" every bean overwrites thisMode whatever its name, so the last bean's value
            // wins. An empty list leaves thisMode empty.
            for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean bean : settings) {
                thisMode = bean.getValue();
            }
        } else {
            // For other types, "mode" sets only thisMode, "effect" sets both, and any other name
            // sets thisProgress. Later beans overwrite earlier ones. For example, [mode=cold,
            // temp=24] yields thisMode "cold" and thisProgress "24".
            for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean bean : settings) {
                if (bean.getName().equals("mode")) {
                    thisMode = bean.getValue();
                } else if (bean.getName().equals("effect")) {
                    thisProgress = bean.getValue();
                    thisMode = bean.getValue();
                } else {
                    thisProgress = bean.getValue();
                }
            }
        }
        setCustomDialog();
    }

    private void setCustomDialog() {
        // Inflated with a null parent, so the root's layout params are not applied. The view
        // becomes the dialog content only at the end, after every listener is attached.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_value, null);
        sureBtn = (TextView) mView.findViewById(R.id.dialog_confirm_sure);
        cancleBtn = (TextView) mView.findViewById(R.id.dialog_confirm_cancle);
        topTxt = (TextView) mView.findViewById(R.id.dialog_confirm_top);
        line_view = (View) mView.findViewById(R.id.line_view);
        content = (TextView) mView.findViewById(R.id.dialog_confirm_title);
        tv_function = (TextView) mView.findViewById(R.id.tv_function);
        brightNessSb = (SeekBar) mView.findViewById(R.id.sb_lightness);
        dialog_seek_progress = (TextView) mView.findViewById(R.id.dialog_seek_progress);
        tv_model_name = (TextView) mView.findViewById(R.id.tv_model_name);
        tv_function_name = (TextView) mView.findViewById(R.id.tv_function_name);
        rl_model = (RelativeLayout) mView.findViewById(R.id.rl_model);
        ll_light_control = (RelativeLayout) mView.findViewById(R.id.ll_light_control);
        rl_model_choose = (RelativeLayout) mView.findViewById(R.id.rl_model_choose);
        rl_function_choose = (RelativeLayout) mView.findViewById(R.id.rl_function_choose);
        rl_function = (RelativeLayout) mView.findViewById(R.id.rl_function);
        // Temperature slider: progress 0 to 100 covers 16 to 30 degrees at 7143/1000 steps per
        // degree. For 26 degrees: (26-16)*7143/1000 = 71430/1000 = 71 in integer math.
        if (deviceType.equals("001") || deviceType.equals("040")) {
            rl_model.setVisibility(View.VISIBLE);
            // A stored "100" is swapped for 26 before parsing. Read as degrees, it would give
            // (100-16)*7143/1000 = 600, far past the bar's range.
            if (thisProgress.equals("100")) {
                thisProgress = "26";
            }
            dialog_seek_progress.setText(thisProgress + "℃");
            // Integer.parseInt throws NumberFormatException if thisProgress is empty or not
            // numeric, for example when the only bean supplied was "mode".
            brightNessSb.setProgress((Integer.parseInt(thisProgress) - 16) * 7143 / 1000);
            // Normalizes thisMode: an unrecognized stored code becomes "cold" and gets the
            // matching label.
            setModelName(thisMode);
        } else if (deviceType.equals("047")) {
            rl_model.setVisibility(View.VISIBLE);
            tv_model_name.setText(AddressNameUtil.getModelColorName(thisMode));
            dialog_seek_progress.setVisibility(View.GONE);
            brightNessSb.setVisibility(View.GONE);
        } else if (deviceType.equals("019")) {
            rl_model.setVisibility(View.VISIBLE);
            ll_light_control.setVisibility(View.GONE);
            rl_function.setVisibility(View.VISIBLE);
            setModelName(thisMode);
            mockData();
        } else if (deviceType.equals("053")) {
            rl_model.setVisibility(View.VISIBLE);
            if (thisMode.equals("1")) {
                tv_model_name.setText("开启状态");
            } else {
                tv_model_name.setText("关闭状态");
            }
            ll_light_control.setVisibility(View.GONE);
            rl_function.setVisibility(View.INVISIBLE);
        } else if (deviceType.equals("058")) {
            rl_model.setVisibility(View.VISIBLE);
            tv_model_name.setText(String.format("%s%s", SceneModeUtils.INSTANCE.safeModeToStr(thisMode), "模式"));
            ll_light_control.setVisibility(View.GONE);
            rl_function.setVisibility(View.GONE);
            mView.findViewById(R.id.view_line).setVisibility(View.GONE);
        } else {
            rl_model.setVisibility(View.GONE);
            dialog_seek_progress.setText(thisProgress + "%");
            brightNessSb.setProgress(Integer.parseInt(thisProgress));
        }
        // Confirm sends 1 and cancel sends 0. Both send whatever thisProgress, thisMode and
        // settings hold at that moment, then call cancel() to close the dialog.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callback(1,thisProgress,thisMode,settings);
                cancel();
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.callback(0,thisProgress,thisMode,settings);
                cancel();
            }
        });
        // The labels are built fresh on every click. Their order must match the index switch in
        // setPopupWindowListener, because the picker reports only a position.
        rl_model_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> listData = new ArrayList<>();
                // Filled only for "058", with mode codes at the same positions as the labels from
                // getSafeStr.
                List<String> list_data = new ArrayList<>();
                if (deviceType.equals("019")) {
                    listData.add("上升");
                    listData.add("下降");
                } else if (deviceType.equals("053")) {
                    listData.add("开启状态");
                    listData.add("关闭状态");
                } else if (deviceType.equals("058")) {
                    listData = SceneModeUtils.INSTANCE.getSafeStr();
                    list_data = SceneModeUtils.INSTANCE.getSafeMode();
                } else {
                    // With deviceModel "1" the list has 32 labels; otherwise it has 20. Positions
                    // 7, 11, 15 and 19 hold different entries in the two lists, and the listener
                    // branches on the model at those positions.
                    if (deviceType.equals("047")) {
                        if (deviceModel.equals("1")) {
                            listData.add("红");
                            listData.add("绿");
                            listData.add("深蓝");
                            listData.add("白");
                            listData.add("朱砂红");
                            listData.add("草绿");
                            listData.add("蓝");
                            listData.add("琥珀");
                            listData.add("橙");
                            listData.add("天蓝");
                            listData.add("蓝紫");
                            listData.add("粉色");
                            listData.add("橙黄");
                            listData.add("湖蓝");
                            listData.add("紫");
                            listData.add("蔚蓝");
                            listData.add("柠檬黄");
                            listData.add("墨绿");
                            listData.add("红紫");
                            listData.add("碧蓝");
                            listData.add("DIY1");
                            listData.add("DIY2");
                            listData.add("DIY3");
                            listData.add("模式循环");
                            listData.add("DIY4");
                            listData.add("DIY5");
                            listData.add("DIY6");
                            listData.add("白光屏闪");
                            listData.add("跳变3");
                            listData.add("跳变7");
                            listData.add("渐变3");
                            listData.add("渐变7");
                        } else {
                            listData.add("红");
                            listData.add("绿");
                            listData.add("深蓝");
                            listData.add("白");
                            listData.add("朱砂红");
                            listData.add("草绿");
                            listData.add("蓝");
                            listData.add("跳变");
                            listData.add("橙");
                            listData.add("天蓝");
                            listData.add("蓝紫");
                            listData.add("频闪");
                            listData.add("橙黄");
                            listData.add("湖蓝");
                            listData.add("紫");
                            listData.add("渐变");
                            listData.add("柠檬黄");
                            listData.add("墨绿");
                            listData.add("红紫");
                            listData.add("平滑渐变");
                        }
                    } else {
                        // Reached by "001", "040" and any type not matched above. Everyone gets
                        // two base entries, and a third is added only for "001" or "040".
                        listData.add("制冷模式");
                        listData.add("制暖模式");
                        if (deviceType.equals("001")) {
                            listData.add("除湿模式");
                        } else if (deviceType.equals("040")) {
                            listData.add("送风模式");
                        }
                    }
                }
                // Flag 3 is one of the two values, 1 or 3, that the listener acts on. An empty
                // flag_data is passed through.
                initListItem(listData, list_data, 3, "", view);
            }
        });
        rl_function_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new PopAdapter popup on every click, listing the current settings
                // entries.
                showPopListView();
            }
        });
        brightNessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                LogUtils.INSTANCE.i("LightA1Fragment", "onProgressChanged()" + progress);
                // Inverse mapping with integer division. Progress 0 gives 16. Progress 50 gives
                // 50000/7143 = 6, so 22. Progress 99 gives 13, so 29. Thirty degrees is therefore
                // reached only through the explicit progress == 100 case.
                if (deviceType.equals("001") || deviceType.equals("040")) {
                    if (progress == 100) {
                        thisProgress = "30";
                    } else {
                        thisProgress = progress * 1000 / 7143 + 16 + "";
                    }
                    dialog_seek_progress.setText(thisProgress + "℃");
                } else {
                    // Percent types store the raw progress, so 0 to 100 maps one-to-one.
                    dialog_seek_progress.setText(progress + "%");
                    thisProgress = progress + "";
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.INSTANCE.i("LightA1Fragment", "onStopTrackingTouch()" + seekBar.getProgress());
            }
        });
        // Installs the view once all rows are configured and all listeners attached.
        super.setContentView(mView);
    }

    /**
     * 显示自定义pop
     */
    private void showPopListView() {
        // Inflated fresh on every call and filled by handleListView before the builder shows it
        // below the function row. A touch outside dismisses it, and mListPopWindow keeps only the
        // latest instance.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_list, null);
        //处理popWindow 显示内容
        handleListView(contentView);
        //创建并显示popWindow
        mListPopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(contentView)
                .enableOutsideTouchableDissmiss(true)
                .setOutsideTouchable(true)
                .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
                .showAsDropDown(rl_function_choose);
    }

    /**
     * 处理弹出显示内容、点击事件等逻辑
     */
    private void handleListView(View contentView) {
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // When the list has exactly four entries, beans named "function" are removed from
        // settings. Because that is the caller's list, the popup omits them and the callback later
        // receives the shorter list. After one removal the size is no longer four, so later opens
        // skip this step.
        if (settings.size() == 4) {
            for (int i = 0; i < settings.size(); i++) {
                if (settings.get(i).getName().equals("function")) {
                    settings.remove(i);
                }
            }
        }
        // The adapter works on the same settings list, so values changed in the click handler
        // appear after notifyDataSetChanged.
        PopAdapter popAdapter = new PopAdapter(context, settings);
        recyclerView.setAdapter(popAdapter);
        popAdapter.notifyDataSetChanged();
        popAdapter.setmOnItemClickListener(new OnExbandItemClickListener() {
            @Override
            public void onClick(View v, int groupPosition, int itemPosition, int childClickMode, int groupTitle, String code) {
                // groupPosition indexes settings directly. Entries with other names fall through
                // the switch unchanged, but both refreshes still run.
                String name = settings.get(groupPosition).getName();
                switch (name) {
                    // For itemPosition 1, childClickMode 1 stores the name itself and any other
                    // mode stores the name plus "off". Any other itemPosition clears the value to
                    // "", which mockData treats as unset. Example: disinfect, item 1, mode 0 gives
                    // "disinfectoff".
                    case "stoving":
                        if (itemPosition == 1) {
                            if (childClickMode == 1) {
                                settings.get(groupPosition).setValue("stoving");
                            } else {
                                settings.get(groupPosition).setValue("stovingoff");
                            }
                        }else {
                            settings.get(groupPosition).setValue("");
                        }
                        break;
                    case "disinfect":
                        if (itemPosition == 1) {
                            if (childClickMode == 1) {
                                settings.get(groupPosition).setValue("disinfect");
                            } else {
                                settings.get(groupPosition).setValue("disinfectoff");
                            }
                        }else {
                            settings.get(groupPosition).setValue("");
                        }
                        break;
                    case "airdrying":
                        if (itemPosition == 1) {
                            if (childClickMode == 1) {
                                settings.get(groupPosition).setValue("airdrying");
                            } else {
                                settings.get(groupPosition).setValue("airdryingoff");
                            }
                        }else {
                            settings.get(groupPosition).setValue("");
                        }
                        break;
                }
                // The list refreshes first, then mockData rebuilds the summary text on the
                // function row from the edited values.
                popAdapter.notifyDataSetChanged();
                mockData();
            }
        });
    }

    private void showTypeBottom() {
        PlugTypePopupWindow popWindow = new PlugTypePopupWindow(context, "", new PlugTypePopupWindow.OnCompleteListener() {
            @Override
            public void onComplete(String time) {
                LogUtils.INSTANCE.i("showPositionBottom", "SwitcherActivity onComplete()" + time);
            }
        });
        popWindow.showAsDropDown(rl_function_choose);
    }

    private void initListItem(List<String> listData, List<String> list_data, final int flag, String flag_data, View view) {
        // The listener must be built first because the window's constructor takes it. The new
        // window is built with the listener just created for this click.
        setPopupWindowListener(listData, list_data, flag);
        mWindow = null;
        mWindow = new RankingPopupWindow(context, listData, flag_data, listener, view, flag);
    }

    private void setPopupWindowListener(final List<String> listData, List<String> list_data, final int flag) {
        listener = null;
        // index is a position in listData. Clicks are ignored unless flag is 1 or 3. Both lists
        // are captured from the click that opened the picker.
        listener = new RankingPopupWindow.Listener() {
            @Override
            public void onItemClickListener(int index) {
                if (flag == 1 || flag == 3) {
                    // "019" and "053" go through setModelName so that thisMode and the label stay
                    // paired, for example index 1 with "053" gives code "0".
                    if (deviceType.equals("019")) {
                        switch (index) {
                            case 0:
                                setModelName("up");
                                break;
                            case 1:
                                setModelName("down");
                                break;
                        }
                    } else if (deviceType.equals("053")) {
                        switch (index) {
                            case 0:
                                setModelName("power");
                                break;
                            case 1:
                                setModelName("poweroff");
                                break;
                        }
                    } else if (deviceType.equals("058")) {
                        // Labels and codes are bounds-checked separately. An index within the
                        // labels but past the codes changes the label and leaves thisMode as it
                        // was.
                        if (index >= 0 && index < listData.size()) {
                            tv_model_name.setText(listData.get(index));
                        }
                        if (index >= 0 && index < list_data.size()) {
                            thisMode = list_data.get(index);
                        }
                    } else {
                        // For "047" the code and label are set directly. An index outside 0 to 31
                        // leaves both unchanged. With a non-"1" model the list has only 20
                        // entries, so indices 20 to 31 never occur.
                        if (deviceType.equals("047")) {
                            switch (index) {
                                case 0:
                                    thisMode = "red";
                                    tv_model_name.setText("红");
                                    break;
                                case 1:
                                    thisMode = "green";
                                    tv_model_name.setText("绿");
                                    break;
                                case 2:
                                    thisMode = "darkBlue";
                                    tv_model_name.setText("深蓝");
                                    break;
                                case 3:
                                    thisMode = "white";
                                    tv_model_name.setText("白");
                                    break;
                                case 4:
                                    thisMode = "vermilion";
                                    tv_model_name.setText("朱砂红");
                                    break;
                                case 5:
                                    thisMode = "grassGreen";
                                    tv_model_name.setText("草绿");
                                    break;
                                case 6:
                                    thisMode = "blue";
                                    tv_model_name.setText("蓝");
                                    break;
                                case 7:
                                    if (deviceModel.equals("1")) {
                                        thisMode = "amber";
                                        tv_model_name.setText("琥珀");
                                    } else {
                                        thisMode = "jump";
                                        tv_model_name.setText("跳变");
                                    }
                                    break;
                                case 8:
                                    thisMode = "orange";
                                    tv_model_name.setText("橙");
                                    break;
                                case 9:
                                    thisMode = "skyBlue";
                                    tv_model_name.setText("天蓝");
                                    break;
                                case 10:
                                    thisMode = "bluishViolet";
                                    tv_model_name.setText("蓝紫");
                                    break;
                                case 11:
                                    if (deviceModel.equals("1")) {
                                        thisMode = "pink";
                                        tv_model_name.setText("粉色");
                                    } else {
                                        thisMode = "strobe";
                                        tv_model_name.setText("频闪");
                                    }
                                    break;
                                case 12:
                                    thisMode = "orangeYellow";
                                    tv_model_name.setText("橙黄");
                                    break;
                                case 13:
                                    thisMode = "acidBlue";
                                    tv_model_name.setText("湖蓝");
                                    break;
                                case 14:
                                    thisMode = "purple";
                                    tv_model_name.setText("紫");
                                    break;
                                case 15:
                                    if (deviceModel.equals("1")) {
                                        thisMode = "azure";
                                        tv_model_name.setText("蔚蓝");
                                    } else {
                                        thisMode = "gradient";
                                        tv_model_name.setText("渐变");
                                    }
                                    break;
                                case 16:
                                    thisMode = "lemonYellow";
                                    tv_model_name.setText("柠檬黄");
                                    break;
                                case 17:
                                    thisMode = "blackishgreen";
                                    tv_model_name.setText("墨绿");
                                    break;
                                case 18:
                                    thisMode = "redPurple";
                                    tv_model_name.setText("红紫");
                                    break;
                                case 19:
                                    if (deviceModel.equals("1")) {
                                        thisMode = "vividBlue";
                                        tv_model_name.setText("碧蓝");
                                    } else {
                                        thisMode = "smoothGradient";
                                        tv_model_name.setText("平滑渐变");
                                    }
                                    break;
                                case 20:
                                    thisMode = "diy1";
                                    tv_model_name.setText("DIY1");
                                    break;
                                case 21:
                                    thisMode = "diy2";
                                    tv_model_name.setText("DIY2");
                                    break;
                                case 22:
                                    thisMode = "diy3";
                                    tv_model_name.setText("DIY3");
                                    break;
                                case 23:
                                    thisMode = "modelCycle";
                                    tv_model_name.setText("模式循环");
                                    break;
                                case 24:
                                    thisMode = "diy4";
                                    tv_model_name.setText("DIY4");
                                    break;
                                case 25:
                                    thisMode = "diy5";
                                    tv_model_name.setText("DIY5");
                                    break;
                                case 26:
                                    thisMode = "diy6";
                                    tv_model_name.setText("DIY6");
                                    break;
                                case 27:
                                    thisMode = "flash";
                                    tv_model_name.setText("白光屏闪");
                                    break;
                                case 28:
                                    thisMode = "jump3";
                                    tv_model_name.setText("跳变3");
                                    break;
                                case 29:
                                    thisMode = "jump7";
                                    tv_model_name.setText("跳变7");
                                    break;
                                case 30:
                                    thisMode = "gradient3";
                                    tv_model_name.setText("渐变3");
                                    break;
                                case 31:
                                    thisMode = "gradient7";
                                    tv_model_name.setText("渐变7");
                                    break;
                            }
                        } else {
                            switch (index) {
                                case 0:
                                    setModelName("cold");
                                    break;
                                case 1:
                                    setModelName("heat");
                                    break;
                                case 2:
                                    // Index 2 maps only for "001" or "040", the only types whose
                                    // list has a third entry.
                                    if (deviceType.equals("001")) {
                                        setModelName("dehumidification");
                                    } else if (deviceType.equals("040")) {
                                        setModelName("ventilate");
                                    }
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onPopupWindowDismissListener() {
            }
        };
    }

    private void mockData() {
        // Builds the function summary. For each of the three names, "100" or empty means nothing
        // is shown; a value equal to the name counts as on and anything else as off. getValue()
        // must be non-null here because equals and isEmpty are called on it.
        String data = "";
        for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean bean : settings) {
            String name = bean.getName();
            switch (name) {
                case "stoving":
                    if (bean.getValue().equals("100") || bean.getValue().isEmpty()) {

                    } else {
                        if (bean.getValue().equals("stoving")) {
                            data += "烘干开、";
                        } else {
                            data += "烘干关、";
                        }
                    }
                    break;
                case "disinfect":
                    if (bean.getValue().equals("100") || bean.getValue().isEmpty()) {

                    } else {
                        if (bean.getValue().equals("disinfect")) {
                            data += "消毒开、";
                        } else {
                            data += "消毒关、";
                        }
                    }
                    break;
                case "airdrying":
                    if (bean.getValue().equals("100") || bean.getValue().isEmpty()) {

                    } else {
                        if (bean.getValue().equals("airdrying")) {
                            data += "风干开、";
                        } else {
                            data += "风干关、";
                        }
                    }
                    break;
            }
        }
        // Each piece ends in the separator 、, so the last character is cut off. For example,
        // stoving="stoving" and airdrying="airdryingoff" give two pieces with the trailing
        // separator removed. No pieces clears the text.
        if (data.isEmpty()) {
            tv_function_name.setText("");
        } else {
            tv_function_name.setText(data.substring(0, data.length() - 1));
        }
    }

    private void setModelName(String type) {
        // Sets the code and the label together. Unknown keys fall back to "up" for "019" and to
        // "cold" for the remaining types, so stored codes passed in by setCustomDialog are
        // normalized.
        if (deviceType.equals("019")) {
            switch (type) {
                case "up":
                    thisMode = "up";
                    tv_model_name.setText("上升");
                    break;
                case "down":
                    thisMode = "down";
                    tv_model_name.setText("下降");
                    break;
                default:
                    thisMode = "up";
                    tv_model_name.setText("上升");
                    break;
            }
        } else if (deviceType.equals("053")) {
            switch (type) {
                case "power":
                    thisMode = "1";
                    tv_model_name.setText("开启状态");
                    break;
                case "poweroff":
                    thisMode = "0";
                    tv_model_name.setText("关闭状态");
                    break;
                // Unlike the other defaults, this sets only the label and keeps the existing
                // thisMode.
                default:
                    tv_model_name.setText("开启状态");
                    break;
            }
        } else {
            switch (type) {
                case "cold":
                    thisMode = "cold";
                    tv_model_name.setText("制冷模式");
                    break;
                case "heat":
                    thisMode = "heat";
                    tv_model_name.setText("制暖模式");
                    break;
                case "dehumidification":
                    thisMode = "dehumidification";
                    tv_model_name.setText("除湿模式");
                    break;
                case "ventilate":
                    thisMode = "ventilate";
                    tv_model_name.setText("送风模式");
                    break;
                default:
                    thisMode = "cold";
                    tv_model_name.setText("制冷模式");
                    break;
            }
        }
    }

    //隐藏取消按钮及分割线
    public void setCancleGone() {
        // Removes the cancel button and its divider, so the on-screen path to the 0 callback
        // disappears and only confirm remains.
        cancleBtn.setVisibility(View.GONE);
        line_view.setVisibility(View.GONE);
    }

    /**
     * The setters return this for chaining. The views already exist after the constructor, so the
     * setters can be called before show().
     */
    public ConfirmValueDialog setContent(String message) {
        content.setText(message);
        return this;
    }

    public ConfirmValueDialog setFunction(String message) {
        tv_function.setText(message);
        return this;
    }

    public ConfirmValueDialog setSureBtn(String positiveButtonText) {
        sureBtn.setText(positiveButtonText);
        return this;
    }

    public ConfirmValueDialog setCancleBtn(String negativeButtonText) {
        cancleBtn.setText(negativeButtonText);
        return this;
    }

    public ConfirmValueDialog setTopTxt(String txt) {
        topTxt.setText(txt);
        return this;
    }

    /**
     * The int overloads take string resource ids and resolve them through TextView.setText.
     */
    public ConfirmValueDialog setContent(int msgId) {
        content.setText(msgId);
        return this;
    }

    public ConfirmValueDialog setSureBtn(int msgId) {
        sureBtn.setText(msgId);
        return this;
    }

    public ConfirmValueDialog setCancleBtn(int msgId) {
        cancleBtn.setText(msgId);
        return this;
    }

    public ConfirmValueDialog setTopTxt(int msgId) {
        topTxt.setText(msgId);
        return this;
    }
}
