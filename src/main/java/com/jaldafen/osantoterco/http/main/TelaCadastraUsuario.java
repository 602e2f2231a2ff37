/*
 * Registers a new account from an email-like login and a password typed twice. The button handler
 * checks the fields locally, then posts the user through a Retrofit UserAPI built for the call,
 * and the asynchronous callback decides the outcome from the returned body. On success the
 * returned user and a true flag are stored through Fachada, and TelaPerfil replaces this screen.
 * Every failure ends in a message shown through Fachada, leaving the form as it was.
 */
package com.jaldafen.osantoterco.http.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.UserAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TelaCadastraUsuario extends Activity {
    public static final String TAG = "TelaCadastroUsuario";
    private EditText edtLogin;
    private EditText edtSenha;
    private EditText edtConfirm;
    private Fachada fachada;
    private ProgressDialog progressDialog;
    private boolean cadastrado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_cadastra_usuario);

        fachada = new Fachada();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("O Terço da Misericórdia");
        progressDialog.setMessage("Por favor aguarde...");
        progressDialog.setCancelable(false);

        Button btnCriarConta = findViewById(R.id.btnCriarConta);
        edtLogin = findViewById(R.id.edtLoginCadastro);
        edtSenha = findViewById(R.id.edtSenhaCadastro);
        edtConfirm = findViewById(R.id.edtConfirm);

        btnCriarConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String login = edtLogin.getText().toString();
                String senha = edtSenha.getText().toString();
                String confirmSenha = edtConfirm.getText().toString();

                // Checks run in order and stop at the first failure: all fields filled, passwords
                // equal, at least six characters, then an "@" in the login. E.g. "ana@x" with
                // "12345" twice passes the first two and is rejected for length; "ana" with
                // "123456" twice reaches the "@" check and is rejected there.
                if (!login.isEmpty() && !senha.isEmpty() && !confirmSenha.isEmpty()) {
                    if(!senha.equals(confirmSenha)){
                        fachada.showMessage(TelaCadastraUsuario.this, getString(R.string.as_senhas_nao_coincidem));
                    } else if(senha.length() < 6){
                        fachada.showMessage(TelaCadastraUsuario.this, getString(R.string.senha_deve_ter_seis_digitos));
                    } else if(login.contains("@")) {
                        User user = new User(login, senha);
                        // A new Retrofit instance is built on every valid click, with Gson
                        // converting the User to and from JSON.
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(Utils.getBaseUrl())
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        UserAPI mUserAPI = retrofit.create(UserAPI.class);
                        Call<User> callUser = mUserAPI.postUser(user);
                        // enqueue returns at once; on Android, Retrofit delivers onResponse and
                        // onFailure on the main thread, so they can show messages and start
                        // activities directly.
                        callUser.enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(Call<User> call, Response<User> response) {
                                // Retrofit gives a null body for non-2xx responses, so those land
                                // in the generic error branch below.
                                User user = response.body();
                                if (user != null) {
                                    // A duplicate login is recognised only by "Duplicate entry"
                                    // appearing in the returned name; such a body is reported as
                                    // already registered and nothing is saved.
                                    if(user.getNome().contains("Duplicate entry")){
                                        fachada.showMessage(TelaCadastraUsuario.this,
                                                getString(R.string.usuario_ja_cadastrado));
                                    } else {
                                        try {
                                            // The user is saved under "usuario", the same key the
                                            // other screens load it from, and true is saved under
                                            // "isLogado".
                                            fachada.salva(TelaCadastraUsuario.this, user, "usuario");
                                            fachada.salva(TelaCadastraUsuario.this, true, "isLogado");
                                            // finish removes the registration screen so Back does
                                            // not return to it from the profile.
                                            startActivity(new Intent(TelaCadastraUsuario.this, TelaPerfil.class));
                                            finish();
                                        } catch (IOException e) {
                                            // If saving fails, the user stays on this screen with
                                            // the error message, though the account was already
                                            // created on the server.
                                            e.printStackTrace();
                                            fachada.showMessage(TelaCadastraUsuario.this,
                                                    getString(R.string.ocorreu_erro));
                                        }
                                    }
                                } else {
                                    fachada.showMessage(TelaCadastraUsuario.this,
                                            getString(R.string.ocorreu_erro));
                                }
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                                // Reached on network errors or a response that cannot be
                                // converted, with nothing saved.
                                fachada.showMessage(TelaCadastraUsuario.this,
                                        getString(R.string.ocorreu_erro));
                            }
                        });
                    } else {
                        fachada.showMessage(TelaCadastraUsuario.this, "O login deve ser um email!");
                    }
                } else {
                    fachada.showMessage(TelaCadastraUsuario.this,
                            getString(R.string.preencha_todos_campos));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tela_cadastra_usuario, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
