package com.mivoria.z1.view.listpopupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivoria.z1.R;
import com.mivoria.z1.net.Constans;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list under a view, shown as soon as it is built; the item equal to the selected
 * text is checked, a click reports the item's index and closes the list. The user's houses
 * (Constans.deviceNumList) end with 家庭管理, which reports HOME_MANAGE.
 */
public class RankingPopupWindow extends PopupWindow {
    /** The index that the houses' 家庭管理 entry reports (house management). */
    public static final int HOME_MANAGE = 100;

    public interface Listener {
        void onItemClickListener(int index);

        void onPopupWindowDismissListener();
    }

    public RankingPopupWindow(Context context, List<String> list, String selected, Listener listener, View anchor, int flag) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_ranking_list, null);
        ListView listView = contentView.findViewById(R.id.lv_ranking);
        List<String> items = new ArrayList<>(list);
        if (list == Constans.deviceNumList) {
            items.add(context.getString(R.string.home_manage));
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int index = list.indexOf(selected);
        if (index >= 0) {
            listView.setItemChecked(index, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemClickListener(position < list.size() ? position : HOME_MANAGE);
            }
            dismiss();
        });
        setOnDismissListener(() -> {
            if (listener != null) {
                listener.onPopupWindowDismissListener();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        showAsDropDown(anchor);
    }
}
