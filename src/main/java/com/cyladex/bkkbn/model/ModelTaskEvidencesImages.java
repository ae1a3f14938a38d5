/*
 * Serializable Gson mapping for one evidence image: its own id, the id of the evidence it belongs
 * to, and the image value, all kept as strings.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelTaskEvidencesImages implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("task_evidence_id")
    private String taskEvidenceId;
    @SerializedName("image")
    private String image;

    /**
     * The only constructor needs all three values. Gson can still build instances without it, and
     * then any key missing from the JSON leaves its field null.
     */
    public ModelTaskEvidencesImages(String id, String taskEvidenceId, String image) {
        this.id = id;
        this.taskEvidenceId = taskEvidenceId;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskEvidenceId() {
        return taskEvidenceId;
    }

    public void setTaskEvidenceId(String taskEvidenceId) {
        this.taskEvidenceId = taskEvidenceId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
