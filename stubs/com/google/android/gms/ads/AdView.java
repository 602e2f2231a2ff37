/*
 * Stand-in for Google Mobile Ads' AdView. Ads are a service that is not rebuilt here: the view
 * keeps the banner's room in the layout and stays blank.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize mAdSize;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        setMinimumHeight((int) (mAdSize.mAltura * getResources().getDisplayMetrics().density));
    }
}
