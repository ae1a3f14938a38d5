/*
 * Plain holder for one village entry: an int image value and three text values for name, location
 * and person, all set in the constructor.
 */
package com.cyladex.bkkbn.model;

public class ModelDummyKampungkb {
    /**
     * Kept as an int, so this field holds a numeric reference rather than image data itself.
     */
    private int dummyImg;
    private String namaKampungkb;
    private String lokasiKampungkb;
    private String personKampungkb;

    /**
     * Takes the values in field order: image, name, location, person. Swapping two String
     * arguments still compiles but mixes up the text.
     */
    public ModelDummyKampungkb(int dummyImg, String namaKampungkb, String lokasiKampungkb, String personKampungkb) {
        this.dummyImg = dummyImg;
        this.namaKampungkb = namaKampungkb;
        this.lokasiKampungkb = lokasiKampungkb;
        this.personKampungkb = personKampungkb;
    }

    public int getDummyImg() {
        return dummyImg;
    }

    public void setDummyImg(int dummyImg) {
        this.dummyImg = dummyImg;
    }

    public String getNamaKampungkb() {
        return namaKampungkb;
    }

    public void setNamaKampungkb(String namaKampungkb) {
        this.namaKampungkb = namaKampungkb;
    }

    public String getLokasiKampungkb() {
        return lokasiKampungkb;
    }

    public void setLokasiKampungkb(String lokasiKampungkb) {
        this.lokasiKampungkb = lokasiKampungkb;
    }

    public String getPersonKampungkb() {
        return personKampungkb;
    }

    public void setPersonKampungkb(String personKampungkb) {
        this.personKampungkb = personKampungkb;
    }
}
