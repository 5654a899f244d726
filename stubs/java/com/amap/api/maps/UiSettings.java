// Stand-in for AMap's 3D map UiSettings: the zoom controls switch.
package com.amap.api.maps;

public class UiSettings {

    private boolean mZoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
