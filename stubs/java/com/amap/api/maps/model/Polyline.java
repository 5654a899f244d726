// Stand-in for AMap's 3D map Polyline.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final List<LatLng> mPoints;
    private final List<Polyline> mOwner;
    private float mTransparency = 1f;
    private float mZIndex;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        mPoints = new ArrayList<>(options.points);
        mOwner = owner;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setTransparency(float transparency) {
        mTransparency = transparency;
    }

    public float getTransparency() {
        return mTransparency;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public float getZIndex() {
        return mZIndex;
    }

    /**
     * Only the owner list loses it; AMap's remove() takes it off the map.
     */
    public void remove() {
        mOwner.remove(this);
    }
}
