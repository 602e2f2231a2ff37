/*
 * Runs on the IntentService's worker thread. It gets a token from InstanceID for the sender id in
 * the resources, loads the stored user through Fachada, sets the token on it and sends it to the
 * server with a blocking Retrofit PUT. It then saves whether the server answered with a body under
 * SENT_TOKEN_TO_SERVER and sends the local completion broadcast, which also happens after a caught
 * load or network failure.
 */
package com.jaldafen.osantoterco.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.UserAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gets this device's push token and sends it to the server with the stored user. The outcome is
 * stored under "sentTokenToServer" and announced by the local "registrationComplete" broadcast.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Fachada fachada = new Fachada();
        // Stays false unless the PUT returns a body, so a caught exception leads to false being
        // saved.
        boolean enviado = false;
        try {
            // getToken may block on the network, which is acceptable here because onHandleIntent
            // does not run on the main thread.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.d(TAG, "GCM Registration Token: " + token);

            User user = (User) fachada.load(this, Constantes.USUARIO_PERSIST);
            user.setToken(token);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Utils.getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(Utils.getOkHttpClient())
                    .build();
            // execute() runs synchronously, unlike the enqueue calls on the screens. An error
            // status gives a null body, so only a parsed answer counts as sent.
            Response<User> response = retrofit.create(UserAPI.class).putUser(user.getId(), user).execute();
            enviado = response.body() != null;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        // This is a separate try so that the flag is still saved and the broadcast still sent
        // after the first block has caught an exception.
        try {
            fachada.salva(this, enviado, Constantes.SENT_TOKEN_TO_SERVER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent only after the save call, so a receiver that reads SENT_TOKEN_TO_SERVER comes after
        // the outcome has been written.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constantes.REGISTRATION_COMPLETE));
    }
}
