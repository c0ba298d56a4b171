package com.apps.just4laughs.models;

/**
 * A message pushed for the user, with the action it asks for.
 */
public class Message {
    private String userMessage;
    private String userAction;

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }
}
