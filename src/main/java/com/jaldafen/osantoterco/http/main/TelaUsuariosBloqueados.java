/*
 * Screen listing the users the stored user has blocked. onCreate loads that user, sends the user
 * to TelaLogin when none is stored, builds a shared UserAPI and fetches the list. mBloqueados and
 * the adapter's names are built from the same response in the same order, so a tapped position
 * picks the matching user. Confirming an unblock sends a DELETE and, on a body, fetches the whole
 * list again.
 */
package com.jaldafen.osantoterco.http.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.UserAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lists the users that the stored user has blocked; a tap asks whether to unblock that one.
 */
public class TelaUsuariosBloqueados extends Activity {

    /**
     * Created in code rather than from a layout, and used as the whole content view.
     */
    private ListView mListView;
    /**
     * Starts empty and is replaced by each successful fetch. It must stay in step with the
     * adapter, because taps index into it.
     */
    private ArrayList<User> mBloqueados = new ArrayList<>();
    private Fachada mFachada;
    private UserAPI mUserAPI;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView = new ListView(this);
        setContentView(mListView);

        mFachada = new Fachada();
        try {
            mUser = (User) mFachada.load(this, Constantes.USUARIO_PERSIST);
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }
        // The return keeps the API and the list from being set up without a user.
        if (mUser == null) {
            startActivity(new Intent(this, TelaLogin.class));
            finish();
            return;
        }
        mUserAPI = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UserAPI.class);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid only because the adapter's names were built from mBloqueados in order.
                // Changing one without the other would unblock the wrong user.
                confirmaDesbloqueio(mBloqueados.get(position));
            }
        });
        listaBloqueados();
    }

    private void listaBloqueados() {
        // Also called after each successful unblock to refresh the list from the server.
        mUserAPI.getBlockedUsers(mUser.getId()).enqueue(new Callback<ArrayList<User>>() {
            @Override
            public void onResponse(Call<ArrayList<User>> call, Response<ArrayList<User>> response) {
                // A null body covers error statuses. The previous list and adapter stay as they
                // were.
                if (response.body() == null) {
                    mFachada.showMessage(TelaUsuariosBloqueados.this, getString(R.string.ocorreu_erro));
                    return;
                }
                mBloqueados = response.body();
                ArrayList<String> nomes = new ArrayList<>();
                for (User bloqueado : mBloqueados) {
                    nomes.add(bloqueado.getNome());
                }
                mListView.setAdapter(new ArrayAdapter<>(TelaUsuariosBloqueados.this,
                        android.R.layout.simple_list_item_1, nomes));
                // An empty result still sets an empty adapter, which clears the rows, and also
                // shows a message.
                if (nomes.isEmpty()) {
                    mFachada.showMessage(TelaUsuariosBloqueados.this, getString(R.string.nenhum_usuario_bloqueado));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<User>> call, Throwable t) {
                mFachada.showMessage(TelaUsuariosBloqueados.this, getString(R.string.ocorreu_erro));
            }
        });
    }

    private void confirmaDesbloqueio(final User bloqueado) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.atencao));
        // The blocked user's name is passed as the format argument of the string resource.
        alert.setMessage(getString(R.string.desbloquear_usuario, bloqueado.getNome()));
        // A null listener, so "no" only closes the dialog.
        alert.setNegativeButton(getString(android.R.string.no), null);
        alert.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the stored user's id and the blocked user's id. bloqueado is final so the
                // inner callbacks can use it.
                mUserAPI.deleteBlockedUser(mUser.getId(), bloqueado.getId()).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.body() == null) {
                            mFachada.showMessage(TelaUsuariosBloqueados.this, getString(R.string.ocorreu_erro));
                            return;
                        }
                        mFachada.showMessage(TelaUsuariosBloqueados.this,
                                getString(R.string.usuario_desbloqueado, bloqueado.getNome()));
                        // The list is reloaded instead of the row being removed locally, so the
                        // screen matches the server and mBloqueados stays aligned with the
                        // adapter.
                        listaBloqueados();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        mFachada.showMessage(TelaUsuariosBloqueados.this, getString(R.string.ocorreu_erro));
                    }
                });
            }
        });
        alert.show();
    }
}
