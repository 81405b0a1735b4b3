/*
 * Lets data binding set the title through a "head" attribute.
 */
@file:JvmName("TitleViewKt")

package com.mivoria.z1.view

import androidx.databinding.BindingAdapter

@BindingAdapter("head")
fun TitleView.setHead(head:String){
    setHead(head)
}
