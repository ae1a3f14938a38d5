/*
 * Gson reads a location's image list into this wrapper. Each Data is Serializable and can be
 * passed on alone, but the wrapper itself is not.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A location's images, sent as {"data":[{"id":..,"image":..}]}.
 */
public class ModelLocationImages {

    /**
     * Null when the reply has no "data" key.
     */
    @SerializedName("data")
    private List<Data> allImages;

    public List<Data> getAllImages() {
        return allImages;
    }

    public static class Data implements Serializable {
        @SerializedName("id")
        private int id;

        /**
         * Public URL of the image.
         */
        @SerializedName("image")
        private String image;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }
    }
}
