package com.mivoria.z1.fragment.person;

import android.view.View;

/**
 * A tap on a row of the person pages. The same as View.OnClickListener, under the short name
 * that the pages' anonymous listeners use.
 */
public interface OnClickListener extends View.OnClickListener {
}
