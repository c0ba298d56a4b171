package com.apps.just4laughs.models;

/**
 * The app_configurations of the sign-in reply. The app reads none of them yet, so no field is
 * mapped and the stored copy is an empty object.
 */
public class Appconfigurations {
}
