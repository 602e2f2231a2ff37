/*
 * Lists four mystery groups, each carrying its lowercase name as a string value.
 */
package com.jaldafen.osantoterco.models;

public enum MisterioTipo {
    GLORIOSOS("gloriosos"),
    GOZOSOS("gozosos"),
    LUMINOSOS("luminosos"),
    DOLOROSOS("dolorosos");

    String value;

    MisterioTipo(String value) {
        this.value = value;
    }

}
