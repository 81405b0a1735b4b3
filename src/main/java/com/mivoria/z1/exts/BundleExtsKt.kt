/*
 * Measures how many bytes a Bundle or any value takes when written into a pooled Parcel, and
 * recycles the Parcel even if writing throws.
 */
@file:JvmName("BundleExtsKt")

package com.mivoria.z1.exts

import android.os.Bundle
import android.os.Parcel

fun Bundle.sizeAsParcel(): Int = Parcel.obtain().run {
    try {
        this.writeBundle(this@sizeAsParcel)
        this.dataSize()
    } finally {
        this.recycle()
    }
}

fun Any.sizeAsParcel(): Int = Parcel.obtain().run {
    try {
        this.writeValue(this@sizeAsParcel)
        this.dataSize()
    } finally {
        this.recycle()
    }
}
