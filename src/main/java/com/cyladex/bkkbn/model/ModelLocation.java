/*
 * Gson fills one location from JSON by reflection, and the class offers only getters. The nested
 * "detail" object becomes a ModelLocationDetail.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One Kampung KB location; its figures sit under "detail" as {"data":{..}}.
 */
public class ModelLocation implements Serializable {

    /**
     * A missing key leaves the primitive id, latitude and longitude at 0.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    /**
     * Null when the JSON has no "detail" key.
     */
    @SerializedName("detail")
    private ModelLocationDetail detail;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ModelLocationDetail getDetail() {
        return detail;
    }
}
