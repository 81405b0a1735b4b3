package com.mivoria.z1.mine.aboutversion.customview;

import android.content.Context;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * The share sheet of a web page: a row of choices over a cancel button. Each choice closes the
 * sheet and reports its number to the Callback: refresh the page (1), share to WeChat Moments (2),
 * share to a WeChat friend (3), copy the link (4). Cancel only closes it. The caller puts the
 * window at the bottom, full width, before show().
 */
public class ShareBottomDialog extends CallbackDialog {

    public ShareBottomDialog(Context context, Callback callback) {
        super(context, R.layout.dialog_share_bottom, callback);
        report(findViewById(R.id.tv_share_refresh), 1);
        report(findViewById(R.id.tv_share_timeline), 2);
        report(findViewById(R.id.tv_share_session), 3);
        report(findViewById(R.id.tv_share_copy), 4);
        findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dismiss());
    }
}
