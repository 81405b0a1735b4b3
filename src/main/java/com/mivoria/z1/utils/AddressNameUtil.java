package com.mivoria.z1.utils;

import android.widget.ImageView;

import com.common.openapi.entity.DeviceDetailListData;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.database.entity.entity5.AutoDeviceEntity;
import com.mivoria.z1.database.entity.entity5.AutomationEntity;
import com.mivoria.z1.database.entity.entity5.ThemeEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.version5.auto.AutoDeviceAdapter;
import com.mivoria.z1.version5.auto.AutoFunctionAdapter;

/**
 * Names shown for the codes that devices report, and what the current home's page last loaded
 * that other screens look up: its gateways' names, states and virtual flag, its cameras, and the
 * installed theme's icons.
 */
public class AddressNameUtil {
    private static final String[] COLOR_CODES = {"red", "green", "darkBlue", "white", "vermilion", "grassGreen", "blue",
            "amber", "jump", "orange", "skyBlue", "bluishViolet", "pink", "strobe", "orangeYellow", "acidBlue", "purple",
            "azure", "gradient", "lemonYellow", "blackishgreen", "redPurple", "vividBlue", "smoothGradient", "diy1", "diy2",
            "diy3", "modelCycle", "diy4", "diy5", "diy6", "flash", "jump3", "jump7", "gradient3", "gradient7"};
    private static final String[] COLOR_NAMES = {"红", "绿", "深蓝", "白", "朱砂红", "草绿", "蓝",
            "琥珀", "跳变", "橙", "天蓝", "蓝紫", "粉色", "频闪", "橙黄", "湖蓝", "紫",
            "蔚蓝", "渐变", "柠檬黄", "墨绿", "红紫", "碧蓝", "平滑渐变", "DIY1", "DIY2",
            "DIY3", "模式循环", "DIY4", "DIY5", "DIY6", "白光屏闪", "跳变3", "跳变7", "渐变3", "渐变7"};

    /**
     * The name of a light strip's colour mode, e.g. "red" gives "红"; an unknown code is shown
     * as it is.
     */
    public static String getModelColorName(String code) {
        for (int i = 0; i < COLOR_CODES.length; i++) {
            if (COLOR_CODES[i].equals(code)) {
                return COLOR_NAMES[i];
            }
        }
        return code;
    }

    /** Room types by address id; "14" stands for all rooms. */
    private static final String[] ADDRESS_IDS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "14"};
    private static final String[] ADDRESS_NAMES = {"客厅", "主卧", "次卧", "儿童房", "书房", "厨房", "餐厅", "阳台",
            "卫生间", "洗手间", "其他", "全部房间"};

    /**
     * The address ids of the room types a house can have, "1" to "11" ("14" is all rooms).
     */
    public static java.util.List<String> getRoomTypeIds() {
        java.util.List<String> ids = new java.util.ArrayList<>(java.util.Arrays.asList(ADDRESS_IDS));
        ids.remove("14");
        return ids;
    }

    /**
     * The address id of a room name, the reverse of getAddressName: "客厅" gives "1"; a name that
     * is not one of the room types gives "11" (其他).
     */
    public static String getAddressId(String addressName) {
        for (int i = 0; i < ADDRESS_NAMES.length; i++) {
            if (ADDRESS_NAMES[i].equals(addressName)) {
                return ADDRESS_IDS[i];
            }
        }
        return "11";
    }

    private static final String[] OPER_CODES = {"poweron", "poweroff", "open", "close", "stop", "reverse", "press"};
    private static final String[] OPER_NAMES = {"开", "关", "打开", "关闭", "暂停", "反转", "按下"};

    /**
     * What a panel key's operation does, written after the key's label: "poweron" gives "开",
     * "close" gives "关闭"; no operation gives "" and an unknown one is shown as it is.
     */
    public static String getOperName(String oper) {
        if (oper == null) {
            return "";
        }
        for (int i = 0; i < OPER_CODES.length; i++) {
            if (OPER_CODES[i].equals(oper)) {
                return OPER_NAMES[i];
            }
        }
        return oper;
    }

    /**
     * A gateway of the current home as the home page last loaded it: its name and online code
     * ("1" online, "0" offline, "2" joining the network, "3" upgrading, "5" upgrade failed), known
     * once its own entry was seen, and whether it belongs to the virtual (demo) home, as its
     * devices do.
     */
    private static class Gateway {
        String name = "";
        String online = "";
        boolean known;
        boolean virtual;
    }

    /** The current home's gateways by ziId; empty until a home page loads its devices. */
    private static final java.util.Map<String, Gateway> GATEWAYS = new java.util.concurrent.ConcurrentHashMap<>();

    private static Gateway gateway(String ziId) {
        return GATEWAYS.computeIfAbsent(ziId, k -> new Gateway());
    }

    /** Records the gateway's own entry. */
    private static void putGateway(String ziId, String name, String online, boolean virtual) {
        if (ziId == null) {
            return;
        }
        Gateway gateway = gateway(ziId);
        gateway.name = name == null ? "" : name;
        gateway.online = online == null ? "" : online;
        gateway.known = true;
        gateway.virtual |= virtual;
    }

    /** Records a device under the gateway: a virtual device makes its gateway virtual. */
    private static void putDevice(String ziId, boolean virtual) {
        if (ziId != null) {
            gateway(ziId).virtual |= virtual;
        }
    }

    /**
     * Takes the current home's gateways from the home page's device list (rooms with their
     * devices, the gateways being the devices of type "000").
     */
    public static void setInstance(AllDeviceEntity entity) {
        GATEWAYS.clear();
        if (entity == null || entity.getData() == null) {
            return;
        }
        for (AllDeviceEntity.DataBean room : entity.getData()) {
            if (room == null || room.getDevices() == null) {
                continue;
            }
            for (AllDeviceEntity.DataBean.DeviceBean device : room.getDevices()) {
                if (device == null) {
                    continue;
                }
                if ("000".equals(device.getDeviceType())) {
                    putGateway(device.getZiId(), device.getName(), device.getOnline(), device.isVirtual());
                } else {
                    putDevice(device.getZiId(), device.isVirtual());
                }
            }
        }
    }

    /**
     * Takes the current home's gateways from the v4 home page's device list (gateways with their
     * sub-devices).
     */
    public static void setInstance(DeviceEntityV4 entity) {
        GATEWAYS.clear();
        if (entity == null || entity.getData() == null) {
            return;
        }
        for (DeviceEntityV4.DataBean gateway : entity.getData()) {
            if (gateway == null) {
                continue;
            }
            putGateway(gateway.getZiId(), gateway.getName(), gateway.getOnline(), false);
            if (gateway.getChildren() != null) {
                for (DeviceEntityV4.DataBean.DevicesBean device : gateway.getChildren()) {
                    if (device != null) {
                        putDevice(gateway.getZiId(), device.isVirtual());
                    }
                }
            }
        }
    }

    /**
     * Whether the gateway (by ziId) belongs to the virtual (demo) home, whose devices cannot be
     * changed; false for a gateway not loaded.
     */
    public static boolean isVirtual(String ziId) {
        Gateway gateway = ziId == null ? null : GATEWAYS.get(ziId);
        return gateway != null && gateway.virtual;
    }

    /**
     * The gateway's online code as last loaded ("1" online, "0" offline...), "" for a gateway not
     * loaded.
     */
    public static String getAiOnlineState(String ziId) {
        Gateway gateway = ziId == null ? null : GATEWAYS.get(ziId);
        return gateway == null ? "" : gateway.online;
    }

    /**
     * The gateway's name with its state, as a device page shows the gateway it hangs on:
     * "客厅网关(在线)"; "" for a gateway not loaded.
     */
    public static String getAiNameAndState(String ziId) {
        Gateway gateway = ziId == null ? null : GATEWAYS.get(ziId);
        if (gateway == null || !gateway.known) {
            return "";
        }
        String state;
        switch (gateway.online) {
            case "1":
                state = "在线";
                break;
            case "2":
                state = "联网中";
                break;
            case "3":
                state = "固件升级中";
                break;
            case "5":
                state = "固件升级失败";
                break;
            default:
                state = "离线";
                break;
        }
        return gateway.name + "(" + state + ")";
    }

    /**
     * Icon addresses of the installed theme by scene-mode code; none until a theme is installed.
     */
    private static final java.util.Map<String, String> THEME_ICONS = new java.util.HashMap<>();

    /**
     * The name of the room that an address id stands for, e.g. "1" gives "客厅"; an unknown or
     * missing id gives "其他".
     */
    public static String getAddressName(String addressId) {
        for (int i = 0; i < ADDRESS_IDS.length; i++) {
            if (ADDRESS_IDS[i].equals(addressId)) {
                return ADDRESS_NAMES[i];
            }
        }
        return "其他";
    }

    /** The current home's cameras as the home page last loaded them. */
    private static final java.util.List<DeviceDetailListData.ResponseData.DeviceListBean> CAMERAS =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Keeps the current home's cameras (with their channels) for the screens that play them. */
    public static void setDatas(java.util.List<DeviceDetailListData.ResponseData.DeviceListBean> devices) {
        CAMERAS.clear();
        if (devices != null) {
            CAMERAS.addAll(devices);
        }
    }

    /** The current home's cameras as last kept; empty before. */
    public static java.util.List<DeviceDetailListData.ResponseData.DeviceListBean> getDatas() {
        return new java.util.ArrayList<>(CAMERAS);
    }

    /**
     * Installs a brand's theme: its icons by scene-mode code replace the earlier theme's.
     */
    public static void setInstance(ThemeEntity entity) {
        THEME_ICONS.clear();
        if (entity == null || entity.getData() == null || entity.getData().getIcons() == null) {
            return;
        }
        for (ThemeEntity.DataBean.IconsBean icon : entity.getData().getIcons()) {
            if (icon != null && icon.getCode() != null && icon.getUrl() != null) {
                THEME_ICONS.put(icon.getCode(), icon.getUrl());
            }
        }
    }

    /**
     * The installed theme's icon address for a scene-mode code, or "" when the theme has none,
     * so callers fall back to their own icon.
     */
    public static String getThemeIcon(String code) {
        String url = THEME_ICONS.get(code);
        return url == null ? "" : url;
    }

    /**
     * The current home's scene modes as last loaded, kept for the screens that name modes.
     */
    private static TimeSetEntity sceneModes;

    public static void setInstance(TimeSetEntity entity) {
        sceneModes = entity;
    }

    /**
     * Shows the icon of a device by its type, model and subType codes, e.g. type "008" subType
     * "2" the light strip; a missing code counts as "" (a type without an icon leaves the view
     * as it is).
     */
    public static void setdeviceIcon(ImageView img, String deviceType, String deviceModel, String subType) {
        if (deviceType == null) {
            return;
        }
        AutoDeviceEntity.DataBean device = new AutoDeviceEntity.DataBean();
        device.setDeviceType(deviceType);
        device.setDeviceModel(deviceModel == null ? "" : deviceModel);
        device.setSubType(subType == null ? "" : subType);
        AutoDeviceAdapter.setIcon(img, device);
    }

    /** Device types by code, as the device screens name them. */
    private static final String[] DEVICE_TYPES = {"001", "003", "004", "005", "006", "008", "009", "010", "013",
            "016", "017", "021", "023", "029", "040", "043", "044", "045", "047", "049"};
    private static final String[] DEVICE_TYPE_NAMES = {"空调", "风扇", "电视", "扫地机", "机顶盒", "灯光", "窗帘", "插座", "摄像头",
            "魔镜", "音乐", "开窗器", "智能锁", "空气净化器", "温控器", "气体阀", "水阀", "电子猫眼", "灯光", "新风"};

    /**
     * The name of a kind of device, e.g. "008" gives "灯光"; kinds that share a name (the RGB
     * night light "047" is a light too) or that have none ("其他") are shown together.
     */
    public static String getDeviceTypeName(String deviceType) {
        for (int i = 0; i < DEVICE_TYPES.length; i++) {
            if (DEVICE_TYPES[i].equals(deviceType)) {
                return DEVICE_TYPE_NAMES[i];
            }
        }
        return "其他";
    }

    /**
     * The room shown before a device's name in the automation lists. The app keeps no list of
     * devices with their rooms outside the screens that load one, so no room is known and the
     * name stands alone ("").
     */
    public static String getDevicePosition(String deviceId) {
        return "";
    }

    /**
     * How an automation's device condition reads, followed by one separator that the lists cut
     * off: e.g. brightness above 50 gives "亮度高于50%,", a switch on gives "开关:开,". A
     * condition without a value gives "".
     */
    public static String getStateString(AutomationEntity.DataBean.ExecConditionsBean condition) {
        if (condition == null || condition.getValue() == null || condition.getValue().isEmpty()) {
            return "";
        }
        String name = condition.getName();
        String value = AutoFunctionAdapter.getValueText(name, condition.getSymbol(), condition.getValue(), null);
        if (name == null) {
            return value + ",";
        }
        String label = AutoFunctionAdapter.getFunctionName(name);
        return label + (AutoFunctionAdapter.isNumberFunction(name) ? "" : ":") + value + ",";
    }

    /**
     * The model code of a hub (its standard code, e.g. "B3-L"), which the learning guides check
     * to show the hub's own picture. The app keeps no list of the user's hubs outside the screens
     * that load one, so no model is known here and the guides keep their standard picture ("").
     */
    public static String getAiModel(String ziId) {
        return "";
    }
}
