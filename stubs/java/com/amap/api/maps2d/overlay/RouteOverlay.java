// Stand-in for AMap's 2D-map sample overlay com.amap.api.maps2d.overlay.RouteOverlay: the base of the route overlays, on the real map2d API.
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A route drawn as lines, with a start and an end marker and a marker per node (step or
 * station). Subclasses draw their path in addRoute() with addPolyline and addStationMarker.
 */
public abstract class RouteOverlay {
    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected Marker startMarker;
    protected Marker endMarker;
    protected List<Marker> stationMarkers = new ArrayList<>();
    protected List<Polyline> allPolyLines = new ArrayList<>();
    protected boolean nodeIconVisible = true;

    public RouteOverlay(Context context, AMap amap, LatLonPoint start, LatLonPoint end) {
        mAMap = amap;
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
    }

    /**
     * Draws the route (again, if it is already drawn).
     */
    public void addToMap() {
        removeFromMap();
        addRoute();
        startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).icon(getStartBitmapDescriptor()).title("起点"));
        endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor()).title("终点"));
    }

    protected abstract void addRoute();

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        stationMarkers.clear();
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        allPolyLines.clear();
    }

    /**
     * Moves the camera so the ends and every line fit in the view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder().include(startPoint).include(endPoint);
        for (Polyline line : allPolyLines) {
            for (LatLng point : line.getPoints()) {
                builder.include(point);
            }
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    protected void addPolyline(List<LatLonPoint> points, int color) {
        List<LatLng> latLngs = new ArrayList<>();
        for (LatLonPoint point : points) {
            latLngs.add(toLatLng(point));
        }
        allPolyLines.add(mAMap.addPolyline(new PolylineOptions().addAll(latLngs).color(color).width(18f)));
    }

    protected void addStationMarker(LatLonPoint point, String title, String snippet, BitmapDescriptor icon) {
        stationMarkers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(point)).title(title).snippet(snippet)
                .icon(icon).anchor(0.5f, 0.5f).visible(nodeIconVisible)));
    }

    protected static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    protected abstract BitmapDescriptor getStartBitmapDescriptor();

    protected abstract BitmapDescriptor getEndBitmapDescriptor();

    /**
     * The icon of a node marker (a step's start, a station).
     */
    protected BitmapDescriptor getNodeBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
    }

    protected int getWalkColor() {
        return Color.parseColor("#6DB74D");
    }

    protected int getBusColor() {
        return Color.parseColor("#537EDC");
    }
}
