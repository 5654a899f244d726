// Stand-in for AMap search SDK's com.amap.api.services.weather.WeatherSearch: live weather by city from /amap/weather.json, on the main thread.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * Looks up live weather in the bundled /amap/weather.json instead of AMap's online weather
 * service. setQuery and a listener must be set before searchWeatherAsyn, and forecasts are never
 * produced.
 */
public class WeatherSearch {
    private static JSONObject sCities;
    private WeatherSearchQuery mQuery;
    private OnWeatherSearchListener mListener;

    public WeatherSearch(Context context) {
    }

    public void setQuery(WeatherSearchQuery query) {
        mQuery = query;
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        mListener = listener;
    }

    /**
     * A city is found with or without its trailing "市". An unknown city still gets a result
     * (holding only the city asked for), with an error code.
     */
    public void searchWeatherAsyn() {
        String city = mQuery.getCity() == null ? "" : mQuery.getCity().trim();
        String key = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        JSONObject data = cities().optJSONObject(key);
        final int code = data == null ? AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER : AMapException.CODE_AMAP_SUCCESS;
        LocalWeatherLive live = new LocalWeatherLive();
        live.city = data == null ? city : data.optString("city");
        live.weather = data == null ? "" : data.optString("weather");
        live.temperature = data == null ? "" : data.optString("temperature");
        final LocalWeatherLiveResult result = new LocalWeatherLiveResult(live);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onWeatherLiveSearched(result, code);
            }
        });
    }

    private static synchronized JSONObject cities() {
        if (sCities == null) {
            try {
                sCities = new JSONObject(new Scanner(WeatherSearch.class.getResourceAsStream("/amap/weather.json"), "UTF-8").useDelimiter("\\A").next());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return sCities;
    }

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }
}
