// Stand-in for the hub's infrared library's clock update: the air conditioner's code group and the
// time of day (hour and minute) that its remote shows.
package com.ds.remote;

public class type_updatatime {
    public short arc_group;
    public byte clk_hour;
    public byte clk_min;
}
