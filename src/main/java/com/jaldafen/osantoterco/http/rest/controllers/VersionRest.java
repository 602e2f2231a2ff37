/*
 * Queries app version data from a separate server through VersionAPI, synchronously. Each method
 * picks the operation by passing a fixed action string, then returns an empty list after an
 * IOException, [Response] on a non-success code, or [Response, List<Version>] on success.
 */
package com.jaldafen.osantoterco.http.rest.controllers;

import android.content.Context;

import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.Version;
import com.jaldafen.osantoterco.http.rest.VersionAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VersionRest {

    private VersionAPI mVersionAPI;

    public VersionRest(Context context) {

        // Uses its own fixed base URL, not Utils.getBaseUrl(), so version lookups go to a
        // different host than the other controllers while still sharing the OkHttp client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://versions.app.example")
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utils.getOkHttpClient())
                .build();
        mVersionAPI = retrofit.create(VersionAPI.class);

    }

    public List<Object> getVersions() {
        // The literal getVersions is sent as the action query value and selects the operation on
        // rest.php.
        Call<List<Version>> versionCall = mVersionAPI.getVersions("getVersions");
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            // Blocks the calling thread until the reply arrives or an IOException is thrown.
            retrofit2.Response<List<Version>> response = versionCall.execute();
            r.setStatusCode(response.code());

            if(response.code() == Constantes.STATUS_SUCCESS) {
                // The body may be null even on success, so the caller should null-check index 1.
                List<Version> versions = response.body();
                o.add(r);
                o.add(versions);
            } else {
                o.add(r);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return o;
    }

    public List<Object> getVersionById(String id) {
        // Sends action=getVersionById plus the given id; a null id is omitted from the query by
        // Retrofit.
        Call<List<Version>> versionCall = mVersionAPI.getVersionById("getVersionById", id);
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            retrofit2.Response<List<Version>> response = versionCall.execute();
            r.setStatusCode(response.code());

            // Even a lookup by id returns a List, so one match arrives as a one-element list at
            // index 1.
            if(response.code() == Constantes.STATUS_SUCCESS) {
                List<Version> versions = response.body();
                o.add(r);
                o.add(versions);
            } else {
                o.add(r);
            }
        } catch (IOException ex) {
            // No element is added on this path, so callers see an empty list.
            ex.printStackTrace();
        }

        return o;
    }

}
