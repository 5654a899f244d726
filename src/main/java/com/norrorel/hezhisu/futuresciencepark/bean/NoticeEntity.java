/*
 * Serializable notice. TrafficNoticeAdapter shows infoTitle and createTime as given.
 */
package com.norrorel.hezhisu.futuresciencepark.bean;

import java.io.Serializable;

public class NoticeEntity implements Serializable {
    public String id;
    public String infoDetail;
    public String createTime;
    public String picUrl;
    public String infoSource;
    public String infoTitle;
}
