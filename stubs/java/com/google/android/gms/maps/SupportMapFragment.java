// Stand-in for Google Play services maps (not usable here): a map fragment that shows a placeholder.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a plain coloured area in place of the map. Its GoogleMap keeps state and draws nothing.
 * Declared in layouts as a &lt;fragment&gt;, so it keeps the public no-arg constructor.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xD4, 0xE4, 0xC8));
        return view;
    }

    /**
     * Calls onMapReady with this fragment's map, posted to the main looper. Every call gets the
     * same GoogleMap.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
