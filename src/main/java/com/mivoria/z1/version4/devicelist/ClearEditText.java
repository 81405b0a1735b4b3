/*
 * The search box of the brand list: an EditText with a clear button at its end, shown while the
 * box has focus and text; tapping the button empties the box (and so, through the box's text
 * watcher, shows the whole list again).
 */
package com.mivoria.z1.version4.devicelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.mivoria.z1.R;

public class ClearEditText extends AppCompatEditText {
    /**
     * The end icon is the drawableEnd set in the layout or, if there is none, icon_search_clear.
     * It is null only if both are absent, and then the box behaves as a plain EditText.
     */
    private final Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle gives this view the normal EditText look when it is built from a
        // layout.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getCompoundDrawablesRelative returns start, top, end and bottom, so index 2 is the end
        // icon.
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end == null) {
            end = ContextCompat.getDrawable(context, R.drawable.icon_search_clear);
        }
        clearDrawable = end;
        if (clearDrawable != null) {
            // The icon is set to 18dp square. At density 3, for example, that is 54 px.
            int size = (int) (18 * getResources().getDisplayMetrics().density);
            clearDrawable.setBounds(0, 0, size, size);
        }
        // The icon starts hidden, because the box has no focus yet.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Only the end slot is switched. The start, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap is acted on only when it lifts while the clear icon is shown. Other touches go to
        // normal editing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            int iconWidth = clearDrawable.getBounds().width() + getCompoundDrawablePadding();
            float x = event.getX();
            // In right-to-left layouts the end icon sits at the left. For example, with width 300,
            // right padding 10 and a 54 px icon plus 8 px padding, a lift at x above 228 clears
            // the box.
            boolean onIcon = rtl ? x < getPaddingLeft() + iconWidth : x > getWidth() - getPaddingRight() - iconWidth;
            if (onIcon) {
                // Clearing fires the text watchers. These hide the icon and let the list's watcher
                // react to the empty text.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
