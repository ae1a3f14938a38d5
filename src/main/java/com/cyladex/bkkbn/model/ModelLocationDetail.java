/*
 * Gson mapping for a response whose "data" object describes one location: its id, parent location
 * id, a chief's name, counts and program values, and audit fields for who created or changed it
 * and when. The outer class only wraps that object in the inner Data class. Each Java field is
 * tied to its JSON key by its annotation, so Java names can be changed freely but an annotation
 * value must match the server's key exactly, or that field stays at its default.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelLocationDetail implements Serializable {

    /**
     * Null when the response has no "data" object, so callers must check it before reading any
     * detail.
     */
    @SerializedName("data")
    private Data locationDetailData;

    public Data getLocationDetailData() {
        return locationDetailData;
    }

    public void setLocationDetailData(Data locationDetailData) {
        this.locationDetailData = locationDetailData;
    }

    /**
     * Data is an inner, not static, class, so each instance holds a hidden reference to its
     * ModelLocationDetail. Java serialization of a Data therefore also writes the outer object,
     * which works only because the outer class is Serializable too.
     */
    public class Data implements Serializable {
        @SerializedName("BKB")
        private String BKB;
        @SerializedName("BKL")
        private String BKL;
        @SerializedName("BKR")
        private String BKR;
        @SerializedName("MKJP")
        private String MKJP;
        /**
         * The JSON key PIK_RM has an underscore while the Java field and its accessors use PIKRM;
         * only the annotation links them.
         */
        @SerializedName("PIK_RM")
        private String PIKRM;
        @SerializedName("chief_name")
        private String chiefName;
        /**
         * The created, updated and deleted times are raw strings, not parsed dates; deletedAt is
         * null whenever the JSON gives no value for it.
         */
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("created_by")
        private String createdBy;
        @SerializedName("deleted_at")
        private String deletedAt;
        /**
         * id and locationId are ints, so a missing key leaves them at 0, and a value Gson cannot
         * read as a number makes the whole parse fail.
         */
        @SerializedName("id")
        private int id;
        /**
         * The participant, family and population values are kept as strings, so they hold whatever
         * text the server sends and are never summed or compared as numbers here.
         */
        @SerializedName("kb_participants")
        private String kbParticipant;
        @SerializedName("kk")
        private String kk;
        @SerializedName("location_id")
        private int locationId;
        @SerializedName("male_kb_participants")
        private String maleKbParticipant;
        @SerializedName("population")
        private String population;
        @SerializedName("updated_at")
        private String updatedAt;
        @SerializedName("updated_by")
        private String updatedBy;


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLocationId() {
            return locationId;
        }

        public void setLocationId(int locationId) {
            this.locationId = locationId;
        }

        public String getChiefName() {
            return chiefName;
        }

        public void setChiefName(String chiefName) {
            this.chiefName = chiefName;
        }

        public String getKk() {
            return kk;
        }

        public void setKk(String kk) {
            this.kk = kk;
        }

        public String getPopulation() {
            return population;
        }

        public void setPopulation(String population) {
            this.population = population;
        }

        public String getKbParticipant() {
            return kbParticipant;
        }

        public void setKbParticipant(String kbParticipant) {
            this.kbParticipant = kbParticipant;
        }

        public String getMaleKbParticipant() {
            return maleKbParticipant;
        }

        public void setMaleKbParticipant(String maleKbParticipant) {
            this.maleKbParticipant = maleKbParticipant;
        }

        public String getMKJP() {
            return MKJP;
        }

        public void setMKJP(String MKJP) {
            this.MKJP = MKJP;
        }

        public String getBKB() {
            return BKB;
        }

        public void setBKB(String BKB) {
            this.BKB = BKB;
        }

        public String getBKR() {
            return BKR;
        }

        public void setBKR(String BKR) {
            this.BKR = BKR;
        }

        public String getBKL() {
            return BKL;
        }

        public void setBKL(String BKL) {
            this.BKL = BKL;
        }

        public String getPIKRM() {
            return PIKRM;
        }

        public void setPIKRM(String PIKRM) {
            this.PIKRM = PIKRM;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public String getUpdatedBy() {
            return updatedBy;
        }

        public void setUpdatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public String getDeletedAt() {
            return deletedAt;
        }

        public void setDeletedAt(String deletedAt) {
            this.deletedAt = deletedAt;
        }
    }
}
