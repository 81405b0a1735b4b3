// The timers area of the cloud stand-in (part of CloudStandIn, which stands in for the app's
// cloud): the timers each device keeps, that a device's timer screen lists, adds, switches on and
// off and deletes, and the next one due that the device pages show. A timer either fires at a
// clock time ("HH:mm") on the weekdays of its week ("1" Sunday to "7" Saturday, comma-separated;
// empty for once), or counts down a number of minutes from when it was set. cmdType "1" turns the
// device on, "0" off; openFlag "1" keeps the timer armed, "0" pauses it. State lives in memory and
// goes at each reset.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class CloudTimers {

    /** One timer of one device. */
    public static final class Timer {
        public final String id;
        public final String deviceId;
        public volatile String time;
        public volatile String week;
        /** Minutes of a countdown, or null for a clock timer. */
        public volatile Integer min;
        public volatile String cmdType;
        public volatile String openFlag = "1";
        /** When a countdown was set (ms). */
        public volatile long setAt;

        Timer(String id, String deviceId) {
            this.id = id;
            this.deviceId = deviceId;
        }

        Map<String, Object> toMap(long now) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("deviceId", deviceId);
            if (min != null) {
                m.put("min", String.valueOf(min));
                m.put("leftMin", String.valueOf(leftMinutes(now)));
            } else {
                m.put("time", time);
                m.put("week", week);
            }
            m.put("cmdType", cmdType);
            m.put("openFlag", openFlag);
            return m;
        }

        int leftMinutes(long now) {
            long left = setAt + min * 60_000L - now;
            return left <= 0 ? 0 : (int) ((left + 59_999) / 60_000);
        }
    }

    private static final Pattern CLOCK = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d");
    private static final Map<CloudStandIn, CloudTimers> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<Timer> timers = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    public CloudTimers(CloudStandIn cloud) {
        AREAS.put(cloud, this);
        cloud.route("device/timer/selectTimerSwitch", this::list);
        cloud.route("device/timer/addTimer", this::add);
        cloud.route("device/timer/updateTimer", this::update);
        cloud.route("device/timer/deleteTimer", this::delete);
        cloud.route("device/timer/queryTimerNext", this::next);
        cloud.onReset(timers::clear);
    }

    /** The timers area of a running stand-in, for tests to store and read its state. */
    public static CloudTimers of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    // ---------------------------------------------------------------- state for tests

    /** The device's timers, in the order set. */
    public List<Timer> timersOf(String deviceId) {
        List<Timer> out = new ArrayList<>();
        for (Timer t : timers) {
            if (t.deviceId.equals(deviceId)) {
                out.add(t);
            }
        }
        return out;
    }

    /** Sets a clock timer for a device, as the timer screen's add does; answers it. */
    public Timer addClock(String deviceId, String time, String week, String cmdType) {
        Timer t = new Timer("t" + ids.incrementAndGet(), deviceId);
        t.time = time;
        t.week = week;
        t.cmdType = cmdType;
        timers.add(t);
        return t;
    }

    // ---------------------------------------------------------------- routes

    /** GET api/device/timer/selectTimerSwitch?deviceId...: data, the device's timers. */
    private Reply list(Request r) {
        String deviceId = r.param("deviceId");
        if (empty(deviceId)) {
            return Reply.fail("设备信息不完整");
        }
        long now = System.currentTimeMillis();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Timer t : timersOf(deviceId)) {
            out.add(t.toMap(now));
        }
        return Reply.ok("success", out);
    }

    /**
     * JSON-body POST api/device/timer/addTimer?deviceId&ziId&deviceType&deviceModel, body {time,
     * week, cmdType} or {min, cmdType}: data.id, the new timer.
     */
    private Reply add(Request r) {
        String deviceId = r.param("deviceId");
        if (empty(deviceId)) {
            return Reply.fail("设备信息不完整");
        }
        JSONObject body = r.json() == null ? new JSONObject() : r.json();
        String cmdType = body.getString("cmdType");
        if (!"0".equals(cmdType) && !"1".equals(cmdType)) {
            return Reply.fail("请选择定时开启或关闭");
        }
        Timer t = new Timer("t" + ids.incrementAndGet(), deviceId);
        t.cmdType = cmdType;
        String min = body.getString("min");
        if (!empty(min)) {
            int minutes;
            try {
                minutes = Integer.parseInt(min);
            } catch (NumberFormatException e) {
                return Reply.fail("倒计时分钟数不正确");
            }
            if (minutes < 1 || minutes > 1440) {
                return Reply.fail("倒计时须在1到1440分钟之间");
            }
            t.min = minutes;
            t.setAt = System.currentTimeMillis();
        } else {
            String time = body.getString("time");
            if (time == null || !CLOCK.matcher(time).matches()) {
                return Reply.fail("定时时间不正确");
            }
            String week = body.getString("week") == null ? "" : body.getString("week");
            if (!validWeek(week)) {
                return Reply.fail("重复日期不正确");
            }
            for (Timer other : timersOf(deviceId)) {
                if (other.min == null && time.equals(other.time) && week.equals(other.week)) {
                    return Reply.fail("该时间已有定时");
                }
            }
            t.time = time;
            t.week = week;
        }
        timers.add(t);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", t.id);
        return Reply.ok("添加成功", data);
    }

    /** Form POST api/device/timer/updateTimer: id, openFlag ("1" armed, "0" paused). */
    private Reply update(Request r) {
        Timer t = timer(r.param("id"));
        if (t == null) {
            return Reply.fail("定时不存在");
        }
        String openFlag = r.param("openFlag");
        if (!"0".equals(openFlag) && !"1".equals(openFlag)) {
            return Reply.fail("定时状态不正确");
        }
        t.openFlag = openFlag;
        if ("1".equals(openFlag) && t.min != null) {
            t.setAt = System.currentTimeMillis();
        }
        return Reply.ok("修改成功", null);
    }

    /** Form POST api/device/timer/deleteTimer: id. */
    private Reply delete(Request r) {
        Timer t = timer(r.param("id"));
        if (t == null) {
            return Reply.fail("定时不存在");
        }
        timers.remove(t);
        return Reply.ok("删除成功", null);
    }

    /**
     * GET api/device/timer/queryTimerNext?deviceId...: data, the armed timer due first: {min,
     * cmdType} for a countdown, {time, week (the day it fires), cmdType} for a clock timer; no
     * data when none is due.
     */
    private Reply next(Request r) {
        String deviceId = r.param("deviceId");
        if (empty(deviceId)) {
            return Reply.fail("设备信息不完整");
        }
        long now = System.currentTimeMillis();
        Timer best = null;
        long bestAt = Long.MAX_VALUE;
        int bestDay = 0;
        for (Timer t : timersOf(deviceId)) {
            if (!"1".equals(t.openFlag)) {
                continue;
            }
            if (t.min != null) {
                long at = t.setAt + t.min * 60_000L;
                if (at > now && at < bestAt) {
                    best = t;
                    bestAt = at;
                }
                continue;
            }
            Calendar fire = nextFire(t, now);
            if (fire != null && fire.getTimeInMillis() < bestAt) {
                best = t;
                bestAt = fire.getTimeInMillis();
                bestDay = fire.get(Calendar.DAY_OF_WEEK);
            }
        }
        if (best == null) {
            return Reply.ok("暂无定时", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (best.min != null) {
            data.put("min", String.valueOf(best.leftMinutes(now)));
        } else {
            data.put("time", best.time);
            data.put("week", String.valueOf(bestDay));
        }
        data.put("cmdType", best.cmdType);
        return Reply.ok("success", data);
    }

    // ---------------------------------------------------------------- helpers

    /** The next moment the clock timer fires after now: within a week for its weekdays. */
    private static Calendar nextFire(Timer t, long now) {
        String[] hm = t.time.split(":");
        for (int day = 0; day <= 7; day++) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            c.add(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (c.getTimeInMillis() <= now) {
                continue;
            }
            if (t.week.isEmpty() || (',' + t.week + ',').contains("," + c.get(Calendar.DAY_OF_WEEK) + ",")) {
                return c;
            }
        }
        return null;
    }

    private static boolean validWeek(String week) {
        if (week.isEmpty()) {
            return true;
        }
        for (String d : week.split(",")) {
            if (!d.matches("[1-7]")) {
                return false;
            }
        }
        return true;
    }

    private Timer timer(String id) {
        if (id == null) {
            return null;
        }
        for (Timer t : timers) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
