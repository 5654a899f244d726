// Stand-in for the CityPicker library (com.zaaach.citypicker): the city the user is in, listed first.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String name, String province, String code) {
        super(name, province, code);
    }
}
