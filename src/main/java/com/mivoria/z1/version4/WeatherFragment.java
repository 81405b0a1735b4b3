/*
 * The weather page at the top of the version-4 home (MainFragment4's pager): the city, weather,
 * temperature, humidity and air quality where the phone is (util/getWeather with the position
 * MainActivity4 located), and how many safety devices the house has (the count MainFragment4
 * passes in). Until the weather arrives, or when the cloud has none, the page says so.
 */
package com.mivoria.z1.version4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.WeatherNewEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.net.NetWorkUtil;

import java.util.HashMap;

public class WeatherFragment extends BaseFragment {
    private static final String SAFE_NUM = "safeNum";

    private TextView cityTv;
    private TextView temperatureTv;
    private TextView weatherTv;
    private TextView detailTv;

    public WeatherFragment() {
    }

    /** safeNum: how many safety devices the house has. */
    public WeatherFragment(int safeNum) {
        Bundle args = new Bundle();
        args.putInt(SAFE_NUM, safeNum);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather, container, false);
        cityTv = view.findViewById(R.id.tv_city);
        temperatureTv = view.findViewById(R.id.tv_temperature);
        weatherTv = view.findViewById(R.id.tv_weather);
        detailTv = view.findViewById(R.id.tv_weather_detail);
        int safeNum = getArguments() == null ? 0 : getArguments().getInt(SAFE_NUM);
        ((TextView) view.findViewById(R.id.tv_safe_num)).setText(getString(R.string.weather_safe_num, safeNum));
        weatherTv.setText(R.string.weather_none);
        getWeather();
        return view;
    }

    private void getWeather() {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", DifferConstans.APPID_S);
        params.put("lat", String.valueOf(MainActivity4.latitudeMain));
        params.put("lng", String.valueOf(MainActivity4.longitudeMain));
        NetWorkUtil.instans().requestPostByAsynewApi("util/getWeather?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                WeatherNewEntity entity = JSON.parseObject(respone, WeatherNewEntity.class);
                if (1 == entity.getFlag() && entity.getData() != null && cityTv != null && isAdded()) {
                    WeatherNewEntity.DataBean data = entity.getData();
                    cityTv.setText(data.getCity());
                    temperatureTv.setText(data.getTemperature());
                    weatherTv.setText(data.getWeather());
                    detailTv.setText(getString(R.string.weather_detail, data.getHumidity(), data.getAir()));
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }
}
