/*
 * ModelTask holds this wrapper, so it and its Data are Serializable for the Intent and
 * InternalStorage paths ModelTask travels.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A task's report, sent as {"data":{"result":..,"target":..,"next_action":..}}; taskDetail is null
 * when "data" is absent.
 */
public class ModelTaskDetail implements Serializable {

    @SerializedName("data")
    private Data taskDetail;

    public Data getTaskDetail() {
        return taskDetail;
    }

    /**
     * Each field is null when its key is missing. target and nextAction here are separate from the
     * same-named fields on ModelTask.
     */
    public static class Data implements Serializable {
        @SerializedName("result")
        private String result;
        @SerializedName("target")
        private String target;
        @SerializedName("next_action")
        private String nextAction;

        public String getResult() {
            return result;
        }

        public String getTarget() {
            return target;
        }

        public String getNextAction() {
            return nextAction;
        }
    }
}
