/*
 * Abstract base for each prayer, holding the asset descriptor its subclass opens; the getter
 * returns null until a descriptor is set.
 */
package com.jaldafen.osantoterco.models;

import android.content.res.AssetFileDescriptor;

public abstract class Oracao {

    private AssetFileDescriptor mAssetFileDescriptor;

    public void setAssetFileDescriptor(final AssetFileDescriptor afd) {
        mAssetFileDescriptor = afd;
    }

    public AssetFileDescriptor getAssetFileDescriptor() {
        return mAssetFileDescriptor;
    }

}
