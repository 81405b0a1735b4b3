package com.mivoria.z1.database.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.AirAllEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The replies that the app's core reads, filled by fastjson from JSON in the shape the server
 * sends: names that fastjson must map (rc_command, isVirtual, a public deviceCount), a device
 * reply's data next to replies whose data has another shape, and the beans that travel in
 * intents surviving serialization.
 */
public class ReplyEntitiesTest {

    @Test
    public void aDeviceReplyCarriesItsDataAndAListReplyItsOwn() {
        BaseVersion5Entity one = JSON.parseObject(
                "{\"flag\":1,\"msg\":\"ok\",\"data\":{\"id\":\"12\",\"addressId\":\"3\",\"thirdDeviceModel\":\"G1-W\"}}",
                BaseVersion5Entity.class);
        assertEquals(1, one.getFlag());
        assertEquals("ok", one.getMsg());
        assertEquals("12", one.getData().getId());
        assertEquals("3", one.getData().getAddressId());
        assertEquals("G1-W", one.getData().getThirdDeviceModel());

        AllDeviceEntity rooms = JSON.parseObject("{\"flag\":1,\"data\":[{\"addressType\":{\"code\":\"2\","
                + "\"name\":\"客厅\",\"floor\":\"1\"},\"devices\":[{\"id\":\"7\",\"deviceType\":\"009\","
                + "\"deviceCount\":2,\"collect\":true,\"addition\":{\"reverse\":true,\"cancelFlag\":\"\"},"
                + "\"controlKeys\":[{\"name\":\"open\",\"cmds\":[\"A1\"]}],"
                + "\"children\":[{\"id\":\"8\",\"lastInfo\":{\"openFlag\":\"1\"}}]}]}]}", AllDeviceEntity.class);
        assertEquals(1, rooms.getFlag());
        AllDeviceEntity.DataBean room = rooms.getData().get(0);
        assertEquals("客厅", room.getAddressType().getName());
        AllDeviceEntity.DataBean.DeviceBean curtain = room.getDevices().get(0);
        assertEquals(2, curtain.deviceCount);
        assertTrue(curtain.isCollect());
        assertTrue(curtain.getAddition().getReverse());
        assertEquals("A1", curtain.getControlKeys().get(0).getCmds().get(0));
        assertEquals("1", curtain.getChildren().get(0).getLastInfo().getOpenFlag());
    }

    @Test
    public void aHomeSaysWhetherItIsTheVirtualOne() {
        HomeListEntity homes = JSON.parseObject("{\"flag\":1,\"data\":[{\"id\":\"h1\",\"isVirtual\":true,"
                + "\"isOwner\":1,\"safeSwitch\":\"2\",\"picUrl\":\"p\"}]}", HomeListEntity.class);
        HomeListEntity.DataBean home = homes.getData().get(0);
        assertTrue(home.isIsVirtual());
        assertEquals(1, home.getIsOwner());
        assertEquals("2", home.getSafeSwitch());
    }

    @Test
    public void anAirConditionerCodeSetKeepsItsKeyNames() {
        AirAllEntity codes = JSON.parseObject("{\"sm\":1,\"rs\":[{\"rid\":\"r1\",\"zip\":\"Z\",\"rc_command\":"
                + "{\"on\":{\"src\":\"ON\"},\"a_s1__u1_l1_p0\":{\"src\":\"S1\"}}}]}", AirAllEntity.class);
        assertEquals(1, codes.getSm());
        AirAllEntity.RsBean model = codes.getRs().get(0);
        assertEquals("ZON", model.getZip() + model.getRc_command().getOn().getSrc());
        assertEquals("S1", model.getRc_command().getA_s1__u1_l1_p0().getSrc());
        assertNull(model.getRc_command().getOff());
    }

    @Test
    public void aDevicePageBeanSurvivesAnIntent() throws Exception {
        DeviceEntityV4 hubs = JSON.parseObject("{\"flag\":1,\"data\":[{\"ziId\":\"Z1\",\"subVersion\":\"A2\","
                + "\"safeNum\":1,\"children\":[{\"id\":\"12\",\"deviceName\":\"灯\",\"reverse\":false}]}]}",
                DeviceEntityV4.class);
        DeviceEntityV4.DataBean hub = hubs.getData().get(0);
        assertEquals(1, hub.getSafeNum());
        DeviceEntityV4.DataBean.DevicesBean light = hub.getChildren().get(0);
        assertFalse(light.getReverse());
        light.getControlDeviceIdMap().put("light", "12");
        AllDeviceEntity.DataBean.DeviceBean.ControlKeyBean key = new AllDeviceEntity.DataBean.DeviceBean.ControlKeyBean();
        key.setName("open");
        light.setControlKeys(java.util.Collections.singletonList(key));

        DeviceEntityV4.DataBean.DevicesBean back = roundTrip(light);
        assertEquals("灯", back.getDeviceName());
        assertEquals("12", back.getControlDeviceIdMap().get("light"));
        assertEquals("open", back.getControlKeys().get(0).getName());
        assertEquals("Z1", roundTrip(hub).getZiId());

        DeviceSimpleEntity list = JSON.parseObject("{\"flag\":1,\"data\":[{\"ziId\":\"Z1\","
                + "\"addition\":{\"gateway250k\":true}}]}", DeviceSimpleEntity.class);
        assertTrue(roundTrip(list.getData()).get(0).getAddition().getGateway250k());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T roundTrip(T bean) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(bean);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }
}
