/*
 * Builds a prayer from the commons/salve_bencao.mp3 asset; if opening it fails, the stack trace is
 * printed and the descriptor stays null.
 */
package com.jaldafen.osantoterco.models;

import android.content.Context;

import java.io.IOException;

public class SalveRainha extends Oracao {

    public SalveRainha(final Context ctx) {
        super();

        try {
            setAssetFileDescriptor(ctx.getAssets().openFd("commons/salve_bencao.mp3"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
