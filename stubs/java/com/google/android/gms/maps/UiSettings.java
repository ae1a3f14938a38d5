// Stand-in for Google Play services maps (not usable here): the map's UI settings, kept as fields.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean mapToolbarEnabled = true;
    public boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
