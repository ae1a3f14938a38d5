/*
 * Gson wrapper that maps the "data" array of a JSON response onto a list of ModelTaskEvidences,
 * which is null if "data" is missing.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ModelEvidences implements Serializable {

    @SerializedName("data")
    private List<ModelTaskEvidences> data;

    public List<ModelTaskEvidences> getData() {
        return data;
    }

    public void setData(List<ModelTaskEvidences> data) {
        this.data = data;
    }
}
