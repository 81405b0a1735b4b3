/*
 * Adapts a list of ModeAiDevicesBean groups for an expandable list. Each group row shows a
 * location line, a single/combination execution choice, an offline marker and an expand arrow.
 * Each child row shows one control: an icon and title picked by device type and subtype, a summary
 * of its settings, and two checkboxes. The adapter reads the beans and never writes them. Every
 * user action goes to one OnExbandItemClickListener as an action code plus a sub code, and that
 * listener must update the data and refresh the list. Rows are SlideView wrappers that are reused
 * through holder objects stored as view tags, and each bind starts by calling shrink().
 */
package com.mivoria.z1.version5.scene;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.NewModelSetEntity.DataBean.ModeAiDevicesBean;
import com.mivoria.z1.device.SlideView;
import com.mivoria.z1.fragment.person.WebViewActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnExbandItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.SceneModeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Model5SetAdapter extends BaseExpandableListAdapter {
    private List<ModeAiDevicesBean> mObjEntity;
    private OnExbandItemClickListener mExbandItemClickListener;
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list reference, so the caller and
     * the adapter share one list and row counts always follow its current size.
     */
    private List<ModeAiDevicesBean> mDatas = new ArrayList<>();
    private String ziId;
    private int groupCount = 0;

    /**
     * mDatas must be non-null, because the counts and both row binders dereference it with no
     * check.
     */
    public Model5SetAdapter(Context context, List<ModeAiDevicesBean> mDatas){
        this.mContext = context;
        this.mDatas = mDatas;
    }

    @Override
    public int getGroupCount() {
        // One group row per bean, so an empty list shows nothing and never calls the row binders.
        return mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each bean's getControls() must be non-null; every control becomes one child row at the
        // same index that getChildView later reads.
        return mDatas.get(groupPosition).getControls().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they equal the indices that the click callbacks pass back.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final SlideView slideView;
        final ParentHolder parentHolder;
        if (convertView == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_device_group, null);
            slideView = new SlideView(mContext, false, false);
            slideView.setContentView(view);
            parentHolder = new ParentHolder(slideView);
            // The holder is kept as the SlideView's tag, which lets the reuse branch skip repeated
            // findViewById lookups.
            slideView.setTag(parentHolder);
        } else {
            slideView = (SlideView) convertView;
            parentHolder = (ParentHolder) slideView.getTag();
        }
        // Collapses any slide-open state left over from the group that used this recycled view
        // before.
        slideView.shrink();
        // The floor prefix is added only when the floor is non-empty and AppIdUtil.isBaseZhiKong()
        // holds. For example, floor "3", address "A" and gateway "G" give "3层A的G", and without the
        // prefix the text is "A的G". getFloor() must not be null.
        if (!mDatas.get(groupPosition).getFloor().isEmpty() && AppIdUtil.isBaseZhiKong()){
            parentHolder.devicePosition.setText(mDatas.get(groupPosition).getFloor()+"层"
                    +mDatas.get(groupPosition).getAddressName()+"的"+mDatas.get(groupPosition).getGatewayName());
        }else {
            parentHolder.devicePosition.setText(mDatas.get(groupPosition).getAddressName()+"的"+mDatas.get(groupPosition).getGatewayName());
        }
        // The arrow mirrors the isExpanded flag the list passes in: arrow_down when expanded,
        // arrow_up when collapsed.
        if (isExpanded) {
            parentHolder.arrowIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_down));
        } else {
            parentHolder.arrowIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_up));
        }
        // Only the exact string "single" checks cb_alone; any other exec type checks
        // cb_combination, so exactly one of the two is always checked after a bind.
        if (mDatas.get(groupPosition).getExecType().equals("single")){
          parentHolder.cb_alone.setChecked(true);
          parentHolder.cb_combination.setChecked(false);
        }else {
            parentHolder.cb_alone.setChecked(false);
            parentHolder.cb_combination.setChecked(true);
        }
        // The offline icon shows only for the exact string "true"; any other value hides it.
        if (mDatas.get(groupPosition).getOffline().equals("true")){
            parentHolder.offLineIv.setVisibility(View.VISIBLE);
        }else {
            parentHolder.offLineIv.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind because the holder is reused. Each anonymous class
        // captures this bind's groupPosition, slideView and isExpanded.
        parentHolder.cb_alone.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The pair is toggled on screen right away, but the next bind redraws it from
                // getExecType(), so the listener must update the bean for the choice to last.
                parentHolder.cb_alone.setChecked(true);
                parentHolder.cb_combination.setChecked(false);
                if (mExbandItemClickListener != null) {
                    mExbandItemClickListener.onClick(slideView, groupPosition, 0, 3,0,mDatas.get(groupPosition).getZiId());
                }
            }
        });

        parentHolder.cb_combination.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                parentHolder.cb_alone.setChecked(false);
                parentHolder.cb_combination.setChecked(true);
                if (mExbandItemClickListener != null) {
                    mExbandItemClickListener.onClick(slideView, groupPosition, 0, 3,1,mDatas.get(groupPosition).getZiId());
                }
            }
        });
        parentHolder.offLineIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Opens WebViewActivity with the extra platform=model. The intent is started from
                // the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                // added first.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("platform","model");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.getApplicationContext().startActivity(intent);
            }
        });
        parentHolder.arrowIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // isExpanded is the value captured at bind time. A click on an expanded row sends
                // action 4 with sub code 0, and a click on a collapsed row sends sub code 1. The
                // adapter does not expand or collapse the group itself.
                if (isExpanded){
                    if (mExbandItemClickListener != null) {
                        mExbandItemClickListener.onClick(slideView, groupPosition, 0, 4,0,mDatas.get(groupPosition).getZiId());
                    }
                    parentHolder.arrowIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_up));
                }else {
                    if (mExbandItemClickListener != null) {
                        mExbandItemClickListener.onClick(slideView, groupPosition, 0, 4,1,mDatas.get(groupPosition).getZiId());
                        parentHolder.arrowIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_down));
                    }
                }
            }
        });
        return slideView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final SlideView slideView;
        final ChildHolder childHolder;

        // Same reuse pattern as the group row, but with the child layout and a ChildHolder stored
        // in the tag.
        if (convertView == null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_model_set_child, null);
            slideView = new SlideView(mContext,false,false);
            slideView.setContentView(view);
            childHolder = new ChildHolder(slideView);
            slideView.setTag(childHolder);
        }else {
            slideView = (SlideView) convertView;
            childHolder = (ChildHolder) slideView.getTag();
        }

        slideView.shrink();

        // childData is effectively final, which lets the anonymous listeners below capture it.
        // They then act on the bean that was current at bind time.
        ModeAiDevicesBean.ControlsBean childData = mDatas.get(groupPosition).getControls().get(childPosition);
        // With no settings the operation row is hidden and none of its text fields are touched, so
        // text left from a recycled row stays in the hidden views.
        if (childData.getSettings().size() == 0){
            childHolder.rl_model_operation.setVisibility(View.GONE);
        }else {
            childHolder.rl_model_operation.setVisibility(View.VISIBLE);
            // Types 001, 040 and 058 walk every setting. Only the names "mode" and "temperature"
            // are handled, and other names are skipped silently.
            if (childData.getDeviceType().equals("001") || childData.getDeviceType().equals("040") || childData.getDeviceType().equals("058")){
                for (ModeAiDevicesBean.ControlsBean.SettingsBean settings : childData.getSettings()){
                    switch (settings.getName()){
                        case "mode":
                            // For type 058 the mode value goes through SceneModeUtils into the
                            // value text, and tv_air_model is cleared. A later "temperature"
                            // setting in the same list would overwrite that value text.
                            if (childData.getDeviceType().equals("058")){
                                String modeStr = SceneModeUtils.INSTANCE.safeModeToStr(settings.getValue());
                                String gearStr = SceneModeUtils.INSTANCE.safeModeToAngle(settings.getValue());
                                childHolder.tv_setting_device_value.setText(String.format("%s %s", modeStr,gearStr));
                                childHolder.tv_air_model.setText("");
                            }else {
                                // Known mode values map to a fixed label, and any unknown value
                                // falls back to the same label as "cold". The label is joined to
                                // the setting's label; for example, value "heat" with label "L"
                                // shows "制暖L".
                                String mode ="";
                                switch (settings.getValue()){
                                    case "cold":
                                        mode = "制冷";
                                        break;
                                    case "heat":
                                        mode = "制暖";
                                        break;
                                    case "ventilate":
                                        mode = "送风";
                                        break;
                                    case "dehumidification":
                                        mode = "除湿";
                                        break;
                                    default:
                                        mode = "制冷";
                                        break;
                                }
                                childHolder.tv_air_model.setText(String.format("%s%s", mode, settings.getLabel()));
                            }
                            break;
                        case "temperature":
                            // The value "100" shows a fixed 26℃ instead of the raw number.
                            // Otherwise the label, a space, the value and ℃ are joined; for
                            // example, label "T" with value "24" gives "T 24℃".
                            if (settings.getValue().equals("100")){
                                childHolder.tv_setting_device_value.setText(settings.getLabel()+" 26℃");
                            }else {
                                childHolder.tv_setting_device_value.setText(settings.getLabel()+" "+settings.getValue()+"℃");
                            }
                            break;
                    }
                }
            }else {
                // Type 019 builds one summary string from several settings, each piece ending in a
                // separator.
                if (childData.getDeviceType().equals("019")){
                    String deviceSetValue = "";
                    for(ModeAiDevicesBean.ControlsBean.SettingsBean settings : childData.getSettings()){
                        switch (settings.getName()){
                            case "stoving":
                                // An empty value or "100" adds nothing. A value equal to the
                                // setting's own name ("stoving") counts as on, and any other value
                                // counts as off. The two cases below follow the same rule.
                                if (settings.getValue().isEmpty() || settings.getValue().equals("100")){
                                    deviceSetValue = deviceSetValue+"";
                                }else if (settings.getValue().equals("stoving")){
                                    deviceSetValue = deviceSetValue+"烘干开、";
                                }else {
                                    deviceSetValue = deviceSetValue+"烘干关、";
                                }
                                break;
                            case "airdrying":
                                if (settings.getValue().isEmpty() || settings.getValue().equals("100")){
                                    deviceSetValue = deviceSetValue+"";
                                }else if (settings.getValue().equals("airdrying")){
                                    deviceSetValue = deviceSetValue+"风干开、";
                                }else {
                                    deviceSetValue = deviceSetValue+"风干关、";
                                }
                                break;
                            case "disinfect":
                                if (settings.getValue().isEmpty() || settings.getValue().equals("100")){
                                    deviceSetValue = deviceSetValue+"";
                                }else if (settings.getValue().equals("disinfect")){
                                    deviceSetValue = deviceSetValue+"消毒开、";
                                }else {
                                    deviceSetValue = deviceSetValue+"消毒关、";
                                }
                                break;
                            // "function" does not add to the summary. It writes
                            // tv_setting_device_name instead: "down" maps to one label and every
                            // other value maps to the other.
                            case "function":
                                String function ="";
                                switch (settings.getValue()){
                                    case "down":
                                        function = "下降";
                                        break;
                                    default:
                                        function = "上升";
                                        break;
                                }
                                childHolder.tv_air_model.setText("");
                                childHolder.tv_setting_device_name.setText(settings.getLabel()+":"+function);
                                break;
                        }
                    }
                    // The empty case is handled on its own because substring(0, -1) on an empty
                    // string would throw. For example, "烘干开、风干关、" trims to "烘干开、风干关".
                    if (deviceSetValue.isEmpty()){
                        childHolder.tv_setting_device_value.setText("");
                    }else {
                        // drop the trailing separator
                        childHolder.tv_setting_device_value.setText(deviceSetValue.substring(0,deviceSetValue.length()-1));
                    }
                }else if (childData.getDeviceType().equals("047")){
                    childHolder.tv_setting_device_value.setText(childData.getSettings().get(0).getLabel() +" "+
                            AddressNameUtil.getModelColorName(childData.getSettings().get(0).getValue()));
                    childHolder.tv_air_model.setText("");
                }else if (childData.getDeviceType().equals("053")){
                    // Type 053 shows one fixed state text when the first setting's value is
                    // exactly "power", and the other text for any other value.
                    if (childData.getSettings().get(0).getValue().equals("power")){
                        childHolder.tv_setting_device_value.setText("开启状态");
                    }else {
                        childHolder.tv_setting_device_value.setText("关闭状态");
                    }
                    childHolder.tv_air_model.setText("");
                }else {
                    // All remaining types show the first setting's label and value with a percent
                    // sign; for example, label "B" with value "60" shows "B 60%".
                    childHolder.tv_setting_device_value.setText(childData.getSettings().get(0).getLabel() +" "+
                            childData.getSettings().get(0).getValue()+"%");
                    childHolder.tv_air_model.setText("");
                    childHolder.tv_setting_device_name.setText("");
                }
            }
        }
        String deviceModel = childData.getDeviceModel();
        // Hidden on every bind because holders are recycled. Only types 023 and 019 show it again
        // below.
        childHolder.tv_lock_open.setVisibility(View.GONE);
        // Chooses the icon and a default title by device type. Some cases also set
        // tv_setting_device_name or blank the position. A type not listed here changes nothing in
        // this step.
        switch (childData.getDeviceType()) {
            case "023":
                childHolder.tv_lock_open.setVisibility(View.VISIBLE);
                // A model of "1" or "2" selects its own icon, and any other model, including an
                // unlisted one, gets the last icon.
                if (deviceModel.equals("1")){
                    childHolder.icon.setImageResource(R.drawable.icon_device_lock_v6);
                }else if(deviceModel.equals("2")){
                    childHolder.icon.setImageResource(R.drawable.icon_lock_k2m);
                }else {
                    childHolder.icon.setImageResource(R.drawable.pic_lock_dh);
                }
                childHolder.title.setText("智能门锁");
                break;
            case "003":
                childHolder.icon.setImageResource(Constans.Img[2]);
                childHolder.title.setText(R.string.fan);
                childHolder.position.setText("");
                break;
            case "004":
                childHolder.icon.setImageResource(Constans.Img[0]);
                childHolder.title.setText(R.string.tv);
                childHolder.position.setText("");
                break;
            case "057":
                childHolder.icon.setImageResource(R.drawable.icon_ac);
                childHolder.title.setText(R.string.air);
                childHolder.position.setText("");
                break;
            case "001":
                childHolder.tv_setting_device_name.setText("空调设置");
                childHolder.icon.setImageResource(Constans.Img[1]);
                childHolder.title.setText(R.string.air);
                childHolder.position.setText("");
                break;
            case "006":
                childHolder.icon.setImageResource(R.drawable.icon_set_top_box);
                childHolder.title.setText("机顶盒");
                childHolder.position.setText("");
                break;
            case "040":
                childHolder.tv_setting_device_name.setText("温度设置");
                if (Objects.equals(deviceModel, "1")) {
                    childHolder.icon.setImageResource(R.drawable.icon_device_040);
                } else {
                    childHolder.icon.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "042":
                if (deviceModel.equals("1")){
                    childHolder.icon.setImageResource(R.drawable.icon_485_12v);
                }else {
                    childHolder.icon.setImageResource(R.drawable.icon_485);
                }
                break;
            case "053":
                childHolder.tv_setting_device_name.setText("开关设置");
                childHolder.icon.setImageResource(R.drawable.icon_security_manipulator);
                break;
            case "021":
                childHolder.icon.setImageResource(R.drawable.icon_window_opener);
                childHolder.title.setText("开窗器");
                break;
            case "005":
                childHolder.icon.setImageResource(Constans.Img[3]);
                childHolder.title.setText(R.string.sweep);
                childHolder.position.setText("");
                break;
            case "009":
                childHolder.tv_setting_device_name.setText("窗帘设置");
                // When AppIdUtil.isWork() holds, the plain curtain is always used. Otherwise
                // relatedStatus "1" wins over subType, and subType "1" is checked only after that.
                if (AppIdUtil.isWork()) {
                    childHolder.title.setText(R.string.curtains);
                    childHolder.icon.setImageResource(R.drawable.icon_curtains);
                } else {
                    if(childData.getRelatedStatus().equals("1")) {
                        childHolder.title.setText(R.string.curtains);
                        childHolder.icon.setImageResource(R.drawable.icon_curtaingauzecurtain);
                    } else {
                        if (childData.getSubType().equals("1")) {
                            childHolder.title.setText("纱帘");
                            childHolder.icon.setImageResource(R.drawable.icon_gauze);
                        } else {
                            childHolder.title.setText(R.string.curtains);
                            childHolder.icon.setImageResource(R.drawable.icon_curtains);
                        }
                    }
                }
                break;
            case "010":
                // In the non-work branch the subtype chooses title and icon. Subtype "0" and every
                // unlisted subtype share the same deviceModel-to-icon mapping below.
                if (AppIdUtil.isWork()) {
                    childHolder.title.setText(R.string.chazuo);
                    childHolder.icon.setImageResource(R.drawable.icon_chazuo);
                } else {
                    switch (childData.getSubType()) {
                        case "7":
                            childHolder.title.setText("紫外消毒灯");
                            childHolder.icon.setImageResource(R.drawable.icon_sterilizing_lamp);
                            break;
                        case "0":
                            childHolder.title.setText(R.string.chazuo);
                            // Models "0", "1", "2" and "4" have their own icons, and anything
                            // else, including "3", gets the generic icon.
                            switch (childData.getDeviceModel()) {
                                case "0":
                                    childHolder.icon.setImageResource(R.drawable.icon_device_plug_t1);
                                    break;
                                case "1":
                                    childHolder.icon.setImageResource(R.drawable.icon_device_wallsocket_t2);
                                    break;
                                case "2":
                                    childHolder.icon.setImageResource(R.drawable.icon_device_plug_t4);
                                    break;
                                case "4":
                                    childHolder.icon.setImageResource(R.drawable.icon_device_wifi_socket);
                                    break;
                                default:
                                    childHolder.icon.setImageResource(R.drawable.icon_chazuo);
                                    break;
                            }
                            break;
                        case "1":
                            childHolder.title.setText(R.string.tai_deng);
                            childHolder.icon.setImageResource(R.drawable.icon_desklamp);
                            break;
                        case "2":
                            childHolder.title.setText(R.string.chu_dian);
                            childHolder.icon.setImageResource(R.drawable.icon_kitchenpower);
                            break;
                        case "3":
                            childHolder.title.setText(R.string.bi_cha);
                            // Subtype "3" keeps the same title in both apps, and
                            // AppIdUtil.isZhiKong() chooses only which icon is shown.
                            if (AppIdUtil.isZhiKong()) {
                                childHolder.icon.setImageResource(R.drawable.icon_device_wallsocket_t2);
                            } else {
                                childHolder.icon.setImageResource(R.drawable.icon_wallsocket);
                            }
                            break;
                        case "4":
                            childHolder.title.setText(R.string.reshui_hu);
                            childHolder.icon.setImageResource(R.drawable.icon_kettle);
                            break;
                        case "5":
                            childHolder.title.setText(R.string.qunuan_qi);
                            childHolder.icon.setImageResource(R.drawable.icon_heater);
                            break;
                        case "6":
                            childHolder.title.setText(R.string.dianwen_xiang);
                            childHolder.icon.setImageResource(R.drawable.pic_dwx_open_close);
                            break;
                        default:
                            childHolder.title.setText(R.string.chazuo);
                            switch (childData.getDeviceModel()) {
                                case "0":
                                    childHolder.icon.setImageResource(R.drawable.icon_device_plug_t1);
                                    break;
                                case "1":
                                    childHolder.icon.setImageResource(R.drawable.icon_device_wallsocket_t2);
                                    break;
                                case "2":
                                    childHolder.icon.setImageResource(R.drawable.icon_device_plug_t4);
                                    break;
                                case "4":
                                    childHolder.icon.setImageResource(R.drawable.icon_device_wifi_socket);
                                    break;
                                default:
                                    childHolder.icon.setImageResource(R.drawable.icon_chazuo);
                                    break;
                            }
                            break;
                    }
                }
                break;
            case "008":
                childHolder.tv_setting_device_name.setText("灯光设置");
                // The work app always uses the generic light. Otherwise subtypes "0" to "7" pick
                // title and icon, and unlisted subtypes fall back to the same generic pair as "0".
                if (AppIdUtil.isWork()){
                    childHolder.title.setText(R.string.light);
                    childHolder.icon.setImageResource(R.drawable.icon_light);
                }else {
                    switch (childData.getSubType()) {
                        case "0":
                            childHolder.title.setText(R.string.light);
                            childHolder.icon.setImageResource(R.drawable.icon_light);
                            break;
                        case "1":
                            childHolder.title.setText(R.string.tong_deng);
                            childHolder.icon.setImageResource(R.drawable.icon_tubelamp);
                            break;
                        case "2":
                            childHolder.title.setText(R.string.deng_dai);
                            childHolder.icon.setImageResource(R.drawable.icon_lightbelt);
                            break;
                        case "3":
                            childHolder.title.setText(R.string.she_deng);
                            childHolder.icon.setImageResource(R.drawable.icon_lamp);
                            break;
                        case "4":
                            childHolder.title.setText(R.string.bi_deng);
                            childHolder.icon.setImageResource(R.drawable.icon_walllamp);
                            break;
                        case "5":
                            childHolder.title.setText(R.string.diao_deng);
                            childHolder.icon.setImageResource(R.drawable.icon_chandelier);
                            break;
                        case "6":
                            childHolder.title.setText(R.string.lang_deng);
                            childHolder.icon.setImageResource(R.drawable.icon_porchlamp);
                            break;
                        case "7":
                            childHolder.title.setText(R.string.paiqi_shan);
                            childHolder.icon.setImageResource(R.drawable.icon_exhaust);
                            break;
                        default:
                            childHolder.title.setText(R.string.light);
                            childHolder.icon.setImageResource(R.drawable.icon_light);
                            break;
                    }
                }
                break;
            case "012":
                // Models "0" and "2" have their own icons, and any other model uses the last one.
                // Type 013 below uses the same layout.
                if (deviceModel.equals("0")){
                    childHolder.icon.setImageResource(R.drawable.icon_gatemagnetic);
                }else if (deviceModel.equals("2")){
                    childHolder.icon.setImageResource(R.drawable.icon_magnetism_jd);
                }else {
                    childHolder.icon.setImageResource(R.drawable.pic_magnetism_dh);
                }
                childHolder.title.setText(R.string.door_warn);
                break;
            case "013":
                if (deviceModel.equals("0")){
                    childHolder.icon.setImageResource(R.drawable.icon_infrared);
                }else if (deviceModel.equals("2")){
                    childHolder.icon.setImageResource(R.drawable.icon_infrared_jd);
                }else {
                    childHolder.icon.setImageResource(R.drawable.pic_infrared_dh);
                }
                childHolder.title.setText(R.string.red_warn);
                break;
            case "014":
                childHolder.icon.setImageResource(R.drawable.icon_smoke_jd);
                break;
            case "015":
                childHolder.icon.setImageResource(R.drawable.icon_gas_jd);
                break;
            case "016":
                childHolder.icon.setImageResource(R.drawable.icon_water_jd);
                break;
            case "017":
                childHolder.icon.setImageResource(Constans.Img[13]);
                childHolder.title.setText("背景音乐");
                childHolder.position.setText("");
                break;
            case "019":
                childHolder.tv_lock_open.setVisibility(View.VISIBLE);
                childHolder.tv_lock_open.setText("照明");
                childHolder.icon.setImageResource(R.drawable.icon_airer);
                break;
            case "029":
                childHolder.icon.setImageResource(R.drawable.icon_purifier);
                childHolder.title.setText("净化器");
                childHolder.position.setText("");
                break;
            case "028":
                childHolder.icon.setImageResource(R.drawable.icon_device_projector);
                childHolder.title.setText("投影机");
                childHolder.position.setText("");
                break;
            case "027":
                childHolder.icon.setImageResource(R.drawable.icon_gemstone_elves);
                childHolder.title.setText("宝石精灵");
                break;
            case "044":
                childHolder.icon.setImageResource(R.drawable.icon_device_acousto_optic_dh);
                break;
            case "043":
                childHolder.icon.setImageResource(R.drawable.icon_device_shift_dh);
                break;
            case "024":
                if (deviceModel.equals("1")){
                    childHolder.icon.setImageResource(R.drawable.icon_device_sos);
                }else {
                    childHolder.icon.setImageResource(R.drawable.pic_panic_button_dh);
                }
                break;
            case "045":
                childHolder.icon.setImageResource(R.drawable.icon_device_remote_control_dh);
                break;
            case "025":
                childHolder.icon.setImageResource(R.drawable.pic_curtain_dh);
                childHolder.title.setText("幕帘式红外探测器");
                break;
            case "048":
                // Subtypes "0" to "4" each have an icon. Any other subtype sets no icon in this
                // case.
                switch (childData.getSubType()){
                    case "0":
                        childHolder.icon.setImageResource(R.drawable.icon_trigger_gas);
                        break;
                    case "1":
                        childHolder.icon.setImageResource(R.drawable.icon_trigger_smoke);
                        break;
                    case "2":
                        childHolder.icon.setImageResource(R.drawable.icon_trigger_infrared);
                        break;
                    case "3":
                        childHolder.icon.setImageResource(R.drawable.icon_trigger_magnetism);
                        break;
                    case "4":
                        childHolder.icon.setImageResource(R.drawable.icon_trigger_sos);
                        break;
                }
                break;
            case "041":
                childHolder.icon.setImageResource(R.drawable.icon_multifunctional);
                break;
            case "052":
                childHolder.icon.setImageResource(R.drawable.icon_valve_controller);
                break;
            case "049":
                childHolder.tv_setting_device_name.setText("温度设置");
                if (Objects.equals(deviceModel, "1")){
                    childHolder.icon.setImageResource(R.drawable.icon_device_049);
                }else {
                    childHolder.icon.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "050":
                childHolder.tv_setting_device_name.setText("温度设置");
                if (Objects.equals(deviceModel, "1")){
                    childHolder.icon.setImageResource(R.drawable.icon_device_050);
                }else {
                    childHolder.icon.setImageResource(R.drawable.icon_device_temperature);
                }
                break;
            case "047":
                childHolder.tv_setting_device_name.setText("");
                childHolder.icon.setImageResource(R.drawable.icon_rgb_lightbelt);
                break;
            case "026":
                // The subtype picks only the icon: unlisted values get the multifunctional icon,
                // and "1" depends on AppIdUtil.isWork(). The title is the same for every subtype.
                switch (childData.getSubType()){
                    case "0":
                        childHolder.icon.setImageResource(R.drawable.icon_curtains);
                        break;
                    case "1":
                        if (AppIdUtil.isWork()) {
                            childHolder.icon.setImageResource(R.drawable.icon_curtains);
                        } else {
                            childHolder.icon.setImageResource(R.drawable.icon_gauze);
                        }
                        break;
                    case "2":
                        childHolder.icon.setImageResource(R.drawable.icon_window_opener);
                        break;
                    case "3":
                        childHolder.icon.setImageResource(R.drawable.pic_garage);
                        break;
                    case "4":
                        childHolder.icon.setImageResource(R.drawable.pic_sunshade);
                        break;
                    case "5":
                        childHolder.icon.setImageResource(R.drawable.pic_autogate);
                        break;
                    case "6":
                        childHolder.icon.setImageResource(R.drawable.pic_elevator);
                        break;
                    case "7":
                        childHolder.icon.setImageResource(R.drawable.pic_curtain_elevator_open_close);
                        break;
                    case "8":
                        childHolder.icon.setImageResource(R.drawable.pic_spray);
                        break;
                    case "9":
                        childHolder.icon.setImageResource(R.drawable.pic_garage);
                        break;
                    default:
                        childHolder.icon.setImageResource(R.drawable.icon_multifunctional);
                        break;
                }
                childHolder.title.setText("多功能控制器");
                break;
            case "056":
                childHolder.icon.setImageResource(R.drawable.icon_chuangwei_tv);
                // A default icon is set first, and then only subtypes "1" and "8" replace it.
                switch (childData.getSubType()){
                    case "1":
                        childHolder.icon.setImageResource(R.drawable.icon_tv);
                        break;
                    case "8":
                        childHolder.icon.setImageResource(R.drawable.icon_kt);
                        break;
                }
                break;
            case "058":
                childHolder.icon.setImageResource(R.drawable.icon_add_sofa);
                childHolder.tv_setting_device_name.setText("模式设置");
                childHolder.title.setText("智能沙发");
                childHolder.position.setText("");
                break;
        }
        // A non-empty device name always replaces any title chosen in the switch above.
        if (!childData.getDeviceName().isEmpty()){
            childHolder.title.setText(childData.getDeviceName());
        }
        // Position is always overwritten here from getConndeviceAddress(), so the blanks set in
        // the switch never stay on screen.
        childHolder.position.setText(childData.getConndeviceAddress());
        if (childData.getOpenFlag() == 1){
            childHolder.mDeviceChoose.setChecked(true);
            childHolder.rl_innet_bg.setAlpha(1.0f);
            childHolder.mControlOpen.setEnabled(true);
        }else {
            childHolder.mDeviceChoose.setChecked(false);
            childHolder.rl_innet_bg.setAlpha(0.5f);
            childHolder.mControlOpen.setEnabled(false);
        }
        // Only cmdType "1" checks the on/off box and shows the timing_open label; any other value
        // shows timing_close.
        if (childData.getCmdType().equals("1")){
            childHolder.mControlOpen.setChecked(true);
            childHolder.mControlOpenTv.setText(R.string.timing_open);
        }else {
            childHolder.mControlOpen.setChecked(false);
            childHolder.mControlOpenTv.setText(R.string.timing_close);
        }

        childHolder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExbandItemClickListener != null) {
                    mExbandItemClickListener.onClick(slideView, groupPosition, childPosition,0,0,childData.getId());
                }
            }
        });

        childHolder.mControlOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExbandItemClickListener != null) {
                    // A CheckBox toggles itself before onClick runs, so isChecked() is already the
                    // new state. Checked sends action 1 with sub code 0, unchecked sends sub code
                    // 1, and only the label is updated here.
                    if (childHolder.mControlOpen.isChecked()) {
                        mExbandItemClickListener.onClick(slideView, groupPosition, childPosition, 1,0,childData.getId());
                        childHolder.mControlOpenTv.setText(R.string.timing_open);
                    } else {
                        mExbandItemClickListener.onClick(slideView, groupPosition, childPosition, 1,1,childData.getId());
                        childHolder.mControlOpenTv.setText(R.string.timing_close);
                    }
                }
            }
        });
        childHolder.rl_innet_bg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Taps on the row background open the settings editor only when the control is
                // included (openFlag 1) and has settings. It sends action 5 with an empty id.
                if (childData.getOpenFlag() == 1){
                    if (childData.getSettings().size() != 0){
                        if (mExbandItemClickListener != null) {
                            mExbandItemClickListener.onClick(slideView, groupPosition, childPosition, 5,0,"");
                        }
                    }
                }
            }
        });
        childHolder.rl_model_operation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Same condition and same action 5 as the background tap, so either area opens the
                // editor.
                if (childData.getOpenFlag() == 1) {
                    if (childData.getSettings().size() != 0) {
                        if (mExbandItemClickListener != null) {
                            mExbandItemClickListener.onClick(slideView, groupPosition, childPosition, 5, 0, "");
                        }
                    }
                }
            }
        });
        childHolder.mDeviceChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExbandItemClickListener != null) {
                    // Controls with a non-empty ZiId get an online check first, and controls
                    // without one go straight to the include/exclude logic below.
                    if (!childData.getZiId().isEmpty()){
                        AddressNameUtil.getAiOnlineState(childData.getZiId());
                        // When getOnline() is not "1", the box's own toggle is undone by flipping
                        // it back. Action 2 is then sent and the handler returns, so the
                        // include/exclude path never runs for that control.
                        if (!childData.getOnline().equals("1")){
                            if (childHolder.mDeviceChoose.isChecked()){
                                childHolder.mDeviceChoose.setChecked(false);
                            }else {
                                childHolder.mDeviceChoose.setChecked(true);
                            }
                            mExbandItemClickListener.onClick(slideView, groupPosition, childPosition, 2, 0, childData.getId());
                            return;
                        }
                    }
                    // Unchecking sends action 0 with sub code 0 and the control id, then dims the
                    // row and disables the on/off box to match the unbound state.
                    if (!childHolder.mDeviceChoose.isChecked()) {
                        mExbandItemClickListener.onClick(slideView, groupPosition, childPosition,0,0,childData.getId());
                        childHolder.mDeviceChoose.setChecked(false);
                        childHolder.rl_innet_bg.setAlpha(0.5f);
                        childHolder.mControlOpen.setEnabled(false);
                    } else {
                        StringBuilder conndeviceId = new StringBuilder();
                        // The id for checking joins ZiId, device type and conndevice id with
                        // underscores; for example, "Z", "008" and "5" give "Z_008_5". It is sent
                        // with action 0 and sub code 1.
                        conndeviceId.append(childData.getZiId()).append("_").append(childData.getDeviceType()).append("_").append(childData.getConndeviceId());
                        mExbandItemClickListener.onClick(slideView, groupPosition, childPosition,0,1, String.valueOf(conndeviceId));
                        childHolder.mDeviceChoose.setChecked(true);
                        childHolder.rl_innet_bg.setAlpha(1.0f);
                        childHolder.mControlOpen.setEnabled(true);
                    }
                }
            }
        });
        return slideView;
    }

    /**
     * Until a listener is set, clicks still change checkboxes and labels on screen but report
     * nothing, and the next bind redraws from the unchanged beans.
     */
    public void setmOnExpandItemClickListener(OnExbandItemClickListener listener) {
        mExbandItemClickListener = listener;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list dispatch clicks on child rows as well as group rows.
        return true;
    }

    /**
     * Caches the group row's widgets, found by id through the SlideView, so each bind only sets
     * their values and listeners.
     */
    private static class ParentHolder {
        public TextView devicePosition;
        private ImageView arrowIv;
        private ImageView offLineIv;
        private CheckBox cb_alone,cb_combination;

        ParentHolder(View v) {
            devicePosition = v.findViewById(R.id.tv_device_position);
            arrowIv = v.findViewById(R.id.iv_arrow_down_up);
            offLineIv = v.findViewById(R.id.iv_offline);
            cb_alone = v.findViewById(R.id.cb_alone);
            cb_combination = v.findViewById(R.id.cb_combination);
        }

    }

    /**
     * Caches the child row's widgets. mControlOpen is bound to cb_choose_device and mDeviceChoose
     * to cb_device_choose, so the field names and view ids cross.
     */
    private static class ChildHolder {
        public ImageView icon;
        public TextView title;
        public TextView position;
        public TextView deleteHolder;
        public TextView tv_lock_open;
        public TextView mControlOpenTv;
        private CheckBox mControlOpen;
        private CheckBox mDeviceChoose;
        private RelativeLayout rl_innet_bg,rl_model_operation;
        private TextView tv_setting_device_name;
        private TextView tv_setting_device_value;
        private TextView tv_air_model;

        ChildHolder(View v) {
            icon = v.findViewById(R.id.icon);
            title = v.findViewById(R.id.tv_child_device);
            position = v.findViewById(R.id.tv_position);
            deleteHolder = v.findViewById(R.id.deleteDevice);
            mControlOpenTv = v.findViewById(R.id.tv_control_open);
            tv_lock_open = v.findViewById(R.id.tv_lock_open);
            mControlOpen = v.findViewById(R.id.cb_choose_device);
            mDeviceChoose = v.findViewById(R.id.cb_device_choose);
            rl_innet_bg = v.findViewById(R.id.rl_innet_bg);
            rl_model_operation = v.findViewById(R.id.rl_model_operation);
            tv_setting_device_name = v.findViewById(R.id.tv_setting_device_name);
            tv_air_model = v.findViewById(R.id.tv_air_model);
            tv_setting_device_value = v.findViewById(R.id.tv_setting_device_value);
        }
    }
}
