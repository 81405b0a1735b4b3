/*
 * Click handling for views bound by data binding: the bound function runs on a click, and a
 * second click within a second is ignored.
 */
@file:JvmName("ViewExtsKt")

package com.mivoria.z1.exts

import android.view.View
import com.mivoria.z1.listener.NoDoubleClickListener

fun View.onSingleFunction(function: (() -> Unit)?) {
    setOnClickListener(object : NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View) {
            function?.invoke()
        }
    })
}
