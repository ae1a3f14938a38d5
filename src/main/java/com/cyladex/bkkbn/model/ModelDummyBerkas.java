/*
 * Plain holder for one file entry: an image kept as an int, plus the file's name, size and date as
 * ready-made text.
 */
package com.cyladex.bkkbn.model;

public class ModelDummyBerkas {
    private int dummyImg;
    private String namaBerkas;
    /**
     * Size and date are plain strings, so they are shown as given and never parsed or compared as
     * numbers or dates.
     */
    private String sizeBerkas;
    private String tanggalBerkas;

    /**
     * All four values are set only through this constructor or the setters, and none is checked.
     */
    public ModelDummyBerkas(int dummyImg, String namaBerkas, String sizeBerkas, String tanggalBerkas) {
        this.dummyImg = dummyImg;
        this.namaBerkas = namaBerkas;
        this.sizeBerkas = sizeBerkas;
        this.tanggalBerkas = tanggalBerkas;
    }

    public int getDummyImg() {
        return dummyImg;
    }

    public void setDummyImg(int dummyImg) {
        this.dummyImg = dummyImg;
    }

    public String getNamaBerkas() {
        return namaBerkas;
    }

    public void setNamaBerkas(String namaBerkas) {
        this.namaBerkas = namaBerkas;
    }

    public String getSizeBerkas() {
        return sizeBerkas;
    }

    public void setSizeBerkas(String sizeBerkas) {
        this.sizeBerkas = sizeBerkas;
    }

    public String getTanggalBerkas() {
        return tanggalBerkas;
    }

    public void setTanggalBerkas(String tanggalBerkas) {
        this.tanggalBerkas = tanggalBerkas;
    }
}
