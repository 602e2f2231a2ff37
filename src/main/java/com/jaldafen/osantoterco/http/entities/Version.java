package com.jaldafen.osantoterco.http.entities;

/**
 * The store's current version of the app, as the version server lists it.
 */
public class Version {

    private int value;

    public int getValue() {
        return value;
    }
}
