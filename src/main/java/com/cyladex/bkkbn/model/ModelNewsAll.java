/*
 * Serializable Gson wrapper that maps the "data" array of a JSON response onto a list of
 * ModelNews, which is null when absent.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ModelNewsAll implements Serializable {

    @SerializedName("data")
    private List<ModelNews> allNews;

    public List<ModelNews> getAllNews() {
        return allNews;
    }

    public void setAllNews(List<ModelNews> allNews) {
        this.allNews = allNews;
    }
}
