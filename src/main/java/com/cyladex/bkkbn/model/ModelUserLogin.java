/*
 * Gson reads the signed-in user into this class, which has only getters. Unlike most models here,
 * it is not Serializable, so ObjectOutputStream cannot write it and it cannot go into an Intent
 * extra as it is.
 */
package com.cyladex.bkkbn.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, parsed from the "data" object of user/login.
 */
public class ModelUserLogin {

    /**
     * The id is text here, while ModelLocation and ModelTask hold int ids.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("email")
    private String email;
    @SerializedName("username")
    private String username;
    @SerializedName("name")
    private String name;
    @SerializedName("token")
    private String token;
    @SerializedName("nip")
    private String nip;
    @SerializedName("job")
    private String job;
    @SerializedName("phone")
    private String phone;
    /**
     * Public URL of the profile photo.
     */
    @SerializedName("image")
    private String image;
    /**
     * Null when the reply has no "area" key, so getArea callers must check before reading the
     * province or name.
     */
    @SerializedName("area")
    private Area area;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getNip() {
        return nip;
    }

    public String getJob() {
        return job;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public Area getArea() {
        return area;
    }

    /**
     * The user's area: the province id and the kabupaten name.
     */
    public static class Area {
        @SerializedName("province_id")
        private String provinceId;

        @SerializedName("name")
        private String name;

        /**
         * The getter is spelled "Provine", and callers must use it as written.
         */
        public String getProvineId() {
            return provinceId;
        }

        public String getName() {
            return name;
        }
    }
}
