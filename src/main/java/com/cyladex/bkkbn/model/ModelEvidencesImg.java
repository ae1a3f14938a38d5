/*
 * Gson wrapper that maps the "data" array of a JSON response onto a list of
 * ModelTaskEvidencesImages, which is null if "data" is missing.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ModelEvidencesImg implements Serializable {

    @SerializedName("data")
    private List<ModelTaskEvidencesImages> data;

    public List<ModelTaskEvidencesImages> getData() {
        return data;
    }

    public void setData(List<ModelTaskEvidencesImages> data) {
        this.data = data;
    }
}
