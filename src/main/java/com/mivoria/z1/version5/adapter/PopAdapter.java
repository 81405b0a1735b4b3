/*
 * Shows each of a device's extra settings as a row with a label and three radio buttons, and works
 * out which button is checked by comparing the setting's value with its name. Taps go through
 * report, which finds the row's current position and passes the setting's raw name to the
 * listener. The adapter never changes a setting's value itself, so the listener's owner must
 * update the list and notify the adapter for the buttons to follow. A listener must be set before
 * taps, or they are dropped.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.NewModelSetEntity;
import com.mivoria.z1.listener.OnExbandItemClickListener;

import java.util.List;

/**
 * Lists a scene device's extra functions (drying, disinfecting, air drying), each with three
 * choices: not set, on, off. A choice is reported with the row as groupPosition, itemPosition 1
 * for on or off (0 for not set) and childClickMode 1 for on, 0 for off.
 */
public class PopAdapter extends RecyclerView.Adapter<PopAdapter.ViewHolder> {
    private final Context context;
    private final List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> settings;
    private OnExbandItemClickListener mOnItemClickListener;

    public PopAdapter(Context context, List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> settings) {
        this.context = context;
        this.settings = settings;
    }

    public void setmOnItemClickListener(OnExbandItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pop_function, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The stored value is read against the name. For name "disinfect", the value "disinfect"
        // checks on, "disinfectoff" checks off, and anything else checks none.
        String name = settings.get(position).getName();
        String value = settings.get(position).getValue();
        holder.name.setText(functionName(name));
        holder.on.setChecked(name.equals(value));
        holder.off.setChecked((name + "off").equals(value));
        // None is checked only when neither on nor off matched, so exactly one of the three
        // buttons ends up checked for any value.
        holder.none.setChecked(!holder.on.isChecked() && !holder.off.isChecked());
        // Listeners are set again on every bind because holders are recycled. They capture the
        // holder rather than position, so report reads the position the row has at tap time.
        holder.none.setOnClickListener(v -> report(v, holder, 0, 0));
        holder.on.setOnClickListener(v -> report(v, holder, 1, 1));
        holder.off.setOnClickListener(v -> report(v, holder, 1, 0));
    }

    private void report(View v, ViewHolder holder, int itemPosition, int childClickMode) {
        int position = holder.getAdapterPosition();
        // During a layout change the holder can report NO_POSITION, and then the tap is ignored.
        if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
            // The fifth argument is always 0. The last one is the setting's raw key, such as
            // "stoving", not the translated label shown in the row.
            mOnItemClickListener.onClick(v, position, itemPosition, childClickMode, 0, settings.get(position).getName());
        }
    }

    /**
     * Three known keys get a localized label; any other key is shown unchanged.
     */
    private String functionName(String name) {
        switch (name) {
            case "stoving":
                return context.getString(R.string.function_stoving);
            case "disinfect":
                return context.getString(R.string.function_disinfect);
            case "airdrying":
                return context.getString(R.string.function_airdrying);
            default:
                return name;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list, not a crash.
        return settings == null ? 0 : settings.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final RadioButton none;
        final RadioButton on;
        final RadioButton off;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_function_name);
            none = itemView.findViewById(R.id.rb_none);
            on = itemView.findViewById(R.id.rb_on);
            off = itemView.findViewById(R.id.rb_off);
        }
    }
}
