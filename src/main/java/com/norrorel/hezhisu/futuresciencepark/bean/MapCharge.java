/*
 * Serializable charging station map point with its code, name, address and position, its parkId
 * and parkCode, and fast and slow counts.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import java.io.Serializable;

public class MapCharge implements Serializable {
    public int id;
    public String stationCode;
    public String stationName;
    public int parkId;
    public double stationLat;
    public double stationLng;
    public String stationAddress;
    public String remark;
    public String parkCode;
    public int fastNumber;
    public int slowNumber;
}
