/*
 * Holds app-wide constants: the code and the flavor name for each app variant, a preference key, a
 * fixed int value, and a few mutable static flags that any class can read or change while the
 * process runs.
 */
package com.mivoria.z1.common;

public class CommonConstant {
	/**
	 * Not final, so it can be reassigned at run time, and every reader in the process sees
	 * whatever value was last assigned.
	 */
	public static boolean prod = true;

	// APP类型 appType
	public static final String APPTYPE_MIVORIA = "110101";
	public static final String APPTYPE_ANSUNXAN = "110301";
	public static final String APPTYPE_XIAOXUN = "110401";
	/**
	 * Same code as APPTYPE_MIVORIA, so comparing an appType string against either constant gives the
	 * same result.
	 */
	public static final String APPTYPE_STANDARD = "110101";
	public static final String APPTYPE_SKYWORTH = "110302";
	public static final String APPTYPE_YAGENE = "110303";
	public static final String APPTYPE_ANSUNXANWORK = "110601";

	public static final String APPTYPE_INTELLIGENTVOICE="120201";


	// APP类型 appFlavor
	public static final String APPTYPE_MIVORIA_FLAVOR = "mivoria";
	public static final String APPTYPE_ANSUNXAN_FLAVOR = "ansunxan";
	public static final String APPTYPE_XIAOXUN_FLAVOR = "xiaoxun";
	public static final String APPTYPE_STANDARD_FLAVOR = "yuyinyaokong";
	public static final String APPTYPE_SKYWORTH_FLAVOR = "swaiot";
	public static final String APPTYPE_ANSUNXANWORK_FLAVOR = "ansunxanwork";
	public static final String APPTYPE_INTELLIGENTVOICE_FLAVOR="intelligentvoice";

	public static final String APPTYPE_YAGENE_FLAVOR = "artgene";
	public static final String SP_KEY_HOMELISTENTITY = "sp_key_homelistentity";
	public static final int collectDeviceShowFloor = 2;
	/**
	 * Mutable static flags that start false and keep the last assigned value for the life of the
	 * process; nothing here synchronizes access.
	 */
	public static boolean isScanCodeLoginCwTv=false;
	public static boolean isShowCollect=false;
}
