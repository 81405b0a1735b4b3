/*
 * Displays feedback photos in a RecyclerView, with one item_pic row per entity showing an image
 * and a close icon. Each bound row loads its image with Glide from the entity's server path, id or
 * local URI. getPhotosUrl builds a matching list of URI strings in the same order. Taps and long
 * presses are passed, with the bound position, to the one listener set through
 * setmOnItemClickListener.
 */
package com.mivoria.z1.mine.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivoria.z1.R;
import com.mivoria.z1.listener.OnRecyclerItemClickListener;
import com.mivoria.z1.mine.feedback.entity.ImageEntity;
import com.mivoria.z1.mine.feedback.entity.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

public class RecordPicAdapter extends RecyclerView.Adapter<RecordPicAdapter.PersonViewHolder> {
    private List<ImageEntity> mDatas;
    private Context mContext;
    private OnRecyclerItemClickListener mOnItemClickListener;
    private OnRecyclerItemClickListener mOnItemLong;

    protected List<PhotoDirectory> photoDirectories;
    public int currentDirectoryIndex = 0;
    private boolean isHaveDelete;
    private int itemHeight;

    /**
     * Stores the caller's list reference, not a copy, so the caller's later edits appear after a
     * notify call. isHaveDelete decides whether close icons can show at all.
     */
    public RecordPicAdapter(Context context, List<ImageEntity> photos, boolean isHaveDelete) {
        this.mDatas = photos;
        this.mContext = context;
        this.isHaveDelete = isHaveDelete;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic, parent, false);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        holder.setViews(position);
    }

    @Override
    public int getItemCount() {
        if (mDatas != null && mDatas.size() == 4) {
            return mDatas != null ? mDatas.size() : 0;
        } else {
            return mDatas != null ? mDatas.size() : 0;
        }
    }

    public int getItemHeight() {
        return itemHeight;
    }

    class PersonViewHolder extends RecyclerView.ViewHolder {
        private ImageView mTagImgae;
        private ImageView ivClose;
        private android.graphics.drawable.Drawable mDefaultImage;

        public PersonViewHolder(View itemView) {
            super(itemView);
            mTagImgae = itemView.findViewById(R.id.iv_pic);
            mDefaultImage = mTagImgae.getDrawable();
            ivClose = itemView.findViewById(R.id.iv_close);
        }

        public void setViews(final int position) {
            // The close icon shows only in delete mode. Even then, the first row hides it while
            // the list holds fewer than four items: with three items position 0 has none, and with
            // four items every row has one.
            if (isHaveDelete) {
                ivClose.setVisibility(View.VISIBLE);
                if (position == 0 && mDatas.size() < 4) {
                    ivClose.setVisibility(View.GONE);
                }
            } else {
                ivClose.setVisibility(View.GONE);
            }

            // The image source is chosen in order. A non-empty server path gets the service base
            // prefix and is loaded. Otherwise a non-empty id is loaded as is. Otherwise a
            // new-record entry loads nothing and hides its close icon. Otherwise a non-empty local
            // URI is loaded.
            ImageEntity file = mDatas.get(position);


            if (!TextUtils.isEmpty(file.getUrl())) {
                String imageUrl = "https://api.host.example:443/" + file.getUrl();
                Glide.with(mTagImgae).load(imageUrl).into(mTagImgae);
            } else {
                if (!TextUtils.isEmpty(file.getId())) {
                    String photoUri = file.getId();
                    Glide.with(mTagImgae).load(file.getId()).into(mTagImgae);
                } else {
                    if (file.isNewRecord()) {
                        Glide.with(mTagImgae).clear(mTagImgae);
                        mTagImgae.setImageDrawable(mDefaultImage);
                        ivClose.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(file.getLocalUri())) {
                            String photoUri = file.getLocalUri();
                            Glide.with(mTagImgae).load(file.getLocalUri()).into(mTagImgae);
                        }
                    }
                }
            }
            // The URI list is rebuilt on every bind and captured by the listeners below, so a tap
            // reports the list as it was when this row was last bound.
            List<String> photos = getPhotosUrl();
            mTagImgae.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Action code 0 marks a tap on the picture; a tap on the close icon sends
                        // 1 with the same position and list.
                        mOnItemClickListener.onClick(mTagImgae, position, photos, 0);
                    }
                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(mTagImgae, position, photos, 1);
                    }
                }
            });
            // A long press on the close icon always returns true, so the press is consumed even
            // when no listener is set.
            ivClose.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLong != null) {
                        mOnItemLong.onLongClick(mTagImgae, position);
                    }
                    return true;
                }
            });
        }

    }

    /**
     * The same listener is stored for both clicks and long presses. Until this is called, all taps
     * are ignored.
     */
    public void setmOnItemClickListener(OnRecyclerItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        this.mOnItemLong = mOnItemClickListener;
    }

    public List<String> getPhotosUrl() {
        if (this.mDatas != null && this.mDatas.size() > 0) {
            List<String> singlePhotosUri = new ArrayList<>();
            for (ImageEntity file : this.mDatas) {
                String imageUrl = "";
                if (!TextUtils.isEmpty(file.getUrl())) {
                    imageUrl = "https://api.host.example:443/" + file.getUrl();
                } else {
                    if (!TextUtils.isEmpty(file.getId())) {
                        imageUrl = "content://" + file.getId();
                    } else {
                        if (!TextUtils.isEmpty(file.getLocalUri())) {
                            imageUrl = "file://" + file.getLocalUri();
                        } else {
                            imageUrl = "drawable://2131231499";
                        }
                    }
                }
                singlePhotosUri.add(imageUrl);
            }
            return singlePhotosUri;
        } else {
            return null;
        }
    }
}
