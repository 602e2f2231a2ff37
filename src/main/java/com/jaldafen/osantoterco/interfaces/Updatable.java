/*
 * Single-method callback contract for objects that can refresh their display.
 */
package com.jaldafen.osantoterco.interfaces;

public interface Updatable {
    public void updateView();
}
