/*
 * Serializable field holder for a bus entry keyed by route and stop codes, with start, end and
 * next stop names, upDown, and first and end times.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import java.io.Serializable;

public class BusEntity implements Serializable {
    public String dstStatTime;
    public int stopId;
    public String upDown;
    public String dstStopNum;
    public String stopCode;
    public String stopNameEnd;
    public String nextStopName;
    public String endTime;
    public String routeCode;
    public String stopNameStart;
    public String firstTime;
}
