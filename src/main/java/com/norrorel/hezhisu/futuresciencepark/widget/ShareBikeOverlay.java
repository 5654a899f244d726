/*
 * Shows share-bike POIs on an AMap map as a PoiOverlay whose marker icon never changes.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.util.List;

/**
 * POI overlay for share-bike spots: every item gets the icon_map_bike marker.
 */
public class ShareBikeOverlay extends PoiOverlay {

    public ShareBikeOverlay(AMap amap, List<PoiItem> list) {
        super(amap, list);
    }

    @Override
    protected BitmapDescriptor getBitmapDescriptor(int i) {
        BitmapDescriptorFactory factory = new BitmapDescriptorFactory();
        return factory.fromResource(R.drawable.icon_map_bike);
    }
}
