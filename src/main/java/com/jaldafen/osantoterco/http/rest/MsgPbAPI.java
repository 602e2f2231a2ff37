/*
 * Declares the Retrofit endpoints for public messages, all under santoterco/msgpb relative to the
 * Retrofit instance's base URL. MsgPbRest builds the implementation and runs each call
 * synchronously; replies convert to MensagemPublica, except sendGcm and delete, which return a
 * String.
 */
package com.jaldafen.osantoterco.http.rest;

import com.jaldafen.osantoterco.http.entities.MensagemPublica;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface MsgPbAPI {

    // get
    @GET("santoterco/msgpb")
    Call<ArrayList<MensagemPublica>> getMsgPb();
    // get by user
    @GET("santoterco/msgpb/user/{userId}")
    Call<ArrayList<MensagemPublica>> getMsgPbByUserId(@Path("userId") int userId);
    // post
    @POST("santoterco/msgpb")
    Call<MensagemPublica> postMsgPb(@Body MensagemPublica obj);
    // put = increase vc reseive
    @PUT("santoterco/msgpb/{id}")
    Call<MensagemPublica> putIncreaseRezeiPorVc(@Path("id") int id);
    // send msg gcm
    @POST("santoterco/msgpb/sendGcm")
    Call<String> postSendMsgPbGcm(@Body MensagemPublica obj);
    // delete
    @DELETE("santoterco/msgpb/delete/{id}")
    Call<String> deleteMsgPb(@Path("id") int id);

}
