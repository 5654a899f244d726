/*
 * Holds an airport name and code, and equals matches airports by name containment.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

public class AirportEntity {
    public String name;
    public String code;

    @Override
    public boolean equals(Object o) {
        AirportEntity entity = (AirportEntity) o;
        // Containment works both ways, so "North" equals "North Field". Otherwise only the same
        // object is equal.
        if (this.name.contains(entity.name) || entity.name.contains(this.name)) {
            return true;
        } else {
            return super.equals(o);
        }
    }
}
