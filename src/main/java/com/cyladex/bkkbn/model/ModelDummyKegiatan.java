/*
 * Plain holder for one activity entry: start time (jamMule), end time (jamSlse), name and
 * location, all stored as strings.
 */
package com.cyladex.bkkbn.model;

public class ModelDummyKegiatan {
    /**
     * The times are kept as text, so nothing here parses them or checks that jamSlse falls after
     * jamMule.
     */
    private String jamMule;
    private String jamSlse;
    private String namaKegiatan;
    private String lokasiKegiatan;

    /**
     * The argument order is jamMule, jamSlse, name, location; all are Strings, so a swapped pair
     * compiles without warning.
     */
    public ModelDummyKegiatan(String jamMule, String jamSlse, String namaKegiatan, String lokasiKegiatan) {
        this.jamMule = jamMule;
        this.jamSlse = jamSlse;
        this.namaKegiatan = namaKegiatan;
        this.lokasiKegiatan = lokasiKegiatan;
    }

    public String getJamMule() {
        return jamMule;
    }

    public void setJamMule(String jamMule) {
        this.jamMule = jamMule;
    }

    public String getJamSlse() {
        return jamSlse;
    }

    public void setJamSlse(String jamSlse) {
        this.jamSlse = jamSlse;
    }

    public String getNamaKegiatan() {
        return namaKegiatan;
    }

    public void setNamaKegiatan(String namaKegiatan) {
        this.namaKegiatan = namaKegiatan;
    }

    public String getLokasiKegiatan() {
        return lokasiKegiatan;
    }

    public void setLokasiKegiatan(String lokasiKegiatan) {
        this.lokasiKegiatan = lokasiKegiatan;
    }
}
