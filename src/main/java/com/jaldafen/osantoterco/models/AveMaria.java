/*
 * Builds a prayer from the commons/ave_maria.mp3 asset; if opening it fails, the stack trace is
 * printed and the descriptor stays null.
 */
package com.jaldafen.osantoterco.models;

import android.content.Context;

import java.io.IOException;

public class AveMaria extends Oracao {

    public AveMaria(final Context ctx) {
        super();

        try {
            setAssetFileDescriptor(ctx.getAssets().openFd("commons/ave_maria.mp3"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
