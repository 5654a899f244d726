// Stand-in for AMap navigation's RouteOverLay: draws one AMapNaviPath (start and end markers, its line) on the 3D AMap stand-in.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {

    private final AMap mAMap;
    private final AMapNaviPath mPath;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private boolean mTrafficLine;
    private Bitmap mStartBitmap;
    private Bitmap mEndBitmap;
    private float mTransparency = 1f;
    private float mZIndex;

    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        mAMap = aMap;
        mPath = path;
    }

    public AMapNaviPath getAMapNaviPath() {
        return mPath;
    }

    /** With the traffic line the path is drawn as one line per stretch (step), else as one line. */
    public void setTrafficLine(boolean enabled) {
        mTrafficLine = enabled;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        mStartBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        mEndBitmap = bitmap;
    }

    public void addToMap() {
        removeFromMap();
        List<NaviLatLng> coords = mPath.getCoordList();
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(coords.get(0)))
                .icon(BitmapDescriptorFactory.fromBitmap(mStartBitmap))));
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(coords.get(coords.size() - 1)))
                .icon(BitmapDescriptorFactory.fromBitmap(mEndBitmap))));
        // With the traffic line on, each step becomes a separate plain polyline with no colour for
        // traffic, whereas the SDK overlay colours the route by its congestion.
        if (mTrafficLine) {
            for (AMapNaviStep step : mPath.getSteps()) {
                addLine(step.getCoords());
            }
        } else {
            addLine(coords);
        }
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        for (Polyline polyline : mPolylines) {
            polyline.remove();
        }
        mMarkers.clear();
        mPolylines.clear();
    }

    public void zoomToSpan(int padding) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (NaviLatLng coord : mPath.getCoordList()) {
            builder.include(toLatLng(coord));
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }

    public void setTransparency(float transparency) {
        mTransparency = transparency;
        for (Polyline polyline : mPolylines) {
            polyline.setTransparency(transparency);
        }
    }

    public void setZindex(int zIndex) {
        mZIndex = zIndex;
        for (Polyline polyline : mPolylines) {
            polyline.setZIndex(zIndex);
        }
    }

    private void addLine(List<NaviLatLng> coords) {
        List<LatLng> points = new ArrayList<>();
        for (NaviLatLng coord : coords) {
            points.add(toLatLng(coord));
        }
        Polyline polyline = mAMap.addPolyline(new PolylineOptions().addAll(points));
        polyline.setTransparency(mTransparency);
        polyline.setZIndex(mZIndex);
        mPolylines.add(polyline);
    }

    private static LatLng toLatLng(NaviLatLng coord) {
        return new LatLng(coord.getLatitude(), coord.getLongitude());
    }
}
