/*
 * Declares the Retrofit endpoints for reserved messages under santoterco/msgrv, which MsgRVRest
 * executes synchronously.
 */
package com.jaldafen.osantoterco.http.rest;

import com.jaldafen.osantoterco.http.entities.MensagemReservada;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface MsgRVAPI {

    // get
    @GET("santoterco/msgrv")
    Call<ArrayList<MensagemReservada>> getMsgRv();
    // post
    @POST("santoterco/msgrv")
    Call<MensagemReservada> postMsgRV(@Body MensagemReservada obj);
    // post
    @POST("santoterco/msgrvGcm")
    Call<String> postMsgRVGcm(@Body MensagemReservada obj);
    // get
    @GET("santoterco/msgrv")
    Call<ArrayList<MensagemReservada>> getMsgRV();

}
