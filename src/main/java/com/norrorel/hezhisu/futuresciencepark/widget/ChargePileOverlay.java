/*
 * Shows a list of POI search results on an AMap 2D map, letting PoiOverlay place the markers and
 * supplying one charging-pile icon for them.
 */
package com.norrorel.hezhisu.futuresciencepark.widget;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.norrorel.hezhisu.futuresciencepark.R;

import java.util.List;

public class ChargePileOverlay extends PoiOverlay {

    public ChargePileOverlay(AMap amap, List<PoiItem> list) {
        super(amap, list);
    }

    /**
     * PoiOverlay calls this once per marker with that item's list index. The index is not read, so
     * every item gets the same drawable.
     */
    @Override
    protected BitmapDescriptor getBitmapDescriptor(int i) {
        BitmapDescriptorFactory factory = new BitmapDescriptorFactory();
        return factory.fromResource(R.drawable.icon_charge_map);
    }
}
