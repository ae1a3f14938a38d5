/*
 * Serializable Gson wrapper that maps the "data" array of a response onto a list of
 * ModelTypeKegiatan; the list is null when "data" is absent.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ModelTypeKegiatanAll implements Serializable {

    @SerializedName("data")
    private List<ModelTypeKegiatan> modelTypeKegiatenAll;


    public List<ModelTypeKegiatan> getModelTypeKegiatenAll() {
        return modelTypeKegiatenAll;
    }

    public void setModelTypeKegiatenAll(List<ModelTypeKegiatan> modelTypeKegiatenAll) {
        this.modelTypeKegiatenAll = modelTypeKegiatenAll;
    }
}
