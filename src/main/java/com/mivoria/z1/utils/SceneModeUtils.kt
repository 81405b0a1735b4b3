/*
 * Maps five scene-mode keys to display labels, short names and angle strings, and maps labels back
 * to keys. getSafeMode and getSafeStr return parallel lists, so index i in one matches index i in
 * the other, and each call builds new lists.
 */
package com.mivoria.z1.utils

object SceneModeUtils {
    fun getSafeMode(): ArrayList<String> {
        return arrayListOf("office", "read", "movie", "relaxation", "rest")
    }

    fun getSafeStr(): ArrayList<String> {
        return arrayListOf("办公模式", "阅读模式", "观影模式", "休闲模式", "休息模式")
    }

    /**
     * An unknown key matches no branch and keeps the initial value, which is the same short name
     * that "rest" gives.
     */
    fun safeModeToStr(mode: String): String {
        var str = "休息"
        when (mode) {
            "office" -> {
                str = "办公"
            }
            "read" -> {
                str = "阅读"
            }
            "movie" -> {
                str = "观影"
            }
            "relaxation" -> {
                str = "休闲"
            }
            "rest" -> {
                str = "休息"
            }
        }
        return str
    }
    /**
     * An unknown key returns "110°", the same value as "office".
     */
    fun safeModeToAngle(mode: String): String {
        var str = "110°"
        when (mode) {
            "office" -> {
                str = "110°"
            }
            "read" -> {
                str = "125°"
            }
            "movie" -> {
                str = "140°"
            }
            "relaxation" -> {
                str = "150°"
            }
            "rest" -> {
                str = "160°"
            }
        }
        return str
    }
    /**
     * Expects a full label from getSafeStr, not a short name from safeModeToStr. Any other input,
     * including a short name, yields "rest".
     */
    fun safeStrToMode(mode: String): String {
        when (mode) {
            "办公模式" -> {
                return "office"
            }
            "阅读模式" -> {
                return "read"
            }
            "观影模式" -> {
                return "movie"
            }
            "休闲模式" -> {
                return "relaxation"
            }
            "休息模式" -> {
                return "rest"
            }
            else -> {
                return "rest"
            }
        }
    }
}
