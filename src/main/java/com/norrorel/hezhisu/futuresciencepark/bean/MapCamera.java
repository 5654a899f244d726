/*
 * Camera map point holding a code, name, address, accessAdress, and a position from cameraLat and
 * cameraLng.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

public class MapCamera {
    public int id;
    public String cameraCode;
    public String accessAdress;
    public String cameraName;
    public String cameraAddress;
    public double cameraLng;
    public double cameraLat;
}
