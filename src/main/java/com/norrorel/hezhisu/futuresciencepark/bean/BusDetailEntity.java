/*
 * Serializable bus route with its start and end, first and end times, interval, length, ticket
 * price, and its stops in routeStopDTOList.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import java.io.Serializable;
import java.util.List;

public class BusDetailEntity implements Serializable {
    public int id;
    public String routeCode;
    public String routeStart;
    public String firstTime;
    public String endTime;
    public String timeInterval;
    public String routeEnd;
    public String roadLength;
    public String ticketPrice;
    public List<BusStationEntity> routeStopDTOList;
}
