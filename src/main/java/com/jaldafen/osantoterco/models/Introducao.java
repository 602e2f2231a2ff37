/*
 * Builds a prayer from the commons/introducao.mp3 asset; if opening it fails, the stack trace is
 * printed and the descriptor stays null.
 */
package com.jaldafen.osantoterco.models;

import android.content.Context;

import java.io.IOException;

public class Introducao extends Oracao {

    public Introducao(final Context ctx) {
        super();

        try {
            setAssetFileDescriptor(ctx.getAssets().openFd("commons/introducao.mp3"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
