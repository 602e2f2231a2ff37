/*
 * Lists five Gloria positions, each carrying its number, one to five.
 */
package com.jaldafen.osantoterco.models;

public enum GloriaTipo {
    PRIMEIRO(1),
    SEGUNDO(2),
    TERCEIRO(3),
    QUARTO(4),
    QUINTO(5);

    int value;

    GloriaTipo(int value) {
        this.value = value;
    }

}
