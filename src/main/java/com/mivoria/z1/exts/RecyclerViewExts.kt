/*
 * Tells when a list has been scrolled to its top or to its bottom: each time a scroll comes to
 * rest against the top edge, top runs (e.g. to load older chat messages); against the bottom
 * edge, bottom runs. Either may be null.
 */
@file:JvmName("RecyclerViewExtsKt")

package com.mivoria.z1.exts

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.scrollTopOrBottomListener(top: (() -> Unit)?, bottom: (() -> Unit)?) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
            if (!recyclerView.canScrollVertically(-1)) {
                top?.invoke()
            } else if (!recyclerView.canScrollVertically(1)) {
                bottom?.invoke()
            }
        }
    })
}
