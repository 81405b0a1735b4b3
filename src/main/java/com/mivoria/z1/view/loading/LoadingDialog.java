/*
 * A modal progress dialog: a spinner with a short message ("加载中..." unless the caller sets
 * another), shown while a request runs and dismissed when its answer arrives. It is not closed by
 * a touch outside; the back key still closes it. Showing it for a finishing activity, or
 * dismissing it after its window has gone, does nothing instead of throwing.
 */
package com.mivoria.z1.view.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;

public class LoadingDialog extends Dialog {
    private final Context mContext;
    private final TextView mMessageTv;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        mMessageTv = view.findViewById(R.id.tv_loading_message);
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The text under the spinner; an empty text hides it.
     */
    public void setMessage(CharSequence message) {
        mMessageTv.setText(message);
        mMessageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(mContext.getString(resId));
    }

    @Override
    public void show() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already removed with its activity; nothing is left to dismiss.
        }
    }
}
