/*
 * The brand list of a first-generation hub's sweeper remote, opened from the sweeper page's menu
 * ("nameTag" "name", "deviceType" "005", the sweeper's "id" behind the "ziId" hub): the picked or
 * typed brand becomes the sweeper's brand and name, handed back as "deviceName" with result code
 * 1009 for the page's title. It is the fan's brand list (FanList1Activity) for the sweeper's type.
 */
package com.mivoria.z1.device.tv;

public class SweepListActivity extends FanList1Activity {
}
