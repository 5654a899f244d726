// Stand-in for AMap's 2D-map sample overlay com.amap.api.maps2d.overlay.PoiOverlay: a marker per PoiItem, on the real map2d API.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each marker has its item's title and snippet, the icon getBitmapDescriptor(index) gives, and
 * the PoiItem as its object.
 */
public abstract class PoiOverlay {
    private AMap mAMap;
    private List<PoiItem> mPois;
    private List<Marker> mPoiMarks = new ArrayList<>();

    public PoiOverlay(AMap amap, List<PoiItem> pois) {
        mAMap = amap;
        mPois = pois;
    }

    /**
     * Adds the markers (again, if they are already shown).
     */
    public void addToMap() {
        removeFromMap();
        for (int i = 0; i < mPois.size(); i++) {
            PoiItem poi = mPois.get(i);
            Marker marker = mAMap.addMarker(new MarkerOptions()
                    .position(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()))
                    .title(poi.getTitle()).snippet(poi.getSnippet()).icon(getBitmapDescriptor(i)));
            marker.setObject(poi);
            mPoiMarks.add(marker);
        }
    }

    public void removeFromMap() {
        for (Marker marker : mPoiMarks) {
            marker.remove();
        }
        mPoiMarks.clear();
    }

    protected abstract BitmapDescriptor getBitmapDescriptor(int index);
}
