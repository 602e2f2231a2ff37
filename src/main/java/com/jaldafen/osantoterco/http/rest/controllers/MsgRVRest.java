/*
 * Wraps MsgRVAPI so reserved-message requests run synchronously and report through a List<Object>.
 * Both methods execute the call, store the HTTP code in this package's Response, and return an
 * empty list after an IOException, [Response] on any code other than Constantes.STATUS_SUCCESS, or
 * [Response, body] on that code.
 */
package com.jaldafen.osantoterco.http.rest.controllers;

import android.content.Context;

import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;
import com.jaldafen.osantoterco.http.rest.MsgRVAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MsgRVRest {

    private MsgRVAPI mMsgAPI;

    /**
     * Builds its own Retrofit instance with the shared base URL and OkHttp client from Utils.
     */
    public MsgRVRest(Context context) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utils.getOkHttpClient())
                .build();
        mMsgAPI = retrofit.create(MsgRVAPI.class);

    }

    /**
     * Yields [Response, MensagemReservada] on success; the body element may still be null if the
     * server sent none.
     */
    public List<Object> postMsgRV(MensagemReservada msg) {

        Call<MensagemReservada> callMsgRv = mMsgAPI.postMsgRV(msg);
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            // Blocks until a reply arrives, so this must run off the Android main thread.
            retrofit2.Response<MensagemReservada> response = callMsgRv.execute();
            r.setStatusCode(response.code());

            // Any code other than the success constant adds only the Response, leaving the caller
            // without a body.
            if(response.code() == Constantes.STATUS_SUCCESS) {
                MensagemReservada message = response.body();
                o.add(r);
                o.add(message);
            } else {
                o.add(r);
            }

        } catch (IOException e) {
            // The list stays empty here, so a size of 0 is how callers detect a network failure.
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Returns [Response, String] on success, since this endpoint answers with a plain string.
     */
    public List<Object> postMsgRVGcm(MensagemReservada msg) {

        Call<String> callMsgRv = mMsgAPI.postMsgRVGcm(msg);
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            retrofit2.Response<String> response = callMsgRv.execute();
            r.setStatusCode(response.code());

            if(response.code() == Constantes.STATUS_SUCCESS) {
                String message = response.body();
                o.add(r);
                o.add(message);
            } else {
                o.add(r);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return o;
    }

}
