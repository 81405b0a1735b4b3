package com.mivoria.z1.net;

import com.mivoria.z1.utils.SharedpreferencesUtil;

/**
 * Where the cloud is: the server chosen in ServerSelectDialog and saved as the "server"
 * setting, else the production server.
 */
public class NetWorkUrl {
    public static final String SERVER_PROD = "https://api.vendor.example:443/";
    public static final String SERVER_STRESS = "https://api.stress.vendor.example:443/";
    public static final String SERVER_TEST = "http://test.host.example:80/";
    public static final String KEY_SERVER = "server";

    /** Upload addresses, read from the server setting when the class loads; callers append the query. */
    public static final String ADD_TALK_IMG = getSERVER() + "api/user/upload?";
    public static final String FEEDBACK_UPLOAD = getSERVER() + "api/feedback/upload?";
    public static final String UPLOAD_HOUSE_PIC = getSERVER() + "api/house/uploadPic?";
    public static final String UPLOAD_VOICE = getSERVER() + "api/chat/voice/upload?";
    /** Where users' avatars are, by name: callers append "<user>.png" (or "<user>_<version>.png"). */
    public static final String SERVER_URL_PHOTO = getSERVER() + "api/user/photo/";

    public static String getSERVER() {
        return SharedpreferencesUtil.get(KEY_SERVER, SERVER_PROD);
    }
}
