/*
 * Binds article records to rows that show a cover image, a title, a pageview text and a likes
 * text. Taps on the cover image are reported to a listener set from outside. The adapter stores
 * the caller's list reference as it is. The owner therefore refills that list and then calls a
 * notify method to update the rows.
 */
package com.mivoria.z1.version5.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.FindEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.view.RoundImageView;

import java.util.List;

public class FindDetailAdapter extends RecyclerView.Adapter<FindDetailAdapter.MessageViewHolder> {

    private Context mContext;
    private List<String> photos = null;
    private List<FindEntity.DataBean.RecordsBean> mDataBeans;
    private OnRecyclerTypeClickListener mOnItemClickListener;

    public FindDetailAdapter(Context context, List<FindEntity.DataBean.RecordsBean> dataBeans) {
        this.mDataBeans = dataBeans;
        mContext = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_detail, parent, false);
        return new MessageViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.setViews(holder, position);
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return mDataBeans == null ? 0 : mDataBeans.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        RoundImageView mIvModelPic;
        TextView mTitleTv;
        TextView mPageviewTv;
        TextView mLikesTv;

        public MessageViewHolder(View view) {
            super(view);
            mIvModelPic = (RoundImageView) view.findViewById(R.id.iv_model_type_pic);
            mTitleTv = (TextView) view.findViewById(R.id.tv_title);
            mPageviewTv = (TextView) view.findViewById(R.id.tv_pageview);
            mLikesTv = (TextView) view.findViewById(R.id.tv_likes);
        }

        /**
         * Every field is read from mDataBeans at the given position, so the list must still hold
         * that index when binding runs. Only the cover image gets a click listener; a tap
         * elsewhere on the row does nothing.
         */
        public void setViews(final RecyclerView.ViewHolder mHolder, final int position) {
            GlideExts.INSTANCE.load(mDataBeans.get(position).getCoverImg(),mIvModelPic);
            mTitleTv.setText(mDataBeans.get(position).getTitle());
            mPageviewTv.setText(mDataBeans.get(position).getPageview());
            mLikesTv.setText(mDataBeans.get(position).getLikes());



            // A new listener is set on every bind. It reports the position captured at bind time
            // with a type value of 1, and sends nothing while no listener has been set.
            mIvModelPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v,position, 1);
                    }
                }
            });
        }


    }


    /**
     * May be called before or after rows are bound, because each click reads mOnItemClickListener
     * at click time.
     */
    public void setmOnItemClickListener(OnRecyclerTypeClickListener listener) {
        this.mOnItemClickListener = listener;
    }


}
