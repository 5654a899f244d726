package com.norrorel.hezhisu.futuresciencepark.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.norrorel.hezhisu.commonlibrary.util.TypeUtil;

/**
 * The map's info window: the marker's title, with the POI's ad name (a charging station's
 * address) on a second line when the marker carries its PoiItem.
 */
public class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private Context mContext;

    public CustomInfoWindowAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        String text = marker.getTitle() == null ? "" : marker.getTitle();
        if (marker.getObject() instanceof PoiItem && !TextUtils.isEmpty(((PoiItem) marker.getObject()).getAdName())) {
            text = (text + "\n" + ((PoiItem) marker.getObject()).getAdName()).trim();
        }
        // A marker with nothing to show (a bus stop's marker has no title) gets an empty window.
        if (TextUtils.isEmpty(text)) {
            return new View(mContext);
        }
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setBackgroundColor(Color.WHITE);
        int padding = TypeUtil.dp2px(mContext.getResources(), 8);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
