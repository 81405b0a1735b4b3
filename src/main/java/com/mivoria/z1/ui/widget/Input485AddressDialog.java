/*
 * Dialog that asks for an address and accepts only whole numbers from 1 to 254. The constructor
 * inflates and wires the layout. The confirm button trims the text, checks the range, hands the
 * trimmed text to the OnConfirmListener and dismisses; a bad entry only shows a toast and keeps
 * the dialog open. Cancel dismisses without calling the listener, and the setters return this for
 * chaining.
 */
package com.mivoria.z1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mivoria.z1.R;
import com.mivoria.z1.utils.ToastUtil;

public class Input485AddressDialog extends Dialog {

    private OnConfirmListener onConfirmListener;
    /**
     * Still null while the constructor builds the view, so a default reaches the field only
     * through setDefaultAddress.
     */
    private String defaultAddress;

    public Input485AddressDialog(Context context) {
        this(context, R.style.CustomDialog);
    }

    public Input485AddressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }


    private void init() {
        // Inflated without a parent and then installed as the dialog's content, which lets
        // findViewById in setDefaultAddress find the field.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_485_address, null);
        initView(contentView);
        super.setContentView(contentView);
    }

    private void initView(View contentView) {
        final EditText etInputAddress = contentView.findViewById(R.id.et_input_address);
        if (defaultAddress != null && !defaultAddress.isEmpty()) {
            etInputAddress.setText(defaultAddress);
        }
        contentView.findViewById(R.id.dialog_confirm_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = etInputAddress.getText();
                if (text == null || text.toString().trim().isEmpty()) {
                    ToastUtil.show("请输入地址");
                    return;
                }

                String s = text.toString().trim();
                int address;
                try {
                    // Text that is not an integer becomes -1, so it fails the range check below
                    // with the same message.
                    address = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    address = -1;
                }
                // Example: "0" and "255" are rejected, while " 12 " is trimmed to "12" and
                // accepted.
                if (!(address > 0 && address <= 254)){
                    ToastUtil.show("请输入1到254之间的数值");
                    return;
                }

                if (onConfirmListener != null) {
                    // The listener gets the trimmed text, not the parsed number, so "012" arrives
                    // as "012".
                    onConfirmListener.confirm(s);
                }
                dismiss();
            }
        });

        contentView.findViewById(R.id.dialog_confirm_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A null or empty default leaves the field's text unchanged.
     */
    public Input485AddressDialog setDefaultAddress(String defAddress){
        defaultAddress = defAddress;
        // the view is already built in the constructor, so fill it in here
        EditText etInputAddress = findViewById(R.id.et_input_address);
        if (etInputAddress != null && defaultAddress != null && !defaultAddress.isEmpty()) {
            etInputAddress.setText(defaultAddress);
        }
        return this;
    }


    public Input485AddressDialog setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public interface OnConfirmListener {
        public void confirm(String s);
    }


}
