/*
 * Gson wrapper that maps the "data" array of a JSON response onto a list of ModelDocument entries,
 * which stays null when "data" is absent.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelDocumentAll {

    @SerializedName("data")
    List<ModelDocument> allDocument;

    public List<ModelDocument> getAllDocument() {
        return allDocument;
    }

    public void setAllDocument(List<ModelDocument> allDocument) {
        this.allDocument = allDocument;
    }
}
