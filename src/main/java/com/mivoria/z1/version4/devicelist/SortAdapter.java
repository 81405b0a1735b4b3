/*
 * The rows of the letter-indexed brand list: each brand's name, with its index letter as a
 * heading over the first brand of each letter. getPositionForSection finds the first row of a
 * letter for the side bar (-1 when no brand has it); updateListView shows another list, e.g. the
 * brands that match a search.
 */
package com.mivoria.z1.version4.devicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mivoria.z1.R;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private final Context mContext;
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        this.mContext = context;
        this.list = list == null ? new ArrayList<>() : list;
    }

    /** Shows the given rows instead. */
    public void updateListView(List<SortModel> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_brand, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = convertView.findViewById(R.id.tv_sort_catalog);
            holder.tvTitle = convertView.findViewById(R.id.tv_sort_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(model.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(model.getName());
        return convertView;
    }

    /** The index letter of the row, as a char. */
    @Override
    public int getSectionForPosition(int position) {
        String letters = list.get(position).getSortLetters();
        return letters == null || letters.isEmpty() ? '#' : letters.charAt(0);
    }

    /** The first row filed under the letter, or -1. */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return SideBar.LETTERS;
    }

    private static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }
}
