/*
 * Serializable pair of named start and end coordinates, with a type number and a free extra
 * string.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import java.io.Serializable;

public class CollectEntity implements Serializable {
    public String id;
    public double startLat;
    public double endLng;
    public double endLat;
    public double startLng;
    public String extra;
    public int type;
    public String startName;
    public String endName;
}
