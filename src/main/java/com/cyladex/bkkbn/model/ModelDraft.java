/*
 * Holds one saved activity draft: the text of seven entry fields, the token of the user who made
 * it, and the documents attached to it. Instances are grouped in ModelDraftUser, whose filter
 * keeps only the drafts whose userToken matches the stored login token. Gson maps each field by
 * the key named in its annotation, and the class can also go through Java serialization.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelDraft implements Serializable {
    /**
     * Every String field starts as "" rather than null, so a new draft, or one parsed through the
     * implicit no-arg constructor from JSON that lacks a key, returns empty text from its getter.
     */
    @SerializedName("mEtUraianKegiatan")
    private String mEtUraianKegiatan = "";

    @SerializedName("mEtSasaran")
    private String mEtSasaran = "";

    @SerializedName("mEtTempatKegiatan")
    private String mEtTempatKegiatan = "";

    @SerializedName("mEtNamaKegiatan")
    private String mEtNamaKegiatan = "";

    @SerializedName("mEtInputTanggal")
    private String mEtInputTanggal = "";

    @SerializedName("mEtWaktuMulai")
    private String mEtWaktuMulai = "";

    @SerializedName("mEtWaktuSelesai")
    private String mEtWaktuSelesai = "";

    /**
     * ModelDraftUser.filterByUserToken calls equals on this value, so it must stay non-null; the
     * "" default keeps unset drafts from throwing there, and they simply never match a stored
     * token.
     */
    @SerializedName("userToken")
    private String  userToken = "";

    /**
     * Java serialization of a draft also writes this list, so every ModelDocument placed in it
     * must itself be serializable or writing the draft fails.
     */
    @SerializedName("listDocument")
    private List<ModelDocument> listDocument = new ArrayList<>();

    public String getmEtUraianKegiatan() {
        return mEtUraianKegiatan;
    }

    public void setmEtUraianKegiatan(String mEtUraianKegiatan) {
        this.mEtUraianKegiatan = mEtUraianKegiatan;
    }

    public String getmEtSasaran() {
        return mEtSasaran;
    }

    public void setmEtSasaran(String mEtSasaran) {
        this.mEtSasaran = mEtSasaran;
    }

    public String getmEtTempatKegiatan() {
        return mEtTempatKegiatan;
    }

    public void setmEtTempatKegiatan(String mEtTempatKegiatan) {
        this.mEtTempatKegiatan = mEtTempatKegiatan;
    }

    public String getmEtNamaKegiatan() {
        return mEtNamaKegiatan;
    }

    public void setmEtNamaKegiatan(String mEtNamaKegiatan) {
        this.mEtNamaKegiatan = mEtNamaKegiatan;
    }

    public String getmEtInputTanggal() {
        return mEtInputTanggal;
    }

    public void setmEtInputTanggal(String mEtInputTanggal) {
        this.mEtInputTanggal = mEtInputTanggal;
    }

    public String getmEtWaktuMulai() {
        return mEtWaktuMulai;
    }

    public void setmEtWaktuMulai(String mEtWaktuMulai) {
        this.mEtWaktuMulai = mEtWaktuMulai;
    }

    public String getmEtWaktuSelesai() {
        return mEtWaktuSelesai;
    }

    public void setmEtWaktuSelesai(String mEtWaktuSelesai) {
        this.mEtWaktuSelesai = mEtWaktuSelesai;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * Returns the live list rather than a copy, so callers can add or remove attachments on it
     * directly.
     */
    public List<ModelDocument> getListDocument() {
        return listDocument;
    }

    /**
     * Replaces the list reference itself; passing null would make later calls that walk
     * getListDocument fail.
     */
    public void setListDocument(List<ModelDocument> listDocument) {
        this.listDocument = listDocument;
    }
}
