// Stand-in for AMap search SDK's com.amap.api.services.route.RouteBusLineItem: one ride on a line between two stations.
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteBusLineItem {
    String busLineName;
    String busLineType;
    BusStationItem departureBusStation;
    BusStationItem arrivalBusStation;
    List<BusStationItem> passStations;
    float duration;
    List<LatLonPoint> polyline;

    /**
     * "name(first station-last station)" in the direction of travel.
     */
    public String getBusLineName() {
        return busLineName;
    }

    /**
     * "普通公交线路" or "地铁线路".
     */
    public String getBusLineType() {
        return busLineType;
    }

    public BusStationItem getDepartureBusStation() {
        return departureBusStation;
    }

    public BusStationItem getArrivalBusStation() {
        return arrivalBusStation;
    }

    /**
     * The stations between departure and arrival.
     */
    public List<BusStationItem> getPassStations() {
        return passStations;
    }

    public int getPassStationNum() {
        return passStations.size();
    }

    public float getDuration() {
        return duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
