package com.apps.just4laughs.models;

/**
 * How a recharge pack row looks: its text colour, background image and offer badge image.
 */
public class PackDesignModel {
    private int colorCode;
    private int backImg;
    private int offerImg;

    public PackDesignModel(int colorCode, int backImg, int offerImg) {
        this.colorCode = colorCode;
        this.backImg = backImg;
        this.offerImg = offerImg;
    }

    public int getColorCode() {
        return colorCode;
    }

    public int getBackImg() {
        return backImg;
    }

    public int getOfferImg() {
        return offerImg;
    }
}
