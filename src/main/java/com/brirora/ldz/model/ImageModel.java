/*
 * Image record with an id, an original URL and a tailored URL, kept in private fields behind
 * getters and setters rather than the public fields the other models use.
 */
package com.brirora.ldz.model;

public class ImageModel {

    private String original_url;
    private int id;
    private String tailor_url;

    public String getOriginal_url() {
        return original_url;
    }

    public void setOriginal_url(String original_url) {
        this.original_url = original_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTailor_url() {
        return tailor_url;
    }

    public void setTailor_url(String tailor_url) {
        this.tailor_url = tailor_url;
    }
}
