// Stand-in for the CityPicker library (com.zaaach.citypicker): a city in the picker.
package com.zaaach.citypicker.model;

public class City {
    private final String mName;

    // Only the name is read.
    public City(String name, String province, String code) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
