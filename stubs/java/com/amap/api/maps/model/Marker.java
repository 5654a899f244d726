// Stand-in for AMap's 3D map Marker.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final List<Marker> mOwner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        mPosition = options.position;
        mIcon = options.icon;
        mOwner = owner;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    /**
     * Only the list loses it; AMap clears the map.
     */
    public void remove() {
        mOwner.remove(this);
    }
}
