package com.mivoria.z1.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.utils.SharedpreferencesUtil;

/**
 * Keeps the chat lines shown on the chat page in the phone's own database (chat.db, table
 * chat_message), each with the house it was shown in, so that the page's history survives
 * without the network. Lines go in through insert, which callers run off the main thread.
 */
public class ChatDbManager {
    static final String DB_NAME = "chat.db";
    static final String TABLE = "chat_message";
    private static final int DB_VERSION = 1;

    private static ChatDbHelper helper;

    private static synchronized ChatDbHelper helper() {
        if (helper == null) {
            helper = new ChatDbHelper(UniKongApp.appContext);
        }
        return helper;
    }

    /**
     * Stores one line under the current house; its row id, or -1 if it could not be stored.
     */
    public long insert(ChatMessageBean bean) {
        if (bean == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        values.put("userId", bean.getUserId());
        values.put("userName", bean.getUserName());
        values.put("time", bean.getTime());
        values.put("type", bean.getType());
        values.put("senderType", bean.getSenderType());
        values.put("userContent", bean.getUserContent());
        values.put("imageIconUrl", bean.getImageIconUrl());
        values.put("imageUrl", bean.getImageUrl());
        values.put("imageLocal", bean.getImageLocal());
        values.put("userVoicePath", bean.getUserVoicePath());
        values.put("userVoiceUrl", bean.getUserVoiceUrl());
        values.put("userVoiceTime", bean.getUserVoiceTime());
        values.put("sendState", bean.getSendState());
        values.put("exceptionType", bean.getExceptionType());
        values.put("deviceVersion", bean.getDeviceVersion());
        return helper().getWritableDatabase().insert(TABLE, null, values);
    }

    /** Creates the chat table the first time the database is opened. */
    static final class ChatDbHelper extends SQLiteOpenHelper {
        ChatDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "houseId TEXT, "
                    + "userId TEXT, "
                    + "userName TEXT, "
                    + "time TEXT, "
                    + "type INTEGER, "
                    + "senderType INTEGER, "
                    + "userContent TEXT, "
                    + "imageIconUrl TEXT, "
                    + "imageUrl TEXT, "
                    + "imageLocal TEXT, "
                    + "userVoicePath TEXT, "
                    + "userVoiceUrl TEXT, "
                    + "userVoiceTime REAL, "
                    + "sendState INTEGER, "
                    + "exceptionType INTEGER, "
                    + "deviceVersion TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
