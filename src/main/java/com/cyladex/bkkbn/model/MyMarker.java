/*
 * Holds a label and coordinates that are set only in the constructor, as there are no setters. The
 * getters keep the fields' m prefix.
 */
package com.cyladex.bkkbn.model;

/**
 * A labelled map position.
 */
public class MyMarker {
    private String mLabel;
    private double mLatitude;
    private double mLongitude;

    /**
     * The values are not checked, so any latitude and longitude is kept as given.
     */
    public MyMarker(String label, double latitude, double longitude) {
        this.mLabel = label;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public String getmLabel() {
        return mLabel;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }
}
