package com.jaldafen.osantoterco.http.dao;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in the app's private files, one file per name. A name never saved
 * throws FileNotFoundException on load, which callers treat as absent.
 */
public class Persistencia {

    private static final Persistencia INSTANCE = new Persistencia();

    private Persistencia() {
    }

    public static Persistencia getInstance() {
        return INSTANCE;
    }

    public void salva(Context context, Object obj, String nomeArquivo) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(nomeArquivo, Context.MODE_PRIVATE))) {
            out.writeObject(obj);
        }
    }

    public Object load(Context context, String nomeArquivo) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(nomeArquivo))) {
            return in.readObject();
        }
    }
}
