/*
 * A page of the message centre's banner: the AdInfo's picture (a drawable of the app) filling the
 * page.
 */
package com.mivoria.z1.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.mivoria.z1.database.entity.AdInfo;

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
        imageView.setImageResource(data.getAdUrl());
    }
}
