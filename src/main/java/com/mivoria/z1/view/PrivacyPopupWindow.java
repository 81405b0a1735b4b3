/*
 * A full-width, focusable popup that shows a privacy statement read from a text file in assets and
 * reports the user's choice through OnCompleteListener. init inflates the layout and wires the
 * cancel and confirm buttons. It then compares DifferConstans.APPID_S_VOICE with fixed IDs to pick
 * the text file and how the privacy line reacts to taps. One ID gets two inline links, for the
 * user agreement and the privacy policy. Every other ID makes the whole privacy view a single
 * click target.
 */
package com.mivoria.z1.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivoria.z1.R;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.ui.widget.MyClickSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * @desc: 隐私声明
 */
public class PrivacyPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Used to inflate the layout and open assets, so it is assigned before init runs.
     */
    private Context context;
    private View contentView;
    /**
     * May be null; every call site checks it first, and setOnCompleteListener can replace it after
     * construction.
     */
    private OnCompleteListener onCompleteListener;

    public PrivacyPopupWindow(Context context, OnCompleteListener onCompleteListener) {
        super(context);
        this.context = context;
        this.onCompleteListener = onCompleteListener;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_privacy, null);
        View tvCancel = contentView.findViewById(R.id.tv_position_cancel);
        tvCancel.setOnClickListener(this);
        View tvSure = contentView.findViewById(R.id.tv_position_sure);
        tvSure.setOnClickListener(this);
        View line = contentView.findViewById(R.id.line);
        TextView tvPrivacy = contentView.findViewById(R.id.tv_privacy);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        //设置Pop视图
        setContentView(contentView);
        //设置窗口宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置窗口高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置窗口可以获取焦点
        setFocusable(true);
        // 设置窗口背景
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // Apart from the "110302" branch, the branches differ only in which asset file they load;
        // that branch hides the divider and uses inline links in place of the click listener.
        if (DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_STANDARD)) {
            tvPrivacy.setOnClickListener(this);
            tvContent.setText(initAssets("privacystandard.txt"));
        } else if (DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_SKYWORTH)) {
            line.setVisibility(View.GONE);
            tvPrivacy.setTextColor(ContextCompat.getColor(contentView.getContext(), R.color.z1_333333));
            tvContent.setText(initAssets("privacycw.txt"));
            // The span offsets follow this literal: 《用户协议》 covers characters 0 to 5 (end 6), 和
            // sits at 6, and 《隐私政策》 covers 7 to 12 (end 13), so changing the text needs new
            // offsets.
            SpannableString spannableString = new SpannableString("《用户协议》和《隐私政策》");
            spannableString.setSpan(new MyClickSpan(contentView.getContext()) {
                @Override
                public void onClick(View widget) {
                    dismiss();
                    if (onCompleteListener != null) {
                        onCompleteListener.onUserProtocol();
                    }
                }
            }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new MyClickSpan(contentView.getContext()) {
                @Override
                public void onClick(View widget) {
                    dismiss();
                    if (onCompleteListener != null) {
                        onCompleteListener.onPrivacy();
                    }
                }
            }, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This movement method lets taps on the spans reach their onClick methods.
            tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            tvPrivacy.setText(spannableString);
        } else if (DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_YAGENE)) {
            tvPrivacy.setOnClickListener(this);
            tvContent.setText(initAssets("privacyyj.txt"));
        } else {
            tvPrivacy.setOnClickListener(this);
            tvContent.setText(initAssets("privacyas.txt"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The buttons call the listener and then dismiss; the privacy link dismisses first and
        // then calls the listener.
        if (id == R.id.tv_position_cancel) {
            if (onCompleteListener != null) {
                onCompleteListener.onFinish();
            }
            dismiss();
        } else if (id == R.id.tv_position_sure) {
            if (onCompleteListener != null) {
                onCompleteListener.onComplete();
            }
            dismiss();
        } else if (id == R.id.tv_privacy) {
            dismiss();
            if (onCompleteListener != null) {
                onCompleteListener.onPrivacy();
            }
        }
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * onComplete is fired by confirm, onFinish by cancel, and onPrivacy and onUserProtocol by the
     * links.
     */
    public interface OnCompleteListener {
        void onComplete();

        void onFinish();

        void onPrivacy();

        void onUserProtocol();// 用户协议
    }

    //读取本地assets中的文件
    public String initAssets(String fileName) {
        // Returns null if the asset cannot be opened, and setText then receives null.
        String json = null;
        try (InputStream is = context.getAssets().open(fileName)) {
            json = getString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Decodes as UTF-8 and rebuilds the text line by line, ending every line, including the last,
     * with "\n", so "a\r\nb" becomes "a\nb\n". If reading fails partway, the text read so far is
     * returned.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
