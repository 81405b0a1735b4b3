/*
 * Shortcuts that resolve colors, dimensions and drawables from a Context's resources through
 * ContextCompat or Resources, plus a finishing check that works on any Context.
 */
@file:JvmName("ContextExtsKt")

package com.mivoria.z1.exts

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.getCompatColor(@ColorRes colorId: Int) =
    ContextCompat.getColor(this, colorId)

fun Context.getDimensionPixelOffset(@DimenRes id: Int) =
    resources.getDimensionPixelOffset(id)

fun Context.getDimension(@DimenRes id: Int) =
    resources.getDimension(id)

fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? =
    ContextCompat.getDrawable(this, drawableRes)

/**
 * Only an Activity can be finishing; any other Context, such as the application context, always
 * gives false so callers go ahead.
 */
fun Context.isFinishing(): Boolean = if (this is Activity) isFinishing else false
