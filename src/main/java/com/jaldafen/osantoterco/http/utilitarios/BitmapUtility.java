package com.jaldafen.osantoterco.http.utilitarios;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture into the PNG bytes that the server stores.
 */
public class BitmapUtility {

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        return saida.toByteArray();
    }
}
