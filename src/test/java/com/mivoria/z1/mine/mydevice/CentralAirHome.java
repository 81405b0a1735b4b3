package com.mivoria.z1.mine.mydevice;

import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A house as the central-air tests find it: gateways z1 (living room), z2 (master bedroom) and
 * z3 (study, offline); behind z1 the air conditioner a1, which follows z2 in scenes, the fresh
 * air a2 and a light; behind z2 another air conditioner.
 */
final class CentralAirHome {
    final String houseId;

    CentralAirHome(CloudStandIn cloud) {
        CloudHouses.House house = CloudHouses.of(cloud).addHouse("我的家", "");
        houseId = house.id;
        for (String[] room : new String[][]{{"1", "客厅"}, {"2", "主卧"}, {"5", "书房"}}) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("floorCode", "");
            m.put("addressTypeCode", room[0]);
            m.put("addressTypeName", room[1]);
            house.addresses.add(m);
        }
        gateway(cloud, "z1", "客厅网关", "1");
        gateway(cloud, "z2", "卧室网关", "2");
        gateway(cloud, "z3", "书房网关", "5").status.put("online", "0");
        sub(cloud, "a1", "z1", "040", "客厅空调").fields.put("sceneFollow", "z2");
        sub(cloud, "a2", "z1", "049", "新风");
        sub(cloud, "l1", "z1", "008", "吊灯");
        sub(cloud, "a3", "z2", "040", "卧室空调");
    }

    private CloudStandIn.Device gateway(CloudStandIn cloud, String id, String name, String addressId) {
        CloudStandIn.Device d = cloud.deviceOrNew(id);
        d.fields.put("houseId", houseId);
        d.fields.put("name", name);
        d.fields.put("deviceName", name);
        d.fields.put("deviceType", "022");
        d.fields.put("deviceModel", "1");
        d.fields.put("addressId", addressId);
        return d;
    }

    private CloudStandIn.Device sub(CloudStandIn cloud, String id, String ziId, String type, String name) {
        CloudStandIn.Device d = cloud.deviceOrNew(id);
        d.fields.put("houseId", houseId);
        d.fields.put("ziId", ziId);
        d.fields.put("deviceType", type);
        d.fields.put("deviceModel", "1");
        d.fields.put("deviceName", name);
        return d;
    }
}
