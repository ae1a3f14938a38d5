/*
 * Gson wrapper for the "data" array of a task list; allTask starts as an empty list, so a response
 * without "data" leaves an empty list, not null.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModelTaskAll {

    @SerializedName("data")
    private  List<ModelTask> allTask = new ArrayList<>();

    public List<ModelTask> getAllTask() {
        return allTask;
    }

    public void setAllTask(List<ModelTask> allTask) {
        this.allTask = allTask;
    }
}
