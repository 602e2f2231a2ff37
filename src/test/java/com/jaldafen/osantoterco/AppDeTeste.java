package com.jaldafen.osantoterco;

import android.app.Application;

import com.jaldafen.osantoterco.http.dao.Banco;

import java.lang.reflect.Field;

/**
 * The application of every test (robolectric.properties). Banco keeps its database helper in a
 * static field, which outlives a test in Robolectric's sandbox; each test's application drops it,
 * so that each test opens the database of its own app data, as a new process on a phone would.
 */
public class AppDeTeste extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field helper = Banco.class.getDeclaredField("instance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
