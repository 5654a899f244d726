/*
 * Carries one location fix, as latitude, longitude and a position text, in public fields.
 */
package com.norrorel.hezhisu.futuresciencepark.event;

public class LocationEvent {
    public double lat;
    public double lon;
    public String position;

    public LocationEvent(double lat, double lon, String position) {
        this.lat = lat;
        this.lon = lon;
        this.position = position;
    }
}
