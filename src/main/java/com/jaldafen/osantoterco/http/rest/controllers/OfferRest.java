/*
 * Fetches the current Offer synchronously through OfferAPI and returns it packed with its status.
 * The list is empty after an IOException, [Response] on a non-success code, or [Response, Offer]
 * on success.
 */
package com.jaldafen.osantoterco.http.rest.controllers;

import android.content.Context;

import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.Offer;
import com.jaldafen.osantoterco.http.rest.OfferAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OfferRest {

    private OfferAPI mOfferAPI;

    /**
     * The Retrofit instance built here is used only for mOfferAPI.
     */
    public OfferRest(Context context) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(Utils.getOkHttpClient())
                .build();
        mOfferAPI = retrofit.create(OfferAPI.class);

    }

    /**
     * A caller checks size() first: 2 means the Offer is at index 1, 1 means the server answered
     * with another code, 0 means the request never completed.
     */
    public List<Object> getOffer() {
        Call<Offer> offerCall = mOfferAPI.getOffer();
        Response r = new Response();
        List<Object> o = new ArrayList<>();

        try {
            // Synchronous call, so this blocks the current thread until the server answers.
            retrofit2.Response<Offer> response = offerCall.execute();
            r.setStatusCode(response.code());

            if(response.code() == Constantes.STATUS_SUCCESS) {
                // Can be null on a success code with no body, so index 1 may hold null.
                Offer offer = response.body();
                o.add(r);
                o.add(offer);
            } else {
                o.add(r);
            }
        } catch (IOException ex) {
            // Nothing is added before the exception escapes execute, so the returned list is
            // empty.
            ex.printStackTrace();
        }

        return o;
    }

}
