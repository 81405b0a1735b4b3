/*
 * A page of the message centre's banner: one picture filling the page, from the AdInfo's
 * address, which is either a drawable of the app (a resource id) or a web address.
 */
package com.mivoria.z1.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.mivoria.z1.database.entity.AdInfo;
import com.mivoria.z1.exts.GlideExts;

public class NetworkImageHolderView implements Holder<AdInfo> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, AdInfo data) {
        Object url = data.getAdUrl();
        if (url instanceof Integer) {
            imageView.setImageResource((Integer) url);
        } else if (url != null) {
            GlideExts.INSTANCE.load(url.toString(), imageView);
        }
    }
}
