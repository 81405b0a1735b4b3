/*
 * Picks a phone number from the phone's contacts for sharing. Opened with the house or device id
 * as "id" and "tag" (the form that asks: "1" a device's sharing, "2" a house's members); the
 * caller has the contacts permission already. It lists every contact's numbers (name above
 * number), narrowed by the search box to names or numbers holding the typed text. A tap hands the
 * number back as the "phoneNumber" result extra, without spaces, dashes or a leading +86, and
 * closes the screen; back closes it with no result.
 */
package com.mivoria.z1.mine.mydevice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//通讯录选择手机号
public class PhoneAdressActivity extends BaseActivity {
    /** Every contact number: "name" and "number". */
    private final List<Map<String, String>> contacts = new ArrayList<>();
    /** The rows shown, those matching the search text. */
    private final List<Map<String, String>> shown = new ArrayList<>();
    private SimpleAdapter adapter;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_address);
        TitleView titleView = findViewById(R.id.title_phone_address);
        titleView.setHead(R.string.phone_address_title);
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
        emptyTv = findViewById(R.id.tv_empty);
        ListView listView = findViewById(R.id.lv_contacts);
        adapter = new SimpleAdapter(this, shown, android.R.layout.simple_list_item_2,
                new String[]{"name", "number"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra("phoneNumber", shown.get(position).get("number")));
            finish();
        });
        EditText searchEt = findViewById(R.id.et_search);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        readContacts();
        filter("");
    }

    private void readContacts() {
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = normalize(cursor.getString(1));
                if (number.isEmpty()) {
                    continue;
                }
                Map<String, String> row = new HashMap<>();
                row.put("name", cursor.getString(0) == null ? number : cursor.getString(0));
                row.put("number", number);
                contacts.add(row);
            }
        } catch (RuntimeException e) {
            // no contacts to read (permission withdrawn or no contacts provider)
        }
    }

    /** "+86 138-0013 8000" gives "13800138000". */
    static String normalize(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[\\s\\-()]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        } else if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        }
        return digits;
    }

    private void filter(String text) {
        shown.clear();
        for (Map<String, String> row : contacts) {
            if (text.isEmpty() || row.get("name").contains(text) || row.get("number").contains(text)) {
                shown.add(row);
            }
        }
        adapter.notifyDataSetChanged();
        emptyTv.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
