/*
 * Picks the configuration for one edition of the app at startup by overwriting a set of public
 * static strings: server version, app ids, secrets, entry id, WeChat app id, platform base
 * address, update key, version page and video credentials. initDiffer switches on Edition.NAME and
 * calls one private setter, which reassigns those fields. It then derives two CommonConstant flags
 * from the APPID_S_VOICE that was just chosen. Other code reads the fields directly, so initDiffer
 * has to run before those reads or they see only the field initializers. Each later call
 * overwrites the fields again, with no locking.
 */
package com.mivoria.z1.difference;

import com.blankj.utilcode.util.SPUtils;
import com.mivoria.z1.common.CommonConstant;

/**
 * Holds no instances; all state lives in static fields that the edition setters overwrite.
 */
public class DifferConstans {

	/**
	 * These initial values match what skyworthDiffer assigns, except TEPRINCIPLE_UPDATE, which
	 * here lacks the entry-id suffix that the setters append.
	 */
	public static String VERSION_S = "v1";                                                       //服务器释放版本
	public static String APPID_S = "1103";                                                       //应用id
	public static String APPSECRET_S = "APP_SECRET_PLACEHOLDER_A";                                 //应用密钥
	public static String APPID_S_VOICE = "110302";                                               //应用入口
	public static String WX_APP_ID ="WX_APP_ID_PLACEHOLDER_A";                                     //微信appid
	public static String PLATFORM_SERVER = "https://openapi.lorreno.cn:443";                              //平台接口地址
	/**
	 * Until initDiffer runs this is the bare key; every setter except xiaoxunDiffer rewrites it
	 * with APPID_S_VOICE appended, for example "teprinciple.update110302" for skyworth.
	 */
	public static String TEPRINCIPLE_UPDATE = "teprinciple.update";                                            //服务器升级的app
	public static String versionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ansunxan.z1"; //版本更新app路径
	public static String LECHENG_KEY = "LECHENG_KEY_PLACEHOLDER";                                                                                //视频接口密钥
	public static String LECHENG_APPID = "LECHENG_APPID_PLACEHOLDER_A";                                                                            //视频appid
    public static String LECHENG_APPSECRET = "LECHENG_APPSECRET_PLACEHOLDER_A";                                                                     //视频APPSECRET

	/**
	 * Runs the edition setter first, then sets both flags, because the flags compare the newly
	 * assigned APPID_S_VOICE against the three CommonConstant app types. isScanCodeLoginCwTv is
	 * that match alone. isShowCollect also needs the preference stored under APPID_S_VOICE plus
	 * "_isShowCollect", which reads as true when nothing is saved; for entry id 110302 the key is
	 * "110302_isShowCollect".
	 */
	public static void initDiffer() {
		// A String switch compares with equals, so names are case sensitive; a null Edition.NAME
		// throws NullPointerException here.
		switch (Edition.NAME) {
			case "standard": standardDiffer(); break;
			case "ansunxan": ansunxanDiffer(); break;
			case "skyworth": skyworthDiffer(); break;
			case "xiaoxun": xiaoxunDiffer(); break;
			case "ansunxanwork": ansunxanworkDiffer(); break;
			case "intelligentvoice": intelligentvoiceDiffer(); break;
			// Any name not listed above falls through to the yagene settings instead of failing,
			// so a misspelled edition quietly gets entry id 110303.
			default: yageneDiffer();
		}
		//判断是否三者推送客户端  110301、110302、110303
		CommonConstant.isShowCollect = (DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_ANSUNXAN) || DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_YAGENE) || DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_SKYWORTH)) && SPUtils.getInstance().getBoolean(DifferConstans.APPID_S_VOICE + "_isShowCollect",true);
		//判断是否显示微信扫码登录
		CommonConstant.isScanCodeLoginCwTv = (DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_ANSUNXAN) || DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_YAGENE) || DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_SKYWORTH));
	}
	/**
	 * Gives the standard edition app id 1101 and entry id 110101, and a platform base that ends
	 * with an extra path segment, as the ansunxanwork and intelligentvoice setters also do.
	 */
	private static void standardDiffer(){
		 VERSION_S = "v1";                                                        //服务器释放版本
		 APPID_S = "1101";                                                        //应用id
		 APPSECRET_S = "APP_SECRET_PLACEHOLDER_B";                                  //应用密钥
		 APPID_S_VOICE = "110101";                                                //应用入口
		 WX_APP_ID = "WX_APP_ID_PLACEHOLDER_B";                                      //微信appid
		 versionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.standard.z1"; //版本更新app路径
		 LECHENG_KEY = "LECHENG_KEY_PLACEHOLDER";                                                                                //视频接口密钥
		 LECHENG_APPID = "LECHENG_APPID_PLACEHOLDER_C";                                                                             //视频appid
		 LECHENG_APPSECRET = "LECHENG_APPSECRET_PLACEHOLDER_C";                                                                      //视频APPSECRET
		 PLATFORM_SERVER = "https://openapi.lorreno.cn:443/openapi/";                                                               //平台接口地址
		 // Must stay after the APPID_S_VOICE assignment; if moved above it, the suffix would be
		 // whatever entry id was left by the previous call or the initializer. Here the result is
		 // "teprinciple1.update110101".
		 TEPRINCIPLE_UPDATE = "teprinciple1.update" + APPID_S_VOICE;                                                                              //服务器升级的app
	}

	/**
	 * Reassigns all eleven fields, using the same values as their initializers apart from
	 * TEPRINCIPLE_UPDATE, so calling initDiffer again with this edition after another one restores
	 * these settings.
	 */
	private static void skyworthDiffer() {
		VERSION_S = "v1";                                                        //服务器释放版本
		APPID_S = "1103";                                                        //应用id
		APPSECRET_S = "APP_SECRET_PLACEHOLDER_A";                                  //应用密钥
		APPID_S_VOICE = "110302";                                                //应用入口
		WX_APP_ID = "WX_APP_ID_PLACEHOLDER_A";                                      //微信appid
		PLATFORM_SERVER = "https://openapi.lorreno.cn:443";                            //平台接口地址
		// Uses the "teprinciple.update" prefix with no digit, unlike the other setters, giving
		// "teprinciple.update110302".
		TEPRINCIPLE_UPDATE = "teprinciple.update" + APPID_S_VOICE;                                                                               //服务器升级的app
		versionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ansunxan.z1"; //版本更新app路径
		LECHENG_KEY = "LECHENG_KEY_PLACEHOLDER";                                                                                //视频接口密钥
		LECHENG_APPID = "LECHENG_APPID_PLACEHOLDER_A";                                                                            //视频appid
		LECHENG_APPSECRET = "LECHENG_APPSECRET_PLACEHOLDER_A";                                                                     //视频APPSECRET
	}

	/**
	 * Sets app id 1106 with entry id 110601; it shares the secret with the skyworth and ansunxan
	 * setters but has its own video app id and secret.
	 */
	private static void ansunxanworkDiffer() {
		VERSION_S = "v1";                                                        //服务器释放版本
		APPID_S = "1106";                                                        //应用id
		APPSECRET_S = "APP_SECRET_PLACEHOLDER_A";                                  //应用密钥
		APPID_S_VOICE = "110601";                                                //应用入口
		WX_APP_ID = "WX_APP_ID_PLACEHOLDER_C";                                      //微信appid
		PLATFORM_SERVER = "https://openapi.lorreno.cn:443/openapi/";                            //平台接口地址
		TEPRINCIPLE_UPDATE = "teprinciple2.update" + APPID_S_VOICE;                                                                              //服务器升级的app
		versionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ansunxan.z1"; //版本更新app路径
		LECHENG_KEY = "LECHENG_KEY_PLACEHOLDER";                                                                                //视频接口密钥
		LECHENG_APPID = "LECHENG_APPID_PLACEHOLDER_B";                                                                            //视频appid
		LECHENG_APPSECRET = "LECHENG_APPSECRET_PLACEHOLDER_B";                                                               //视频APPSECRET
	}

	//智能语音
	private static void intelligentvoiceDiffer() {
		// Sets app id 1202 and entry id 120201, so the update key becomes
		// "teprinciple2.update120201" and the collect preference key becomes
		// "120201_isShowCollect".
		VERSION_S = "v1";                                                     //服务器释放版本
		APPID_S = "1202";                                                     //应用id
		APPSECRET_S = "APP_SECRET_PLACEHOLDER_D";                               //应用密钥
		APPID_S_VOICE = "120201";                                             //应用入口
		WX_APP_ID = "WX_APP_ID_PLACEHOLDER_B";                                   //微信appid
		versionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.intelligentvoice.z1"; //版本更新app路径
		LECHENG_KEY = "LECHENG_KEY_PLACEHOLDER";                                                                                //视频接口密钥
		LECHENG_APPID = "LECHENG_APPID_PLACEHOLDER_A";                                                                            //视频appid
		LECHENG_APPSECRET = "LECHENG_APPSECRET_PLACEHOLDER_A";                                                                     //视频APPSECRET
		PLATFORM_SERVER = "https://openapi.lorreno.cn:443/openapi/";                         //平台接口地址
		TEPRINCIPLE_UPDATE = "teprinciple2.update" + APPID_S_VOICE;                                                                              //服务器升级的app
	}

	/**
	 * Sets only six fields; PLATFORM_SERVER, TEPRINCIPLE_UPDATE and the three video fields keep
	 * their current values. On the first call those are the initializers; if initDiffer runs again
	 * they are whatever the previous edition left.
	 */
	private static void  xiaoxunDiffer() {
		VERSION_S = "v1";                                                       //服务器释放版本
		APPID_S = "1104";                                                       //应用id
		APPSECRET_S = "APP_SECRET_PLACEHOLDER_E";                                 //应用密钥
		APPID_S_VOICE = "110401";                                                //应用入口
		WX_APP_ID = "WX_APP_ID_PLACEHOLDER_D";                                      //微信appid
		versionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.xiaoxun.z1"; //版本更新app路径
	}

	/**
	 * Reached only through the default branch, since no case names it; it sets app id 1103 with
	 * entry id 110303 and its own secret and WeChat app id.
	 */
	private static void  yageneDiffer() {
		VERSION_S = "v1";                                                       //服务器释放版本
		APPID_S = "1103";                                                       //应用id
		APPSECRET_S = "APP_SECRET_PLACEHOLDER_C";                                 //应用密钥
		APPID_S_VOICE = "110303";                                               //应用入口
		WX_APP_ID = "WX_APP_ID_PLACEHOLDER_E";                                      //微信appid
		PLATFORM_SERVER = "https://openapi.lorreno.cn:443";                      //平台接口地址
		// Yields "teprinciple2.update110303".
		TEPRINCIPLE_UPDATE = "teprinciple2.update" + APPID_S_VOICE;                                                                              //服务器升级的app
		versionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ansunxan.z1"; //版本更新app路径
		LECHENG_KEY = "LECHENG_KEY_PLACEHOLDER";                                                                                //视频接口密钥
		LECHENG_APPID = "LECHENG_APPID_PLACEHOLDER_A";                                                                            //视频appid
		LECHENG_APPSECRET = "LECHENG_APPSECRET_PLACEHOLDER_A";                                                                     //视频APPSECRET
	}

	/**
	 * Uses the same app id 1103 and secret as skyworth, but differs from it in entry id (110301),
	 * WeChat app id and update key prefix.
	 */
	private static void ansunxanDiffer() {
		VERSION_S = "v1";                                                       //服务器释放版本
		APPID_S = "1103";                                                       //应用id
		APPSECRET_S = "APP_SECRET_PLACEHOLDER_A";                                 //应用密钥
		APPID_S_VOICE = "110301";                                               //应用入口
		WX_APP_ID = "WX_APP_ID_PLACEHOLDER_C";                                      //微信appid
		PLATFORM_SERVER = "https://openapi.lorreno.cn:443";                     //平台接口地址
		// Yields "teprinciple2.update110301"; with this entry id the collect preference key
		// becomes "110301_isShowCollect".
		TEPRINCIPLE_UPDATE = "teprinciple2.update" + APPID_S_VOICE;                                                                              //服务器升级的app
		versionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ansunxan.z1"; //版本更新app路径
		LECHENG_KEY = "LECHENG_KEY_PLACEHOLDER";                                                                                //视频接口密钥
		LECHENG_APPID = "LECHENG_APPID_PLACEHOLDER_A";                                                                            //视频appid
		LECHENG_APPSECRET = "LECHENG_APPSECRET_PLACEHOLDER_A";                                                                     //视频APPSECRET
	}




}
