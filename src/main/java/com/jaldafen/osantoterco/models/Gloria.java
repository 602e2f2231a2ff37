/*
 * Opens one numbered audio clip, with the folder taken from the mystery type and the file number
 * from the Gloria position, and stores it as the prayer's descriptor. If opening fails, the stack
 * trace is printed and nothing is set.
 */
package com.jaldafen.osantoterco.models;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public class Gloria extends Oracao {

    public Gloria(final Context ctx, final GloriaTipo tipo,  final MisterioTipo misterioTipo) {
        super();

        try {
            AssetFileDescriptor afd = null;

            switch (tipo) {
                case PRIMEIRO:
                    // String concatenation uses the enum's name, so GLORIOSOS gives
                    // GLORIOSOS/01.mp3.
                    afd = ctx.getAssets().openFd(misterioTipo + "/01.mp3");
                    break;
                case SEGUNDO:
                    afd = ctx.getAssets().openFd(misterioTipo + "/02.mp3");
                    break;
                case TERCEIRO:
                    afd = ctx.getAssets().openFd(misterioTipo + "/03.mp3");
                    break;
                case QUARTO:
                    afd = ctx.getAssets().openFd(misterioTipo + "/04.mp3");
                    break;
                case QUINTO:
                    afd = ctx.getAssets().openFd(misterioTipo + "/05.mp3");
                    break;
            }

            setAssetFileDescriptor(afd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
