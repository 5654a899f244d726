// Stand-in for AMap search SDK's com.amap.api.services.poisearch.PoiSearch: keyword (and city) search over the places in /amap/pois.json.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class PoiSearch {
    private static JSONArray sPlaces;
    private Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /**
     * Searches now and hands the result to the listener on the main thread.
     */
    public void searchPOIAsyn() {
        // The search runs here on the calling thread, and only the callback is posted to the main
        // thread, so a caller on the main thread blocks until it finishes; the SDK searches on a
        // worker thread.
        final PoiResult result = search(mQuery);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The code passed is success whatever the result, even for an empty page, whereas
                // the SDK passes an error code when a search fails.
                mListener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static PoiResult search(Query query) {
        String key = query.keyword.trim().toLowerCase();
        String city = query.city.trim();
        ArrayList<PoiItem> found = new ArrayList<>();
        Map<String, Integer> elsewhere = new LinkedHashMap<>();
        JSONArray places = places();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            String title = place.optString("title");
            String address = place.optString("address");
            if (!title.toLowerCase().contains(key) && !address.toLowerCase().contains(key)) {
                continue;
            }
            String placeCity = place.optString("city");
            if (placeCity.startsWith(city) || city.startsWith(placeCity)) {
                PoiItem item = new PoiItem(place.optString("id"), new LatLonPoint(place.optDouble("lat"), place.optDouble("lon")), title, address);
                item.setCityName(placeCity);
                item.setAdName(place.optString("district"));
                found.add(item);
            } else {
                Integer n = elsewhere.get(placeCity);
                elsewhere.put(placeCity, n == null ? 1 : n + 1);
            }
        }
        List<SuggestionCity> suggestions = new ArrayList<>();
        if (found.isEmpty()) {
            for (Map.Entry<String, Integer> e : elsewhere.entrySet()) {
                suggestions.add(new SuggestionCity(e.getKey(), e.getValue()));
            }
        }
        int from = query.pageNum * query.pageSize;
        ArrayList<PoiItem> page = new ArrayList<>();
        if (from < found.size()) {
            page.addAll(found.subList(from, Math.min(found.size(), from + query.pageSize)));
        }
        return new PoiResult(query, page, suggestions);
    }

    private static synchronized JSONArray places() {
        if (sPlaces == null) {
            try {
                sPlaces = new JSONArray(new Scanner(PoiSearch.class.getResourceAsStream("/amap/pois.json"), "UTF-8").useDelimiter("\\A").next());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return sPlaces;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /**
     * A keyword, a category (not used here) and a city; pages count from 0.
     */
    public static class Query {
        private String keyword;
        private String city;
        private int pageSize;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
            this.keyword = query;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }
}
