/*
 * Object wrappers that forward to the Parcel size extensions; a null value measures zero.
 */
package com.mivoria.z1.exts

import android.os.Bundle

object BundleExts {
    fun sizeAsParcel(bundle: Bundle): Int = bundle.sizeAsParcel()
    fun sizeAsParcel(any: Any?): Int = any?.sizeAsParcel() ?: 0
}
