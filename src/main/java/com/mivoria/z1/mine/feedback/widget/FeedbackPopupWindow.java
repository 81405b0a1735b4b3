/*
 * Bottom popup of FeedBackActivity that lists the problem types of a feedback report (as
 * feedback/types answered them) by name. Tapping a type hands it to the OnCompleteListener and
 * closes the popup; the cancel row closes it without a choice. With no types loaded it says so.
 */
package com.mivoria.z1.mine.feedback.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.FeedBackTypeEntity;

import java.util.List;

/**
 * The type list and listener sit in fields so that the inner TypeAdapter can read them when it
 * binds rows; the field holds the caller's list as given.
 */
public class FeedbackPopupWindow extends PopupWindow {

    /** Told which type the user chose. */
    public interface OnCompleteListener {
        void onComplete(FeedBackTypeEntity.DataBean condition);
    }

    /**
     * May be null: the adapter then counts zero rows and the empty text is shown instead.
     */
    private final List<FeedBackTypeEntity.DataBean> mTypes;
    private final OnCompleteListener mListener;

    public FeedbackPopupWindow(Context context, List<FeedBackTypeEntity.DataBean> types, OnCompleteListener listener) {
        super(context);
        this.mTypes = types;
        this.mListener = listener;
        // Inflated with no parent because the popup has none yet; the popup's own width and height
        // set below decide its size.
        View root = LayoutInflater.from(context).inflate(R.layout.pop_feedback_type, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touch and a background drawable set lets a touch outside the
        // popup or the back key dismiss it; the fully transparent colour keeps the layout's own
        // look.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        RecyclerView list = root.findViewById(R.id.rv_feedback_type);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new TypeAdapter());
        // Null and an empty list are treated alike: the list shows no rows and only the empty text
        // is visible.
        boolean empty = types == null || types.isEmpty();
        root.findViewById(R.id.tv_feedback_type_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.tv_feedback_type_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeHolder> {

        @Override
        public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_type, parent, false);
            return new TypeHolder(view);
        }

        @Override
        public void onBindViewHolder(TypeHolder holder, int position) {
            // The position indexes mTypes directly, which holds because getItemCount reports the
            // same list's size.
            final FeedBackTypeEntity.DataBean type = mTypes.get(position);
            holder.name.setText(type.getName());
            // The listener is set again on each bind because holders are recycled, so each one
            // captures the type of its current row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onComplete(type);
                    }
                    // Dismisses after the listener has run, and also when there is no listener.
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTypes == null ? 0 : mTypes.size();
        }

        /**
         * Keeps the name view found once, so binding a row needs no lookup.
         */
        class TypeHolder extends RecyclerView.ViewHolder {
            final TextView name;

            TypeHolder(View view) {
                super(view);
                name = view.findViewById(R.id.tv_type_name);
            }
        }
    }
}
