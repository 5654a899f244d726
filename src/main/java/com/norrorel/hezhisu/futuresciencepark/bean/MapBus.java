/*
 * Bus stop map point: name, address, upDown, isInner and a position from stopLat and stopLng.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

public class MapBus {
    public int id;
    public double stopLat;
    public String stopAddress;
    public String stopName;
    public int upDown;
    public double stopLng;
    public int isInner;
}
