/*
 * A numeric id and a name, with getters and no setters.
 */
package com.apps.just4laughs.models;

public class Voices {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
