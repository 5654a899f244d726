/*
 * Carries one live weather result from the AMap weather search in a public field.
 */
package com.norrorel.hezhisu.futuresciencepark.event;

import com.amap.api.services.weather.LocalWeatherLiveResult;

public class WeatherEvent {
    public LocalWeatherLiveResult weather;

    public WeatherEvent(LocalWeatherLiveResult weather) {
        this.weather = weather;
    }
}
