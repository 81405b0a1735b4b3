/*
 * Holder for banner slides: createView makes one ImageView stretched to fill its bounds, and
 * UpdateUI loads the slide's cover image into that view through GlideExts. UpdateUI uses the view
 * created by createView, so it must come after createView on the same holder.
 */
package com.mivoria.z1.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.mivoria.z1.database.entity.entity5.FindEntity;
import com.mivoria.z1.exts.GlideExts;

public class FindImageHolderView implements Holder<FindEntity.DataBean.SlideshowBean> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, FindEntity.DataBean.SlideshowBean data) {
        GlideExts.INSTANCE.load(data.getCoverImg(),imageView);
    }
}
