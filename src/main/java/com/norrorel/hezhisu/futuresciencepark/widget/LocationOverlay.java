/*
 * Shows POI search results on an AMap 2D map through PoiOverlay and gives each marker the location
 * icon.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.util.List;

public class LocationOverlay extends PoiOverlay {

    public LocationOverlay(AMap amap, List<PoiItem> list) {
        super(amap, list);
    }

    /**
     * PoiOverlay calls this for each marker with its list index. Every index gets the same
     * location drawable.
     */
    protected BitmapDescriptor getBitmapDescriptor(int i) {
        BitmapDescriptorFactory factory = new BitmapDescriptorFactory();
        return factory.fromResource(R.drawable.icon_location);
    }

}
