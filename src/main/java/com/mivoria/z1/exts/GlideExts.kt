/*
 * Loads an image URL into an ImageView with Glide, caching on disk with DiskCacheStrategy.ALL and
 * showing a placeholder while the request runs. Each method first checks whether the view's
 * context is an Activity that is finishing, and returns without starting a request if so. The
 * variants differ only in the placeholder used and in whether the bitmap is cropped to a circle.
 */
package com.mivoria.z1.exts

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.mivoria.z1.R

object GlideExts {
    fun load(url: String, imageView: ImageView) {
        val context = imageView.context
        // A view hosted by a non-Activity context never counts as finishing here, so its request
        // always proceeds.
        if (context.isFinishing()) return

        Glide.with(imageView.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.icon_headportrait)
            .into(imageView)
    }

    /**
     * Same flow as the two-argument load, but the caller passes the placeholder drawable resource
     * id.
     */
    fun load(url: String, imageView: ImageView, placeId: Int) {
        val context = imageView.context
        if (context.isFinishing()) return

        Glide.with(imageView.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(placeId)
            .into(imageView)
    }

    fun loadCircleCrop(url: String, imageView: ImageView) {
        val context = imageView.context
        if (context.isFinishing()) return

        Glide.with(imageView.context)
            .load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.icon_headportrait)
            .into(imageView)
    }
}
