/*
 * Serializable bus stop on a route.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import java.io.Serializable;

public class BusStationEntity implements Serializable {
    public String stopCode;
    public String stopName;
    public String routeCode;
    public String stopId;
    public int upDown;

    @Override
    public boolean equals(Object o) {
        // Equality is by stopName alone, so two stops with the same name are equal even when their
        // codes, routes or upDown differ.
        BusStationEntity entity = (BusStationEntity) o;
        return entity.stopName.equals(this.stopName);
    }
}
