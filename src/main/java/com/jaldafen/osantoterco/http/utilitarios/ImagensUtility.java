package com.jaldafen.osantoterco.http.utilitarios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import com.jaldafen.osantoterco.http.entities.Constantes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The profile picture: picked from the gallery, cut to a square, framed, and kept on the memory
 * card under the user's email, or Facebook id when there is one.
 */
public class ImagensUtility {

    /**
     * Side of the profile picture, in dp.
     */
    private static final int LADO_PERFIL = 96;

    public Intent getPickImageIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Keeps the centre square of the picture and scales it to the profile's size.
     */
    public Bitmap redimensionaImagemPerfil(Activity activity, Bitmap bitmap) {
        int lado = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap quadrado = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - lado) / 2,
                (bitmap.getHeight() - lado) / 2, lado, lado);
        int ladoPerfil = (int) (LADO_PERFIL * activity.getResources().getDisplayMetrics().density);
        return Bitmap.createScaledBitmap(quadrado, ladoPerfil, ladoPerfil, true);
    }

    public Bitmap adicionaBordaBranca(Bitmap bmp, int borderSize) {
        Bitmap comBorda = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2,
                bmp.getHeight() + borderSize * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(comBorda);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return comBorda;
    }

    public void saveImage(Bitmap finalBitmap, String email, String idFacebook) {
        File arquivo = getArquivo(email, idFacebook);
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no picture was saved for this user.
     */
    public Bitmap loadFromSdCard(String email, String idFacebook) {
        return BitmapFactory.decodeFile(getArquivo(email, idFacebook).getPath());
    }

    private File getArquivo(String email, String idFacebook) {
        String nome = (idFacebook == null || idFacebook.isEmpty()) ? email : idFacebook;
        return new File(Environment.getExternalStorageDirectory() + Constantes.DIRETORIO_IMAGES, nome + ".png");
    }
}
