// Stand-in for AMap search SDK's com.amap.api.services.core.SuggestionCity: another city holding matches for a POI keyword.
package com.amap.api.services.core;

public class SuggestionCity {
    private String cityName;
    private int suggestionNum;

    public SuggestionCity(String cityName, int suggestionNum) {
        this.cityName = cityName;
        this.suggestionNum = suggestionNum;
    }

    public String getCityName() {
        return cityName;
    }

    public int getSuggestionNum() {
        return suggestionNum;
    }
}
