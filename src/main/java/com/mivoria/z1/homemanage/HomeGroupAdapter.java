/*
 * The members a home is shared with, one row each: the member's phone number (login name), marked
 * when it is the signed-in user's own (the stored userphone). The screens put the rows in a swipe
 * list whose menu removes a member.
 */
package com.mivoria.z1.homemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.HomeGroupEntity;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.List;

public class HomeGroupAdapter extends RecyclerView.Adapter<HomeGroupAdapter.MemberHolder> {
    private final List<HomeGroupEntity.DataBean> mMembers;
    private final Context mContext;

    public HomeGroupAdapter(List<HomeGroupEntity.DataBean> members, Context context) {
        mMembers = members;
        mContext = context;
    }

    @NonNull
    @Override
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
        String loginName = mMembers.get(position).getLoginName();
        holder.name.setText(loginName);
        boolean me = loginName != null && loginName.equals(SharedpreferencesUtil.get("userphone", ""));
        holder.me.setVisibility(me ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mMembers == null ? 0 : mMembers.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView me;

        MemberHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_member_name);
            me = view.findViewById(R.id.tv_member_me);
        }
    }
}
