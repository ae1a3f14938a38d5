/*
 * Plain holder for one announcement entry: an int image value plus the announcement's name and
 * description text.
 */
package com.cyladex.bkkbn.model;

public class ModelDummyPengumuman {
    private int dummyImg;
    private String namaPengumuman;
    private String deskripsiPengumuman;

    /**
     * Sets all three fields without checks; any of the two strings may be null and will be
     * returned as null by its getter.
     */
    public ModelDummyPengumuman(int dummyImg, String namaPengumuman, String deskripsiPengumuman) {
        this.dummyImg = dummyImg;
        this.namaPengumuman = namaPengumuman;
        this.deskripsiPengumuman = deskripsiPengumuman;
    }

    public int getDummyImg() {
        return dummyImg;
    }

    public void setDummyImg(int dummyImg) {
        this.dummyImg = dummyImg;
    }

    public String getNamaPengumuman() {
        return namaPengumuman;
    }

    public void setNamaPengumuman(String namaPengumuman) {
        this.namaPengumuman = namaPengumuman;
    }

    public String getDeskripsiPengumuman() {
        return deskripsiPengumuman;
    }

    public void setDeskripsiPengumuman(String deskripsiPengumuman) {
        this.deskripsiPengumuman = deskripsiPengumuman;
    }
}
