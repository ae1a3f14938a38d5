package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The list of area/listprovince, sent as {"data":[{"id":..,"name":..}]}.
 */
public class ModelProvince implements Serializable {

    @SerializedName("data")
    private List<Data> provinceData;

    public List<Data> getProvinceData() {
        return provinceData;
    }

    /**
     * One province. The id is numeric text. toString gives the name.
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
