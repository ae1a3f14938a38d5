package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills allLocation from the "data" key; it stays null when that key is absent.
 */
public class ModelLocationAll {

    @SerializedName("data")
    private List<ModelLocation> allLocation;

    public List<ModelLocation> getAllLocation() {
        return allLocation;
    }
}
