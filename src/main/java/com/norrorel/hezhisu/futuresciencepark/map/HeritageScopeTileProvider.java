/*
 * Supplies tiles for the 2D map by turning each tile's x, y and zoom into a WMS GetMap request for
 * a fixed layer. getTileUrl asks TileBounds for the tile's extent in EPSG:3857 metres. TileBounds
 * builds that extent from Resolution and Pixels2Meters. getTileUrl then appends it, with a fixed
 * 256 by 256 image size, to the root URL that the no-argument constructor sets.
 */
package com.norrorel.hezhisu.futuresciencepark.map;

import android.util.Log;

import com.amap.api.maps2d.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class HeritageScopeTileProvider extends UrlTileProvider {

    /**
     * Tile edge in pixels. The bounds maths and the WIDTH/HEIGHT in TileBounds assume this same
     * 256.
     */
    private static int tileSize = 256;

    private String mRootUrl;

    /**
     * Metres per pixel at zoom 0; Resolution halves it once per zoom level.
     */
    private final double initialResolution = 156543.03392804062;
    /**
     * Subtracted from every pixel-derived metre value, so pixel 0 maps to -originShift and the
     * full zoom 0 tile spans -originShift to +originShift.
     */
    private final double originShift = 2.0037508342789244E07;
    private final double HALF_PI = 1.5707963267948966;
    private final double RAD_PER_DEGREE = Math.PI / 180;
    private final double HALF_RAD_PER_DEGREE = RAD_PER_DEGREE / 2d;
    private final double METER_PER_DEGREE = 111319.49079327358;
    private final double DEGREE_PER_METER = 8.983152841195214e-06;

    public HeritageScopeTileProvider() {
        super(tileSize, tileSize);
        mRootUrl = "http://203.0.113.10:3300/geoserver/wms?LAYERS=futurecity&FORMAT=image%2Fpng&TRANSPARENT=TRUE&SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&SRS=EPSG%3A3857&BBOX=";
    }

    public HeritageScopeTileProvider(int tileWidth, int tileHeight) {
        super(tileWidth, tileHeight);
    }


    /**
     * Returns null when the URL cannot be built, which leaves that tile empty; each built URL is
     * also written to the log.
     */
    @Override
    public URL getTileUrl(int x, int y, int zoom) {

        try {
            String bounds = TileBounds(x, y, zoom);
            String url = mRootUrl + bounds;
            Log.i("ttt", url);
            return new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a pixel offset from the world's left or top edge into metres, with pixel 0 giving
     * -originShift.
     */
    private double Pixels2Meters(int pixels, int zoom) {
        return Resolution(zoom) * pixels - originShift;
    }

    /**
     * The y values are negated so that tile row 0 lies at the top. For example, x=0, y=0, zoom=0
     * gives minx -20037508.34, maxx 20037508.34, miny +20037508.34 and maxy -20037508.34. The
     * string order minx, maxy, maxx, miny is therefore west, south, east, north.
     */
    private String TileBounds(int x, int y, int zoom) {
        double minx = Pixels2Meters(x * tileSize, zoom);
        double miny = -Pixels2Meters(y * tileSize, zoom);
        double maxx = Pixels2Meters((x + 1) * tileSize, zoom);
        double maxy = -Pixels2Meters((y + 1) * tileSize, zoom);
        return minx + "," + Double.toString(maxy) + "," + Double.toString(maxx) + "," + Double.toString(miny) + "&WIDTH=256&HEIGHT=256";
    }

    /**
     * For example, zoom 1 gives 78271.517 metres per pixel, half of zoom 0.
     */
    private double Resolution(int zoom) {
        return initialResolution / Math.pow(2.0, zoom);
    }

    private double Meters2Lat(double meters) {
        return ((Math.atan(Math.exp(meters * DEGREE_PER_METER * RAD_PER_DEGREE)) * 2.0) - HALF_PI) * (180 / Math.PI);
    }

    private double Lat2Meter(double lat) {
        return Math.log(Math.tan((lat + 90) * HALF_RAD_PER_DEGREE)) / RAD_PER_DEGREE * METER_PER_DEGREE;
    }

    private double Lon2Meter(double lon) {
        return lon * METER_PER_DEGREE;
    }

    private double Meters2Lon(double meters) {
        return meters * DEGREE_PER_METER;
    }
}
