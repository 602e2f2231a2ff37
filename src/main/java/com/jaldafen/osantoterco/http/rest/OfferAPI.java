/*
 * Retrofit endpoint that fetches a single Offer, executed by OfferRest.
 */
package com.jaldafen.osantoterco.http.rest;

import com.jaldafen.osantoterco.http.entities.Offer;

import retrofit2.Call;
import retrofit2.http.GET;

public interface OfferAPI {

    @GET("santoterco/offer")
    Call<Offer> getOffer();

}
