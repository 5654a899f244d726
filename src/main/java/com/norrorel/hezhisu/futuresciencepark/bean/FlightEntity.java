/*
 * Serializable flight record with departure and arrival cities, codes and terminals. Times are
 * held both as long timestamps and as display strings, and equals matches flights by flight
 * number.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class FlightEntity implements Serializable {
    public String flightNo;
    public String rate;
    public long depScheduled;       //计划起飞时间(时间戳)
    public String depTerminal;       //出发航站楼
    public String depActualTimeStr;
    public String depCity;
    public String depCode;
    public String depScheduledTimeStr;
    public int arrScheduledDays;
    public long arrEstimated;       //估计到达时间(时间戳)
    public String depEstimatedTimeStr;
    public String arrTerminal ;      //到达航站楼
    public long depEstimated;       //估计起飞时间(时间戳)
    public long arrScheduled;       //计划到达时间(时间戳)
    public String arrActualTimeStr;
    public String arrCity;
    public String arrCode;
    public String flightState;      //航班状态
    public String arrEstimatedTimeStr;
    public String arrScheduledTimeStr;

    @Override
    public boolean equals(Object o) {
        FlightEntity entity = (FlightEntity) o;
        // Flight numbers decide only when both are non-empty. If either is null or empty, two
        // entities are equal only when they are the same object.
        if (!TextUtils.isEmpty(entity.flightNo) && !TextUtils.isEmpty(this.flightNo)) {
            return entity.flightNo.equals(this.flightNo);
        } else {
            return super.equals(o);
        }
    }
}
