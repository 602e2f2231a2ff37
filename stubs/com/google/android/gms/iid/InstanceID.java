/*
 * Stand-in for Google Play services' InstanceID. The real one asks Google's servers for the
 * device's push token; this one makes a random token on the first request for a sender and keeps
 * it in the app's preferences, so the same installation always answers with the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences mPreferencias;

    private InstanceID(Context context) {
        mPreferencias = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        String chave = authorizedEntity + "|" + scope;
        String token = mPreferencias.getString(chave, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPreferencias.edit().putString(chave, token).apply();
        }
        return token;
    }
}
