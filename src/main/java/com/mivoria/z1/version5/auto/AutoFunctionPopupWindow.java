/*
 * A full-width popup at the bottom of the screen listing the options of one device function
 * ("开", "关"...). Tapping an option closes the popup and hands that option to the
 * OnCompleteListener; "取消" or a tap outside closes it without a choice.
 */
package com.mivoria.z1.version5.auto;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.AutoFunctionEntity;

import java.util.List;

public class AutoFunctionPopupWindow extends PopupWindow {

    public interface OnCompleteListener {
        void onComplete(AutoFunctionEntity.DataBean.OpersBean.OptionsBean options);
    }

    private final Context context;

    public AutoFunctionPopupWindow(Context context, List<AutoFunctionEntity.DataBean.OpersBean.OptionsBean> options,
                                   final OnCompleteListener listener) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.popup_auto_function, null);
        LinearLayout optionsLl = content.findViewById(R.id.ll_options);
        if (options != null) {
            for (final AutoFunctionEntity.DataBean.OpersBean.OptionsBean option : options) {
                TextView optionTv = (TextView) inflater.inflate(R.layout.item_auto_function_option, optionsLl, false);
                optionTv.setText(option.getName());
                optionTv.setOnClickListener(v -> {
                    dismiss();
                    if (listener != null) {
                        listener.onComplete(option);
                    }
                });
                optionsLl.addView(optionTv);
            }
        }
        content.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * An anchor that is in no window (a view inflated only to anchor the popup) is replaced by
     * the activity's own window.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (parent.getWindowToken() == null && context instanceof Activity) {
            parent = ((Activity) context).getWindow().getDecorView();
        }
        super.showAtLocation(parent, gravity, x, y);
    }
}
