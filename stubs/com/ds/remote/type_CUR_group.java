// Stand-in for the hub's infrared library's current code group of each kind of remote: air
// conditioner (arc), TV (atv), amplifier (aux), cable TV (ctv), digital TV (dvb), DVD player (dvd)
// and set-top box (stb).
package com.ds.remote;

public class type_CUR_group {
    public short group_arc;
    public short group_atv;
    public short group_aux;
    public short group_ctv;
    public short group_dvb;
    public short group_dvd;
    public short group_stb;
}
