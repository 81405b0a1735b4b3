package com.mivoria.z1.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A room picker that slides up from the bottom: the rooms of AddressNameUtil's table ("1" to
 * "11") and all rooms ("14"), with the current room marked. A tap reports the choice and closes
 * the picker. The choice is reported as the room's address id less one, so "1" gives "0" and all
 * rooms give "13", together with a list holding the room's name; the callers turn it back into an
 * address id. The given address id marks the current room, "0" or "14" marking all rooms.
 */
public class PositionPopupWindow extends PopupWindow {

    public interface OnCompleteListener {
        void onComplete(String text, List<String> arr);
    }

    private static final String ALL_ROOMS = "14";
    private static final int CHECKED_COLOR = 0xff398dee;
    private static final int NORMAL_COLOR = 0xfff0f0fa;
    private static final int COLUMNS = 3;

    public PositionPopupWindow(Context context, String addressId, OnCompleteListener listener) {
        super(context);
        List<String> ids = new ArrayList<>(AddressNameUtil.getRoomTypeIds());
        ids.add(ALL_ROOMS);
        String checkedId = "0".equals(addressId) ? ALL_ROOMS : addressId;

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_position, null);
        LinearLayout rooms = contentView.findViewById(R.id.ll_position);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = null;
        for (int i = 0; i < ids.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = (int) (12 * density);
                rooms.addView(row, rowParams);
            }
            String id = ids.get(i);
            TextView item = newItem(context, id, id.equals(checkedId));
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    List<String> names = new ArrayList<>(
                            Collections.singletonList(AddressNameUtil.getAddressName(id)));
                    listener.onComplete(String.valueOf(Integer.parseInt(id) - 1), names);
                }
            });
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, (int) (36 * density), 1f);
            itemParams.leftMargin = (int) (6 * density);
            itemParams.rightMargin = (int) (6 * density);
            row.addView(item, itemParams);
        }
        // The last row keeps its items the width of the others.
        while (row != null && row.getChildCount() < COLUMNS) {
            row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
        }
        contentView.findViewById(R.id.tv_position_cancel).setOnClickListener(v -> dismiss());

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setAnimationStyle(R.style.PositionPopupAnim);
    }

    private static TextView newItem(Context context, String id, boolean checked) {
        TextView item = new TextView(context);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setText(AddressNameUtil.getAddressName(id));
        item.setTextColor(checked ? 0xffffffff : 0xff333333);
        GradientDrawable background = new GradientDrawable();
        background.setColor(checked ? CHECKED_COLOR : NORMAL_COLOR);
        background.setCornerRadius(18 * context.getResources().getDisplayMetrics().density);
        item.setBackground(background);
        return item;
    }
}
