package com.jaldafen.osantoterco;

import java.util.Properties;

import org.junit.rules.ExternalResource;

import servidor.ServidorStub;

/**
 * A stand-in server of the test's own, on a free port, reached through the JVM's HTTP proxy as
 * the app's fixed addresses need; it stops when the test ends.
 */
public class ServidorDeTeste extends ExternalResource {

    private ServidorStub mServidor;

    /**
     * Starts it with the given settings: name, value, ...
     */
    public ServidorStub inicia(String... config) throws Exception {
        Properties propriedades = new Properties();
        for (int i = 0; i < config.length; i += 2) {
            propriedades.setProperty(config[i], config[i + 1]);
        }
        mServidor = new ServidorStub(propriedades);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServidor.inicia()));
        return mServidor;
    }

    @Override
    protected void after() {
        if (mServidor != null) {
            mServidor.para();
        }
    }
}
