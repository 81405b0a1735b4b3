/*
 * Sets where a place is: its address text and its coordinates. MyNewHomeActivity opens it with the
 * place's "id", "name", "houseCategory", "houseTypeCode", "floorList" and its current "place",
 * "latitude" and "longitude". The address can be typed; "locate" takes the phone's last known
 * position (location permission asked first) as the coordinates and, when the address is empty,
 * the address found for it. Saving (the title's text button) sends the place with the new address
 * and coordinates to house/addHouse; once saved the screen closes and the place's screen reloads.
 */
package com.mivoria.z1.homemanage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.PermissionUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

//场所位置
public class HomePositionActivity extends BaseActivity {
    private EditText placeEt;
    private TextView coordinateTv;
    /**
     * Coordinates are kept as text: they start from the "latitude" and "longitude" extras ("" when
     * absent), are replaced only by locate, and save sends them as they are, even when empty.
     */
    private String lat;
    private String lon;
    /**
     * Created on the first save and reused for later saves; callBackUiThread dismisses it for
     * every outcome.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_position);
        TitleView titleView = findViewById(R.id.title_home_position);
        titleView.setHead(R.string.home_position_title);
        titleView.setHeadFuntionTxt(R.string.save);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                save();
            }

            @Override
            public void onFunctionText() {
            }
        });
        placeEt = findViewById(R.id.et_place);
        coordinateTv = findViewById(R.id.tv_coordinate);
        // extra never returns null, so an absent "place" leaves the field empty.
        placeEt.setText(extra("place"));
        lat = extra("latitude");
        lon = extra("longitude");
        showCoordinates();
        // The click is handled by the onClick override below.
        findViewById(R.id.bt_locate).setOnClickListener(this);
    }

    /**
     * Reads an extra of any type as text, "" when absent, so a houseCategory passed as the int 3
     * becomes "3". Because the result is never null, the isEmpty checks and body puts below can
     * use it directly.
     */
    private String extra(String name) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(name);
        return value == null ? "" : value.toString();
    }

    private void showCoordinates() {
        // The coordinate line appears only when both values are non-empty; if either is missing,
        // the no-coordinate text is shown instead.
        coordinateTv.setText(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)
                ? getString(R.string.home_position_no_coordinate)
                : getString(R.string.home_position_coordinate, lat, lon));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_locate) {
            // locate runs only once fine location is granted. A refusal opens a dialog telling the
            // user that location permission was not allowed and can be turned on in the system
            // settings.
            SoulPermission.getInstance().checkAndRequestPermissions(
                    Permissions.build(Manifest.permission.ACCESS_FINE_LOCATION), new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(Permission[] allPermissions) {
                            locate();
                        }

                        @Override
                        public void onPermissionDenied(Permission[] refusedPermissions) {
                            PermissionUtil.INSTANCE.showOpenPermissionDialog(HomePositionActivity.this, "您未允许获取位置权限，您可在系统“设置”-“权限”中开启", "");
                        }
                    });
        }
    }

    /**
     * The lint warning is suppressed because locate is reached only from the granted callback
     * above.
     */
    @SuppressLint("MissingPermission")
    private void locate() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            // Only enabled providers are asked, and the fix with the latest time wins. If GPS
            // holds a fix from time 1000 and the network provider one from time 1500, the network
            // fix is used.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        // When no provider has a fix, the coordinates shown and sent stay as they were.
        if (best == null) {
            ToastUtil.show(R.string.home_position_locate_fail);
            return;
        }
        lat = String.valueOf(best.getLatitude());
        lon = String.valueOf(best.getLongitude());
        showCoordinates();
        // The coordinates are always replaced, but an address is filled in only when the field is
        // blank, so text the user typed is never overwritten.
        if (TextUtils.isEmpty(placeEt.getText().toString().trim()) && Geocoder.isPresent()) {
            try {
                // At most one result is asked for, and only its first address line is used; an
                // empty result leaves the field blank.
                List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                    placeEt.setText(found.get(0).getAddressLine(0));
                }
            } catch (Exception e) {
                // no address for the position: the user types it
            }
        }
    }

    /**
     * A blank address stops the save before any request is made; empty coordinates do not.
     */
    private void save() {
        String place = placeEt.getText().toString().trim();
        if (TextUtils.isEmpty(place)) {
            ToastUtil.show(R.string.home_position_empty);
            return;
        }
        JSONObject body = new JSONObject();
        body.put("id", extra("id"));
        body.put("name", extra("name"));
        try {
            // A missing or non-numeric category falls back to 2: extra gives "" for an absent
            // extra, parseInt throws on it, and the catch puts 2.
            body.put("houseCategory", Integer.parseInt(extra("houseCategory")));
        } catch (NumberFormatException e) {
            body.put("houseCategory", 2);
        }
        // houseTypeCode and floorList are put only when present, so the body never carries them as
        // empty strings.
        if (!TextUtils.isEmpty(extra("houseTypeCode"))) {
            body.put("houseTypeCode", extra("houseTypeCode"));
        }
        if (!TextUtils.isEmpty(extra("floorList"))) {
            body.put("floorList", extra("floorList"));
        }
        body.put("place", place);
        body.put("lat", lat);
        body.put("lon", lon);
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        // POSTs the JSON body with no query parameters. A reply with flag 1 posts 270, any other
        // flag posts 271, and a network failure posts 272 carrying its message.
        NetWorkUtil.instans().requestPostByAsyBody("house/addHouse?", new HashMap<String, Object>(), body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                callBackUiThread(getHandler().obtainMessage(1 == entity.getFlag() ? 270 : 271));
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(272);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        // The dialog is closed first, whatever the outcome, so a refused or failed save leaves the
        // screen usable.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 270:
                ToastUtil.show(R.string.modify_success);
                finish();
                break;
            case 272:
                // A failure with no message falls back to the generic network error text.
                ToastUtil.show(TextUtils.isEmpty((String) msg.obj) ? getString(R.string.net_error) : (String) msg.obj);
                break;
            default:
                // 271: NetWorkUtil showed the refusal
                break;
        }
    }
}
