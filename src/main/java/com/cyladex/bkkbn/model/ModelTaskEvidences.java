package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One evidence of a finished task; its images sit under "image" as {"data":[..]}.
 */
public class ModelTaskEvidences implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("image")
    private ModelEvidencesImg image;

    public ModelEvidencesImg getImage() {
        return image;
    }
}
