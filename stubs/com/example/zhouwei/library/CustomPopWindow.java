// Stand-in for the CustomPopWindow library: a builder that wraps a content view in an
// android.widget.PopupWindow and shows it below an anchor view.
package com.example.zhouwei.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopWindow {

    private final PopupWindow popupWindow;

    private CustomPopWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
        return this;
    }

    public static class PopupWindowBuilder {

        private final Context context;
        private View view;
        private boolean dismissOnOutsideTouch = true;
        private boolean outsideTouchable = true;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean enable) {
            this.dismissOnOutsideTouch = enable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CustomPopWindow create() {
            View content = view != null ? view : new View(context);
            PopupWindow popup = new PopupWindow(content, width, height);
            popup.setOutsideTouchable(outsideTouchable);
            if (dismissOnOutsideTouch) {
                // A focusable popup with a background closes when touched outside.
                popup.setFocusable(true);
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                // Outside touches are swallowed so the popup stays open.
                popup.setFocusable(false);
                popup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getAction() == MotionEvent.ACTION_OUTSIDE;
                    }
                });
            }
            return new CustomPopWindow(popup);
        }
    }
}
