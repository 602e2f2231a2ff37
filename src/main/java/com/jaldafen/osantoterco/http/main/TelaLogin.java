/*
 * Login screen for the messages area. onCreate first asks Fachada for the stored login flag and
 * user. If both are present, it forwards to TelaHome and finishes before any layout is set.
 * Otherwise it builds the form and one Retrofit UserAPI that the buttons share. A successful login
 * stores the returned user and then the flag, and opens TelaHome. The forgotten-password button
 * posts the email and shows the outcome. Both calls are enqueued, and Retrofit delivers their
 * callbacks on the Android main thread, where the dialogs and messages are shown.
 */
package com.jaldafen.osantoterco.http.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.UserAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry to the messages area. A logged-in user goes straight on to TelaHome; anyone else logs in
 * with email and password, opens the sign-up screen, or asks for the password by email.
 */
public class TelaLogin extends Activity {

    private EditText edtLogin;
    private EditText edtSenha;
    private Fachada fachada;
    private ProgressDialog progressDialog;
    private UserAPI mUserAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fachada = new Fachada();

        // The return is needed: without it the code below would set a layout and wire buttons on
        // an activity that is already finishing. finish() also keeps this screen out of the back
        // stack.
        if (isLogado()) {
            startActivity(new Intent(this, TelaHome.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_tela_login);
        progressDialog = Utils.getProgressDialog(this);
        edtLogin = findViewById(R.id.edtLogin);
        edtSenha = findViewById(R.id.edtSenha);
        // Built without Utils.getOkHttpClient(), unlike the token service, so calls from this
        // screen use Retrofit's default client.
        mUserAPI = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UserAPI.class);

        findViewById(R.id.btnEntrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is not, so spaces around a password are
                // sent as typed.
                entra(edtLogin.getText().toString().trim(), edtSenha.getText().toString());
            }
        });

        findViewById(R.id.btnCadastrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TelaLogin.this, TelaCadastraUsuario.class));
            }
        });

        findViewById(R.id.btnEsqueciSenha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviaSenha(edtLogin.getText().toString().trim());
            }
        });
    }

    /**
     * Logged in means the "isLogado" flag is true and a user is stored; a missing entry counts as
     * logged out.
     */
    private boolean isLogado() {
        try {
            // The && short-circuits: a false flag skips loading the user. If the flag is true but
            // the user file is missing, load throws FileNotFoundException, an IOException, and the
            // method returns false.
            return (boolean) fachada.load(this, Constantes.IS_LOGADO_PERSIST)
                    && fachada.load(this, Constantes.USUARIO_PERSIST) != null;
        } catch (IOException | ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * No Facebook id is sent: this screen logs in with email and password only. The server
     * answers with no user when they do not match.
     */
    private void entra(String email, String senha) {
        if (email.isEmpty() || senha.isEmpty()) {
            fachada.showMessage(this, getString(R.string.preencha_todos_campos));
            return;
        }
        // Shown before the call is enqueued and dismissed in both callbacks, so it never stays up.
        progressDialog.show();
        mUserAPI.login(email, senha, null).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                progressDialog.dismiss();
                User user = response.body();
                // Retrofit also gives a null body for any non-2xx status, so a server error shows
                // the same invalid-credentials message as a wrong password.
                if (user == null) {
                    fachada.showMessage(TelaLogin.this, getString(R.string.email_ou_senha_invalidos));
                    return;
                }
                try {
                    // Stored as TelaCadastraUsuario stores a new account.
                    fachada.salva(TelaLogin.this, user, Constantes.USUARIO_PERSIST);
                    // The flag is saved after the user. If saving the user throws, the flag is
                    // never set, so isLogado cannot find the flag without the user.
                    fachada.salva(TelaLogin.this, true, Constantes.IS_LOGADO_PERSIST);
                    startActivity(new Intent(TelaLogin.this, TelaHome.class));
                    finish();
                } catch (IOException e) {
                    fachada.showMessage(TelaLogin.this, getString(R.string.ocorreu_erro));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                progressDialog.dismiss();
                fachada.showMessage(TelaLogin.this, getString(R.string.ocorreu_erro));
            }
        });
    }

    private void enviaSenha(String email) {
        if (email.isEmpty()) {
            fachada.showMessage(this, getString(R.string.digite_seu_email));
            return;
        }
        // No progress dialog here. The message depends only on whether a body came back, so an
        // error status shows the generic error.
        mUserAPI.postEmail(email).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                fachada.showMessage(TelaLogin.this, getString(response.body() != null
                        ? R.string.senha_enviada_por_email : R.string.ocorreu_erro));
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                fachada.showMessage(TelaLogin.this, getString(R.string.ocorreu_erro));
            }
        });
    }
}
