/*
 * An emoticon's id with the addresses of its image and its sound, all fixed at construction;
 * nothing is checked, so either address may be null or empty.
 */
package com.apps.just4laughs.models;

public class Emoticon {
    private int id;
    private String image_url;
    private String sound_url;

    public Emoticon(int id, String image_url, String sound_url) {
        this.id = id;
        this.image_url = image_url;
        this.sound_url = sound_url;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getSound_url() {
        return sound_url;
    }
}
