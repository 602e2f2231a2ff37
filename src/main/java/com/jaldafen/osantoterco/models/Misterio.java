/*
 * Pairs a mystery type with a list of AveMaria prayers; the constructor leaves both null.
 */
package com.jaldafen.osantoterco.models;

import java.util.ArrayList;

public class Misterio {

    private MisterioTipo mMisterioTipo;

    private ArrayList<AveMaria> mAvemarias;

    public Misterio() {

    }

}
