/*
 * A click listener that ignores repeated taps: the block runs on a click, and a click within a
 * second of the last one it ran for is ignored (NoDoubleClickListener).
 */
@file:JvmName("ClickExtsKt")

package com.mivoria.z1.exts

import android.view.View
import com.mivoria.z1.listener.NoDoubleClickListener

fun <T : View> T.onSingleClick(block: (T) -> Unit) {
    setOnClickListener(object : NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View) {
            @Suppress("UNCHECKED_CAST")
            block(v as T)
        }
    })
}
