package com.mivoria.z1.net;

import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.utils.AppGenerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared across screens.
 */
public class Constans {
    /**
     * True while a gateway on the LAN is connected, so commands go to it directly.
     */
    public static boolean isLocalControl = false;

    /**
     * Device icons by kind: 0 TV, 1 air conditioner, 2 fan, 3 sweeper, 4 light, 5 curtain,
     * 6 plug, 13 background music; the kinds between have the plain device icon.
     */
    public static final int[] Img = {R.drawable.icon_kind_tv, R.drawable.icon_kind_air, R.drawable.icon_kind_fan,
            R.drawable.icon_kind_sweep, R.drawable.icon_kind_light, R.drawable.icon_kind_curtain,
            R.drawable.icon_kind_plug, R.drawable.icon_kind_device, R.drawable.icon_kind_device,
            R.drawable.icon_kind_device, R.drawable.icon_kind_device, R.drawable.icon_kind_device,
            R.drawable.icon_kind_device, R.drawable.icon_kind_music};

    /**
     * Safety device icons: 3 door sensor, 4 infrared sensor; the others the plain safety icon.
     */
    public static final int[] SAFE_IMG = {R.drawable.icon_kind_safe, R.drawable.icon_kind_safe,
            R.drawable.icon_kind_safe, R.drawable.icon_kind_door, R.drawable.icon_kind_infrared};

    /**
     * Big pictures of the safety sensors on their detail pages: 0 water, 1 gas, 2 smoke, 3 door
     * sensor, 4 infrared sensor.
     */
    public static final int[] SAFE_BIG_IMG = {R.drawable.pic_safe_big_water, R.drawable.pic_safe_big_gas,
            R.drawable.pic_safe_big_smoke, R.drawable.pic_safe_big_door, R.drawable.pic_safe_big_infrared};

    /**
     * The user's homes as the server last listed them; the current one is at
     * deviceNumListPosition, and deviceNumList holds their names in the same order.
     */
    private static HomeListEntity homeListEntity;
    public static List<String> deviceNumList = new ArrayList<>();
    public static int deviceNumListPosition = 0;

    /**
     * While true, loading the home list makes the home marked default (defFlag 1) the current
     * one; cleared once the user picks a home.
     */
    public static boolean isUseDefFlag = true;

    /**
     * The room (address id) chosen for the device being added, sent when it is added.
     */
    public static String localAddAddressId = "";

    /**
     * The floor of the room chosen for the device being added, sent with it and used to find the
     * new device's room afterwards.
     */
    public static String localAddFloorId = "";

    /**
     * The room tab (or floor group) the home page shows, kept while the user moves between
     * screens; 0 again when the home changes.
     */
    public static int roomPosition = 0;

    /**
     * Unread messages of the find page, shown as a count on its badge; 0 hides it.
     */
    public static int msgViewNum = 0;

    /**
     * The newest app version known, as its version name (e.g. "1.2.0"); the personal page shows
     * an update dot while it differs from the installed version. It starts as the installed
     * version ("" when that cannot be read), so there is no dot until a newer one is set.
     */
    public static String versionId = installedVersion();

    private static String installedVersion() {
        String name = UniKongApp.appContext == null ? null : AppGenerUtil.getVersionName(UniKongApp.appContext);
        return name == null ? "" : name;
    }

    public static HomeListEntity getHomeListEntity() {
        return homeListEntity;
    }

    public static void setHomeListEntity(HomeListEntity entity) {
        homeListEntity = entity;
    }
}
