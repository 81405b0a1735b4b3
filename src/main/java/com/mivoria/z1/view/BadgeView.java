/*
 * A small red badge over a corner of another view: a count ("3") or, with no text, a plain dot,
 * for unread messages and updates on the bottom tabs and the message rows. The badge starts
 * hidden; show() and hide() switch it. To sit over its target it takes the target's place in the
 * layout: a FrameLayout with the target's layout params holds the target and the badge (so the
 * target keeps its listeners and its id, but views laid out relative to that id lose the anchor).
 * The position is a corner code (POSITION_TOP_LEFT .. POSITION_BOTTOM_RIGHT) or a Gravity
 * (Gravity.RIGHT puts it at the top right); the margins are in dp from that corner.
 */
package com.mivoria.z1.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

public class BadgeView extends AppCompatTextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private final GradientDrawable background = new GradientDrawable();
    private int badgePosition = POSITION_TOP_RIGHT;
    private int marginHorizontal;
    private int marginVertical;

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setIncludeFontPadding(false);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        background.setColor(Color.RED);
        setBackground(background);
        setVisibility(View.GONE);
        if (target != null) {
            attach(target);
        }
        applyPosition();
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        marginHorizontal = dp(horizontal);
        marginVertical = dp(vertical);
        applyPosition();
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        if (getText().length() == 0) {
            // With no text, a dot half the line's height.
            height = Math.max(dp(6), height / 2);
            setMeasuredDimension(height, height);
        } else if (getMeasuredWidth() < height) {
            setMeasuredDimension(height, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        background.setCornerRadius(h / 2f);
    }

    private void attach(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(container, index, params);
        }
        container.setClipChildren(false);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void applyPosition() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int gravity;
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_TOP_RIGHT:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                gravity = badgePosition;
                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                    gravity |= Gravity.TOP;
                }
                break;
        }
        params.gravity = gravity;
        params.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        setLayoutParams(params);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
