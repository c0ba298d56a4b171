package com.apps.just4laughs.models;

/**
 * The refer_app_messages of the sign-in reply: the text that sharing the app sends.
 */
public class ReferAppMessages {
    private String share_text;

    public String getShare_text() {
        return share_text;
    }
}
