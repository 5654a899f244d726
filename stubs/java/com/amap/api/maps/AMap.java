// Stand-in for AMap's 3D map controller: keeps what is drawn in lists and dispatches polyline taps.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int MAP_TYPE_NAVI = 4;

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private int mMapType = 1;
    private OnPolylineClickListener mPolylineClickListener;
    private LatLngBounds mCameraBounds;

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mPolylineClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraBounds = update.bounds;
    }

    public LatLngBounds getCameraBounds() {
        return mCameraBounds;
    }

    /**
     * Returns every added marker, in view or not, unlike the library, which lists only the markers
     * on screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /** A tap on a drawn polyline, as the map would report it. */
    public void clickPolyline(Polyline polyline) {
        // Not a library method; on the real map, taps come from touch input.
        if (mPolylineClickListener != null && mPolylines.contains(polyline)) {
            mPolylineClickListener.onPolylineClick(polyline);
        }
    }
}
