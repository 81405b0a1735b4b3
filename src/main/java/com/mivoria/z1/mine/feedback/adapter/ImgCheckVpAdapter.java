/*
 * Pages of the full-screen photo preview that FeedBackActivity shows over the feedback form: one
 * ready-made view per photo, in the order of the photo list. A tap on a page sends message 2031
 * to the handler, which closes the preview. The page title is the photo's place, "2/4".
 */
package com.mivoria.z1.mine.feedback.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ImgCheckVpAdapter extends PagerAdapter {
    /** What the handler hears when a page is tapped: close the preview. */
    public static final int CLOSE_PREVIEW = 2031;

    private final List<View> mViewList;
    private final Handler mHandler;
    private final List<String> mImgList;

    public ImgCheckVpAdapter(List<View> viewList, Handler handler, List<String> imgList) {
        this.mViewList = viewList;
        this.mHandler = handler;
        this.mImgList = imgList;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = mViewList.get(position);
        if (page.getParent() == null) {
            container.addView(page);
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(CLOSE_PREVIEW);
                }
            }
        });
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int count = mImgList == null ? getCount() : mImgList.size();
        return (position + 1) + "/" + count;
    }
}
