/*
 * Places markers on an AMap 2D map for a list of PoiItems through PoiOverlay. getBitmapDescriptor
 * ignores the index and builds a new bus-station icon descriptor on each call, so every marker
 * looks the same.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.util.List;

public class BusStationOverlay extends PoiOverlay {

  public BusStationOverlay(AMap amap, List<PoiItem> poiItemList) {
    super(amap, poiItemList);
  }

  @Override
  protected BitmapDescriptor getBitmapDescriptor(int index) {
    BitmapDescriptorFactory factory = new BitmapDescriptorFactory();
    return factory.fromResource(R.drawable.icon_bus_station);
  }
}
