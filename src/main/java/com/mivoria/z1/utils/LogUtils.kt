/*
 * Central logging wrapper over android.util.Log: the single-argument overloads pass TAG to the
 * two-argument overloads, and every overload first compares the shared, mutable level with its own
 * constant before it writes anything.
 */
package com.mivoria.z1.utils

import android.util.Log
import com.mivoria.z1.common.CommonConstant

/**
 * 打印日志工具类
 */
object LogUtils {
    /**
     * Default tag, used both by the single-argument overloads and as the default value of the tag
     * parameter.
     */
    const val TAG = "yageng_log"

    /**
     * The level constants are ordered numerically from 0 to 5, and every gate compares them with
     * level using plain integer comparison.
     */
    const val LEVEL_VERBOSE = 0
    const val LEVEL_DEBUG = 1
    const val LEVEL_INFO = 2
    const val LEVEL_WARNING = 3
    const val LEVEL_ERROR = 4
    const val LEVEL_NONE = 5

    /**
     * Chosen once at object initialisation from CommonConstant.prod; because it is a var, callers
     * can change it at runtime, and the change applies to every later call.
     */
    var level = if (CommonConstant.prod) LEVEL_WARNING else LEVEL_NONE

    /**
     * A call like v("msg") resolves to this overload rather than to the defaulted one, because it
     * needs no default arguments.
     */
    fun v(content: String) {
        if (level > LEVEL_VERBOSE) return
        v(TAG, content)
    }

    fun d(content: String) {
        if (level > LEVEL_DEBUG) return
        d(TAG, content)
    }

    fun i(content: String) {
        if (level > LEVEL_INFO) return
        i(TAG, content)
    }

    fun w(content: String) {
        if (level > LEVEL_WARNING) return
        w(TAG, content)
    }

    fun e(content: String) {
        if (level > LEVEL_ERROR) return
        e(TAG, content)
    }

    fun v(tag: String = TAG, content: String) {
        if (level > LEVEL_VERBOSE) return
        Log.v(tag, content)
    }

    fun d(tag: String = TAG, content: String) {
        if (level > LEVEL_DEBUG) return
        Log.d(tag, content)
    }

    fun i(tag: String = TAG, content: String) {
        if (level > LEVEL_INFO) return
        Log.i(tag, content)
    }

    fun w(tag: String = TAG, content: String) {
        if (level > LEVEL_WARNING) return
        Log.w(tag, content)
    }

    fun e(tag: String = TAG, content: String) {
        if (level > LEVEL_ERROR) return
        Log.e(tag, content)
    }

    /**
     * Passes the throwable to Log.e, so its stack trace is logged along with the message.
     */
    fun e(tag: String = TAG, content: String, e: Throwable) {
        if (level > LEVEL_ERROR) return
        Log.e(tag, content, e)
    }

}
