package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A document that can be downloaded from documents/{id}/download.
 */
public class ModelDocument implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * MIME type, e.g. "application/pdf".
     */
    @SerializedName("type")
    private String type;

    /**
     * "image", "video" or "document".
     */
    @SerializedName("file_type")
    private String fileType;

    /**
     * "yyyy-MM-dd HH:mm:ss", shown as given.
     */
    @SerializedName("created_at")
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getFileType() {
        return fileType;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
