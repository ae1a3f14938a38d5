package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One task, as the server sends it and as the offline queue keeps it. It travels as an Intent
 * extra, through InternalStorage and through Gson, so every field is kept, including the local
 * ones (hasil, img1, img2, need_create, synch). Two tasks are equal when their ids are equal.
 */
public class ModelTask implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("user_id")
    private int userId;
    /**
     * 0 rencana, 1 berjalan, 2 selesai, 3 batal.
     */
    @SerializedName("status_id")
    private int statusId;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    @SerializedName("description")
    private String description;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    /**
     * "yyyy-MM-dd HH:mm:ss"; end may be null.
     */
    @SerializedName("start")
    private String start;
    @SerializedName("end")
    private String end;
    @SerializedName("target")
    private String target;
    @SerializedName("type_id")
    private String typeId;
    @SerializedName("estimate_credit")
    private Float estimateCredit;
    @SerializedName("next_action")
    private String nextAction;
    @SerializedName("hasil")
    private String hasil;
    /**
     * Local paths of the evidence images.
     */
    @SerializedName("img1")
    private String img1;
    @SerializedName("img2")
    private String img2;
    @SerializedName("token")
    private String token;
    /**
     * True for a task made offline that still has to be created on the server.
     */
    @SerializedName("need_create")
    private boolean needCreate;
    /**
     * False while a local change waits to be sent. Tasks from the server, where the key is absent,
     * keep the initial true, since Gson uses the no-arg constructor.
     */
    @SerializedName("synch")
    private boolean synch = true;
    @SerializedName("detail")
    private ModelTaskDetail detail;
    @SerializedName("evidences")
    private ModelEvidences evidences;

    public ModelTask() {
    }

    /**
     * A task made on the device. It is not synched yet.
     */
    public ModelTask(int id, int userId, int statusId, String name, String address,
                     String description, Float estimateCredit, Float latitude, Float longitude,
                     String start, String end, String token, String target, String typeId,
                     boolean needCreate) {
        this.id = id;
        this.userId = userId;
        this.statusId = statusId;
        this.name = name;
        this.address = address;
        this.description = description;
        this.estimateCredit = estimateCredit;
        // Through the decimal text, so 106.8f stays 106.8 rather than 106.80000305175781.
        this.latitude = Double.parseDouble(String.valueOf(latitude));
        this.longitude = Double.parseDouble(String.valueOf(longitude));
        this.start = start;
        this.end = end;
        this.token = token;
        this.target = target;
        this.typeId = typeId;
        this.needCreate = needCreate;
        this.synch = false;
    }

    /**
     * Copies every field. detail and evidences are shared with the original.
     */
    public ModelTask(ModelTask other) {
        this.id = other.id;
        this.userId = other.userId;
        this.statusId = other.statusId;
        this.name = other.name;
        this.address = other.address;
        this.description = other.description;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.start = other.start;
        this.end = other.end;
        this.target = other.target;
        this.typeId = other.typeId;
        this.estimateCredit = other.estimateCredit;
        this.nextAction = other.nextAction;
        this.hasil = other.hasil;
        this.img1 = other.img1;
        this.img2 = other.img2;
        this.token = other.token;
        this.needCreate = other.needCreate;
        this.synch = other.synch;
        this.detail = other.detail;
        this.evidences = other.evidences;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getType_id() {
        return typeId;
    }

    public Float getEstimate_credit() {
        return estimateCredit;
    }

    public void setEstimate_credit(float estimateCredit) {
        this.estimateCredit = estimateCredit;
    }

    public String getNext_action() {
        return nextAction;
    }

    public void setNext_action(String nextAction) {
        this.nextAction = nextAction;
    }

    public String getHasil() {
        return hasil;
    }

    public void setHasil(String hasil) {
        this.hasil = hasil;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public boolean isNeed_create() {
        return needCreate;
    }

    public void setNeed_create(boolean needCreate) {
        this.needCreate = needCreate;
    }

    public boolean isSynch() {
        return synch;
    }

    public void setSynch(boolean synch) {
        this.synch = synch;
    }

    public ModelTaskDetail getDetail() {
        return detail;
    }

    public ModelEvidences getEvidences() {
        return evidences;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelTask)) return false;
        return id == ((ModelTask) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
