package com.apps.just4laughs.models;

/**
 * An ambience sound: its name, the audio that the preview plays and the image of its tile.
 */
public class Ambiences {
    private int id;
    private String name;
    private String audioUrl;
    private String imageUrl;

    public Ambiences(int id, String name, String audioUrl, String imageUrl) {
        this.id = id;
        this.name = name;
        this.audioUrl = audioUrl;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
