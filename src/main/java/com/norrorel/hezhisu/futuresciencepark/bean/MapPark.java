/*
 * Serializable parking lot map point with code, name, address, position, and total and remaining
 * space counts.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import java.io.Serializable;

public class MapPark implements Serializable {
    public int id;
    public String parkCode;
    public String parkName;
    public double parkLat;
    public double parkLng;
    public String parkAddress;
    public int totalCarSpaces;
    public int totalRemainingSpaces;
    public String remark;
}
