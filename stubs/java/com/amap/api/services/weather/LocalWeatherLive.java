// Stand-in for AMap search SDK's com.amap.api.services.weather.LocalWeatherLive: a city's weather now (temperature in °C).
package com.amap.api.services.weather;

public class LocalWeatherLive {
    String city;
    String weather;
    String temperature;

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }
}
