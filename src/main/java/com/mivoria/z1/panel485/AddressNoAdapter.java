/*
 * The address numbers in use on a 485 converter's bus, one row each ("地址码 N"), in the order the
 * converter's details list them. The list is the screen's own, refilled in place.
 */
package com.mivoria.z1.panel485;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;

import java.util.List;

public class AddressNoAdapter extends RecyclerView.Adapter<AddressNoAdapter.AddressHolder> {
    private final Context mContext;
    /**
     * Held as passed, not copied, so the screen that refills this list must still tell the adapter
     * to redraw; the adapter itself does not watch the list.
     */
    private final List<SafeVoiceEntity.DataBean.AddressNoInfoListBean> mAddresses;

    public AddressNoAdapter(Context context, List<SafeVoiceEntity.DataBean.AddressNoInfoListBean> addresses) {
        mContext = context;
        mAddresses = addresses;
    }

    @NonNull
    @Override
    public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddressHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_no, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
        // The row text is the address_no_row string with the number as its one argument, e.g.
        // address number 3 is passed as "3".
        holder.addressNo.setText(mContext.getString(R.string.address_no_row, String.valueOf(mAddresses.get(position).getAddressNo())));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is ever bound and get is never called on it.
        return mAddresses == null ? 0 : mAddresses.size();
    }

    static class AddressHolder extends RecyclerView.ViewHolder {
        final TextView addressNo;

        AddressHolder(View view) {
            super(view);
            // Looked up once per holder, so binding only has to set the text.
            addressNo = view.findViewById(R.id.tv_address_no);
        }
    }
}
