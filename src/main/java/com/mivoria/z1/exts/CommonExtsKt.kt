/*
 * Null-tolerant emptiness check: a null collection counts as empty, so the result is false.
 */
@file:JvmName("CommonExtsKt")

package com.mivoria.z1.exts

fun Collection<*>?.isNotEmpty() = this != null && !this.isEmpty()
