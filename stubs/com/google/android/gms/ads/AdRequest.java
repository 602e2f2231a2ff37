/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder: it only holds the test devices that
 * the request names.
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulador";

    final Set<String> mDispositivosDeTeste;

    private AdRequest(Set<String> dispositivosDeTeste) {
        mDispositivosDeTeste = dispositivosDeTeste;
    }

    public static class Builder {
        private final Set<String> mDispositivos = new HashSet<>();

        public Builder addTestDevice(String dispositivo) {
            mDispositivos.add(dispositivo);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mDispositivos);
        }
    }
}
