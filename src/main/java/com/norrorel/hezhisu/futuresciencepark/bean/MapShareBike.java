/*
 * Shared bike spot with code, name, address and position. The three counts are held as strings,
 * not numbers.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

public class MapShareBike {
    public int id;
    public String bicycleCode;
    public String bicycleName;
    public double parkLat;
    public double parkLng;
    public String bicycleAddress;
    public String moNumber;
    public String totalNumber;
    public String ofoNumber;
}
