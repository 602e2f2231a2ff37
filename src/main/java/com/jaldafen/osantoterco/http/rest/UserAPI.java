/*
 * Declares the Retrofit endpoints for users and their block lists. Single objects and lists are
 * converted from JSON, except where a form-encoded request is sent. Path ids are plain ints
 * substituted into the URL.
 */
package com.jaldafen.osantoterco.http.rest;

import com.jaldafen.osantoterco.http.entities.User;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserAPI {

    @GET("santoterco/users")
    Call<List<User>> getUsers();
    @GET("santoterco/users/{id}")
    Call<User> getUserById(@Path("id") int id);
    @POST("santoterco/users")
    Call<User> postUser(@Body User obj);
    @PUT("santoterco/users/{id}")
    Call<User> putUser(@Path("id") int id, @Body User obj);
    @FormUrlEncoded
    @POST("santoterco/users/sendemail")
    Call<User> postEmail(@Field("email") String email);
    @FormUrlEncoded
    @POST("santoterco/users/login")
    Call<User> login(@Field("email") String email, @Field("senha") String senha, @Field("idFacebook") String idFacebook);
    // post blocked user
    @FormUrlEncoded
    @POST("santoterco/blockedusers")
    Call<User> postBlockedUsers(@Field("usuarioId") int usuarioId, @Field("usuBloqueadoId") int usuBloqueadoId);
    // get blocked users
    @GET("santoterco/blockedusers/{id}")
    Call<ArrayList<User>> getBlockedUsers(@Path("id") int id);
    // delete blocked user
    @DELETE("santoterco/blockedusers/{id}/{idBlocked}")
    Call<User> deleteBlockedUser(@Path("id") int id, @Path("idBlocked") int idBlocked);

}
