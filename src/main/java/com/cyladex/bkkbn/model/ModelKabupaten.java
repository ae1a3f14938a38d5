package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The list of area/listkabupaten, sent as {"data":[{"id":..,"name":..}]}.
 */
public class ModelKabupaten implements Serializable {

    @SerializedName("data")
    private List<Data> kabupatenData;

    public List<Data> getKabupatenData() {
        return kabupatenData;
    }

    /**
     * One kabupaten. The id is numeric text. toString gives the name.
     */
    public static class Data implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
