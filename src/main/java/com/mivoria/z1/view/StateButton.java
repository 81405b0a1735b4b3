package com.mivoria.z1.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.mivoria.z1.R;

/**
 * A button whose text and background colours follow its state: one pair while pressed, one while
 * disabled and one otherwise, on a rounded background. A layout sets the colours and the corner
 * radius with the StateButton attributes (normalTextColor, pressedBackgroundColor, radius...);
 * without them the button is white text on the app's blue, darker while pressed and pale while
 * disabled. The screens use it as a plain button whose text they change, e.g. a countdown.
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateButton);
        int normalText = a.getColor(R.styleable.StateButton_normalTextColor, 0xffffffff);
        int pressedText = a.getColor(R.styleable.StateButton_pressedTextColor, normalText);
        int unableText = a.getColor(R.styleable.StateButton_unableTextColor, 0xccffffff);
        int normalBg = a.getColor(R.styleable.StateButton_normalBackgroundColor, 0xff398dee);
        int pressedBg = a.getColor(R.styleable.StateButton_pressedBackgroundColor, 0xff2a6fc0);
        int unableBg = a.getColor(R.styleable.StateButton_unableBackgroundColor, 0xff9cc6f6);
        float radius = a.getDimension(R.styleable.StateButton_radius,
                4 * getResources().getDisplayMetrics().density);
        a.recycle();

        setTextColor(new ColorStateList(
                new int[][]{
                        {-android.R.attr.state_enabled},
                        {android.R.attr.state_pressed},
                        {}
                },
                new int[]{unableText, pressedText, normalText}));

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(unableBg, radius));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(pressedBg, radius));
        background.addState(new int[]{}, shape(normalBg, radius));
        setBackground(background);
        // No raised shadow: the colours alone show the state.
        setStateListAnimator(null);
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
