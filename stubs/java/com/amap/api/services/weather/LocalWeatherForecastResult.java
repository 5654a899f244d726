// Stand-in for AMap search SDK's com.amap.api.services.weather.LocalWeatherForecastResult: only named by the listener (the app asks for live weather).
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
