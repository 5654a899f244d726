/*
 * Plain field holder for one banner: id, name, picture URL and position text.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

public class BannerEntity {
    public int id;
    public String name;
    public String pictureUrl;
    public String picPositionStr;
    public int isFromInfoManage;
}
