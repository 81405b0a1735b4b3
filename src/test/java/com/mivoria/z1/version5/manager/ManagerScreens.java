package com.mivoria.z1.version5.manager;

import static com.mivoria.z1.version5.TestScreens.texts;
import static com.mivoria.z1.version5.TestScreens.views;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;
import com.mivoria.z1.view.SwitchView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the device manager tests share: a home with rooms, devices and a scene in the cloud, the
 * home list as the app keeps it, and reading the manager's tabs, pages and rows.
 */
final class ManagerScreens {
    private ManagerScreens() {
    }

    /**
     * The stand-in reset with two homes: 我的家 (floor 1: 客厅, 主卧) with two lights, a curtain
     * and the custom scene 观影, and 公司 with a plug; the app holds the home list as the cloud
     * sends it, 我的家 current. Answers the homes.
     */
    static List<CloudHouses.House> twoHomes(CloudStandIn cloud) {
        CommonConstant.isShowCollect = false;
        CloudHouses houses = CloudHouses.of(cloud);
        CloudHouses.House home = houses.addHouse("我的家", "1");
        home.addresses.add(Map.of("floorCode", "1", "addressTypeCode", "1", "addressTypeName", "客厅"));
        home.addresses.add(Map.of("floorCode", "1", "addressTypeCode", "2", "addressTypeName", "主卧"));
        CloudHouses.House office = houses.addHouse("公司", "1");
        TestScreens.device(cloud, "L1", "008", "吊灯", "1", home.id).fields.put("floor", "1");
        TestScreens.device(cloud, "C1", "009", "窗帘", "2", home.id).fields.put("floor", "1");
        TestScreens.device(cloud, "L2", "008", "床头灯", "2", home.id).fields.put("floor", "1");
        TestScreens.device(cloud, "P1", "010", "插座", "1", office.id).fields.put("floor", "1");
        SceneSetup.addMode(home.id, "观影");
        Constans.setHomeListEntity(JSON.parseObject(
                SceneSetup.call("house/userHouse/list", Map.of(), null).toJSONString(), HomeListEntity.class));
        Constans.deviceNumListPosition = 0;
        SharedpreferencesUtil.save("houseId", home.id);
        cloud.clearRecords();
        return List.of(home, office);
    }

    /** As the person centre opens it (with the extra, as the common-devices group does). */
    static DeviceManagerActivity open(boolean enterCollect) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceManagerActivity.class);
        if (enterCollect) {
            intent.putExtra("isEnterDeviceCollect", true);
        }
        return Robolectric.buildActivity(DeviceManagerActivity.class, intent).setup().get();
    }

    static ViewPager pager(View root) {
        return root.findViewById(R.id.view_pager);
    }

    /** The titles of the tab strip under root (the first one found). */
    static List<String> tabs(View root) {
        return texts(root.findViewById(R.id.magic_indicator), R.id.title_text);
    }

    /** The manager's tab (场景隐藏, 设备隐藏, 常用设备) once its pages have come. */
    static View tab(DeviceManagerActivity screen, int index) {
        View page = ((BaseFragmentPagerAdapter) pager(screen.findViewById(android.R.id.content)).getAdapter())
                .getItem(index).getView();
        TestCloud.waitOnMain(() -> pager(page).getAdapter() != null);
        TestScreens.layOut(screen);
        return page;
    }

    /** One page of a tab's own pager. */
    static View page(View tab, int index) {
        return ((BaseFragmentPagerAdapter) pager(tab).getAdapter()).getItem(index).getView();
    }

    static List<String> names(View page) {
        return texts(page, R.id.tv_model_name_home);
    }

    /** The on/off states of the page's switches, in row order. */
    static List<Boolean> switches(View page) {
        List<Boolean> states = new ArrayList<>();
        for (View v : views(page, R.id.stv_third)) {
            states.add(((SwitchView) v).isOpened());
        }
        return states;
    }
}
