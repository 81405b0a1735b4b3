/*
 * Drives the find page's RecyclerView (FindFragment): once setAllDevicebean hands it the reply of
 * cms/article/homepage it shows two full-width rows, a banner that pages through the slideshow's
 * cover images (left out when there are none) and the "latest" section, whose articles are listed
 * by a nested FindDetailAdapter (cover, title, views and likes); its header's links open the whole
 * feed of latest articles or of product tutorials (FindDetailActivity). Before any reply it shows
 * nothing. The fragment manager is taken as the home page's adapter takes it; the find page holds
 * no pages of fragments.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.FindEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.version5.find.FindDetailActivity;
import com.mivoria.z1.version5.find.FindDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class FindRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_ARTICLES = 2;

    private final Context mContext;
    private final List<FindEntity.DataBean.SlideshowBean> slides = new ArrayList<>();
    private final List<FindEntity.DataBean.RecordsBean> records = new ArrayList<>();
    /** Null until the first reply; until then the page has no rows. */
    private FindEntity findEntity;

    public FindRecycleAdapter(FragmentManager manager, Context context) {
        this.mContext = context;
    }

    /** Shows the reply's slideshow and articles in place of the earlier ones. */
    public void setAllDevicebean(FindEntity entity) {
        findEntity = entity;
        slides.clear();
        records.clear();
        if (entity != null && entity.getData() != null) {
            if (entity.getData().getSlideshow() != null) {
                slides.addAll(entity.getData().getSlideshow());
            }
            if (entity.getData().getRecords() != null) {
                records.addAll(entity.getData().getRecords());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (findEntity == null) {
            return 0;
        }
        return slides.isEmpty() ? 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && !slides.isEmpty() ? TYPE_BANNER : TYPE_ARTICLES;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(inflater.inflate(R.layout.item_find_banner, parent, false));
        }
        return new ArticlesHolder(inflater.inflate(R.layout.item_find_articles, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bind();
        } else {
            ((ArticlesHolder) holder).bind();
        }
    }

    private class BannerHolder extends RecyclerView.ViewHolder {
        final ViewPager pager;

        BannerHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.vp_find_banner);
        }

        void bind() {
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return slides.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    ImageView image = new ImageView(container.getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    String cover = slides.get(position).getCoverImg();
                    GlideExts.INSTANCE.load(cover == null ? "" : cover, image);
                    container.addView(image, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return image;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }
            });
        }
    }

    private class ArticlesHolder extends RecyclerView.ViewHolder {
        final TextView empty;
        final RecyclerView list;
        final FindDetailAdapter adapter;

        ArticlesHolder(View view) {
            super(view);
            empty = view.findViewById(R.id.tv_find_empty);
            list = view.findViewById(R.id.rv_find_articles);
            list.setLayoutManager(new LinearLayoutManager(mContext));
            list.setNestedScrollingEnabled(false);
            adapter = new FindDetailAdapter(mContext, records);
            list.setAdapter(adapter);
            view.findViewById(R.id.tv_find_more).setOnClickListener(v -> more("latest"));
            view.findViewById(R.id.tv_find_pdg).setOnClickListener(v -> more("pdg"));
        }

        /** Opens the whole feed: the latest articles or the product tutorials. */
        private void more(String platform) {
            mContext.startActivity(new Intent(mContext, FindDetailActivity.class).putExtra("platform", platform));
        }

        void bind() {
            empty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }
}
