package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * This month's task counts, parsed from the inner "data" object of task/summary. All numbers are
 * strings.
 */
public class ModelDashboard implements Serializable {

    /**
     * First day of the month, "yyyy-MM-dd".
     */
    @SerializedName("start_date")
    private String startDate;

    @SerializedName("task_total")
    private String taskTotal;

    @SerializedName("task_summary")
    private List<Data> taskSummaryData;

    public String getStartDate() {
        return startDate;
    }

    public String getTaskTotal() {
        return taskTotal;
    }

    public List<Data> getTaskSummaryData() {
        return taskSummaryData;
    }

    /**
     * The count of one status ("0" to "3").
     */
    public static class Data implements Serializable {
        @SerializedName("status_id")
        private String statusId;

        @SerializedName("total")
        private String total;

        public String getStatusId() {
            return statusId;
        }

        public String getTotal() {
            return total;
        }
    }
}
