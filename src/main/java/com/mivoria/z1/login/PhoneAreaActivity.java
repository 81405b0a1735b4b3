/*
 * The country and region picker of the phone number forms (sign-up, forgotten password, sharing a
 * home, the camera account...): a list of places with their dialling codes; a tap hands the code
 * back, e.g. "+86", as the "phoneArea" result extra, and the screen closes. Back closes it with
 * no result, which leaves the caller's code as it was. The "type" extra names the form that asks.
 */
package com.mivoria.z1.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class PhoneAreaActivity extends BaseActivity {
    private String[] names;
    private String[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_area);
        names = getResources().getStringArray(R.array.phone_area_names);
        codes = getResources().getStringArray(R.array.phone_area_codes);
        TitleView titleView = findViewById(R.id.title_phone_area);
        titleView.setHead(R.string.phone_area_title);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }
        });
        ListView list = findViewById(R.id.lv_phone_area);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public Object getItem(int position) {
                return codes[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_area, parent, false);
                ((TextView) row.findViewById(R.id.tv_area_name)).setText(names[position]);
                ((TextView) row.findViewById(R.id.tv_area_code)).setText(codes[position]);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra("phoneArea", codes[position]));
            finish();
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
