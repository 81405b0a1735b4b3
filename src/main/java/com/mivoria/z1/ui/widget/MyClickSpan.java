package com.mivoria.z1.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.core.content.ContextCompat;

import com.mivoria.z1.R;

/**
 * A link inside a text, in the app's link colour and not underlined; users override onClick.
 */
public abstract class MyClickSpan extends ClickableSpan {
    private final Context context;

    public MyClickSpan(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.z1_398dee));
        ds.setUnderlineText(false);
    }
}
