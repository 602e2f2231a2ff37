/*
 * Stand-in for Google Mobile Ads' AdSize: the banner's size in dp.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int mLargura;
    final int mAltura;

    private AdSize(int largura, int altura) {
        mLargura = largura;
        mAltura = altura;
    }
}
