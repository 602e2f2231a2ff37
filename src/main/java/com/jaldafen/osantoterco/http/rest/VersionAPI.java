/*
 * Declares version lookups against a single rest.php script, where the action query parameter
 * selects the operation.
 */
package com.jaldafen.osantoterco.http.rest;

import com.jaldafen.osantoterco.http.entities.Version;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VersionAPI {

    @GET("rest.php")
    Call<List<Version>> getVersions(@Query("action") String action);

    /**
     * Sends both action and id as query parameters, so this produces a URL like
     * rest.php?action=...&id=... on the same script.
     */
    @GET("rest.php")
    Call<List<Version>> getVersionById(@Query("action") String action, @Query("id") String id);

}
