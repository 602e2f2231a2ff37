/*
 * Wraps MsgPbAPI so each public-message request runs synchronously and returns its outcome as a
 * plain List<Object>. Every method follows the same pattern: execute the call, record the HTTP
 * code in this package's Response, then pack the result. The list is empty after a network
 * failure, holds only the Response on any non-success code, and holds the Response followed by the
 * body on success. Callers must therefore check the size before reading index 0 or 1.
 */
package com.jaldafen.osantoterco.http.rest.controllers;

import android.content.Context;

import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.rest.MsgPbAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MsgPbRest {

    private MsgPbAPI mMsgAPI;

    /**
     * The Retrofit instance is built once per MsgPbRest and shared by all its methods through
     * mMsgAPI.
     */
    public MsgPbRest(Context context) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utils.getOkHttpClient())
                .build();
        mMsgAPI = retrofit.create(MsgPbAPI.class);

    }

    /**
     * Returns [Response, MensagemPublica] when the code matches Constantes.STATUS_SUCCESS,
     * [Response] for any other code, and an empty list if execute throws IOException.
     */
    public List<Object> postMsgPb(MensagemPublica msg) {

        Call<MensagemPublica> callMsgPb = mMsgAPI.postMsgPb(msg);
        // Response here is this package's class, not retrofit2.Response, which is why the Retrofit
        // type is written with its full name below.
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            // execute blocks the calling thread until the server replies or the connection fails,
            // and on Android it throws if run on the main thread.
            retrofit2.Response<MensagemPublica> response = callMsgPb.execute();
            r.setStatusCode(response.code());

            // Exact equality with one constant: any other code, whatever its class, takes the else
            // branch and gets no body.
            if(response.code() == Constantes.STATUS_SUCCESS) {
                // body() can be null even on success, so the second element may be null.
                MensagemPublica message = response.body();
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

    /**
     * Same result shape as postMsgPb; the updated MensagemPublica from the server is the second
     * element.
     */
    public List<Object> putIncreaseRezeiPorVc(int id) {

        Call<MensagemPublica> callMsgPb = mMsgAPI.putIncreaseRezeiPorVc(id);
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            retrofit2.Response<MensagemPublica> response = callMsgPb.execute();
            r.setStatusCode(response.code());

            if(response.code() == Constantes.STATUS_SUCCESS) {
                MensagemPublica message = response.body();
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

    /**
     * The second element here is the raw String body, not a message object.
     */
    public List<Object> postSendMsgPbGcm(MensagemPublica msg) {

        Call<String> callMsgPb = mMsgAPI.postSendMsgPbGcm(msg);
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            retrofit2.Response<String> response = callMsgPb.execute();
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

    /**
     * On success the second element is the whole ArrayList, which the caller must cast back from
     * Object.
     */
    public List<Object> getMsgPb() {
        Call<ArrayList<MensagemPublica>> msgCall = mMsgAPI.getMsgPb();
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            retrofit2.Response<ArrayList<MensagemPublica>> response = msgCall.execute();
            r.setStatusCode(response.code());

            if(response.code() == Constantes.STATUS_SUCCESS) {
                ArrayList<MensagemPublica> listMsg = response.body();
                o.add(r);
                o.add(listMsg);
            } else {
                o.add(r);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return o;
    }

    /**
     * Same shape as getMsgPb, restricted by userId in the path.
     */
    public List<Object> getMsgPbByUserId(int userId) {
        Call<ArrayList<MensagemPublica>> msgByUserId = mMsgAPI.getMsgPbByUserId(userId);
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            retrofit2.Response<ArrayList<MensagemPublica>> response = msgByUserId.execute();
            r.setStatusCode(response.code());

            if(response.code() == Constantes.STATUS_SUCCESS) {
                ArrayList<MensagemPublica> listMsg = response.body();
                o.add(r);
                o.add(listMsg);
            } else {
                o.add(r);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return o;
    }

    public List<Object> deleteMsgPb(int id) {
        // The reply is a String, so a successful delete yields [Response, String].
        Call<String> msgCall = mMsgAPI.deleteMsgPb(id);
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            retrofit2.Response<String> response = msgCall.execute();
            r.setStatusCode(response.code());

            if(response.code() == Constantes.STATUS_SUCCESS) {
                String message = response.body();
                o.add(r);
                o.add(message);
            } else {
                o.add(r);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return o;
    }

}
