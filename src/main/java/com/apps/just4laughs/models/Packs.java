package com.apps.just4laughs.models;

import java.util.List;

/**
 * A recharge pack as the API server lists it. packType "pack" is paid through paymentOptions;
 * other types are bought from the store by productId.
 */
public class Packs {
    private String id;
    private String name;
    private String badge;
    private String description;
    private String packType;
    private String productId;
    private Label price_label;
    private Label info_label;
    private List<String> paymentOptions;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBadge() {
        return badge;
    }

    public String getDescription() {
        return description;
    }

    public String getPackType() {
        return packType;
    }

    public String getProductId() {
        return productId;
    }

    public Label getPrice_label() {
        return price_label;
    }

    public Label getInfo_label() {
        return info_label;
    }

    public List<String> getPaymentOptions() {
        return paymentOptions;
    }

    /**
     * A label in the languages the server sends; the app shows English.
     */
    public static class Label {
        private String en;

        public String getEn() {
            return en;
        }
    }
}
