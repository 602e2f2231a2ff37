/*
 * Profile screen for the stored user. onCreate loads the user through Fachada, sends the user to
 * TelaLogin when none is stored, and fills the fields and the picture kept on the memory card. A
 * tapped picture starts the image picker. The result is cropped, scaled, framed and held in mFoto
 * until save. Saving copies the fields onto mUser and sends it with an enqueued PUT. On a body it
 * stores the server's user, writes mFoto to the card when set, and opens TelaHome.
 */
package com.jaldafen.osantoterco.http.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.UserAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows and edits the stored user's profile and picture. Saving sends them to the server, stores
 * the user the server answers with, keeps the new picture on the memory card and opens TelaHome.
 */
public class TelaPerfil extends Activity {

    /**
     * Width of the white frame around a newly picked picture, in pixels.
     */
    private static final int BORDA_FOTO = 4;

    private EditText edtNome;
    private EditText edtCidade;
    private EditText edtEstado;
    private EditText edtPais;
    private EditText edtDevotoDe;
    private ImageView mImageView;
    private Fachada mFachada;
    private ProgressDialog mProgressDialog;
    private User mUser;
    /**
     * The picture picked on this screen; null while the stored one is kept.
     */
    private Bitmap mFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_perfil);

        mFachada = new Fachada();
        mProgressDialog = Utils.getProgressDialog(this);
        try {
            // A missing file or failed read is caught and leaves mUser null, which the check below
            // handles.
            mUser = (User) mFachada.load(this, Constantes.USUARIO_PERSIST);
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }
        // The return keeps the views from being wired to a null user on an activity that is
        // finishing.
        if (mUser == null) {
            startActivity(new Intent(this, TelaLogin.class));
            finish();
            return;
        }

        edtNome = findViewById(R.id.edtNome);
        edtCidade = findViewById(R.id.edtCidade);
        edtEstado = findViewById(R.id.edtEstado);
        edtPais = findViewById(R.id.edtPais);
        edtDevotoDe = findViewById(R.id.edtDevotoDe);
        mImageView = findViewById(R.id.imageViewPerfil);

        edtNome.setText(mUser.getNome());
        edtCidade.setText(mUser.getCidade());
        edtEstado.setText(mUser.getEstado());
        edtPais.setText(mUser.getPais());
        edtDevotoDe.setText(mUser.getDevotoDe());
        // Looked up by the user's Facebook id, or by email when there is none. It is null when no
        // file exists, and then the layout's own image stays.
        Bitmap foto = mFachada.loadFromSdCard(mUser.getEmail(), mUser.getIdFacebook());
        if (foto != null) {
            mImageView.setImageBitmap(foto);
        }

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image comes back through onActivityResult, tagged with SELECT_PHOTO.
                startActivityForResult(mFachada.getPickImageIntent(TelaPerfil.this), Constantes.SELECT_PHOTO);
            }
        });

        findViewById(R.id.btnSalvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvaPerfil();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or missing data is ignored, and mFoto keeps its
        // previous value.
        if (requestCode == Constantes.SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
            try (InputStream entrada = getContentResolver().openInputStream(data.getData())) {
                Bitmap imagem = BitmapFactory.decodeStream(entrada);
                // Cropping and scaling come before the frame. For example, at density 2.0 the 96
                // dp side becomes a 192-pixel square, and the 4-pixel border on each side makes it
                // 200 by 200.
                mFoto = mFachada.adicionaBordaBranca(mFachada.redimensionaImagemPerfil(this, imagem), BORDA_FOTO);
                mImageView.setImageBitmap(mFoto);
            } catch (IOException e) {
                mFachada.showMessage(this, getString(R.string.ocorreu_erro));
            }
        }
    }

    /**
     * The name is required: TelaHome sends a user without one back to this screen.
     */
    private void salvaPerfil() {
        String nome = edtNome.getText().toString().trim();
        if (nome.isEmpty()) {
            mFachada.showMessage(this, getString(R.string.digite_seu_nome));
            return;
        }
        // These setters change mUser in memory before the request. A failed request leaves the
        // changes unsaved but still on mUser until the screen closes.
        mUser.setNome(nome);
        mUser.setCidade(edtCidade.getText().toString().trim());
        mUser.setEstado(edtEstado.getText().toString().trim());
        mUser.setPais(edtPais.getText().toString().trim());
        mUser.setDevotoDe(edtDevotoDe.getText().toString().trim());
        // Picture bytes go to the server only when a new picture was picked. Otherwise the foto
        // field keeps whatever the loaded user held.
        if (mFoto != null) {
            mUser.setFoto(Fachada.bitmapToBytes(mFoto));
        }

        UserAPI userAPI = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UserAPI.class);
        // Dismissed in both callbacks.
        mProgressDialog.show();
        userAPI.putUser(mUser.getId(), mUser).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                mProgressDialog.dismiss();
                User user = response.body();
                if (user == null) {
                    mFachada.showMessage(TelaPerfil.this, getString(R.string.ocorreu_erro));
                    return;
                }
                try {
                    // Stores the user the server returned, not mUser, so any values the server
                    // changed are what the next screen loads.
                    mFachada.salva(TelaPerfil.this, user, Constantes.USUARIO_PERSIST);
                    if (mFoto != null) {
                        // Saved under the returned user's email or Facebook id, the same key
                        // loadFromSdCard uses next time. saveImage catches its own IOException, so
                        // the catch below only covers salva.
                        mFachada.saveImage(mFoto, user.getEmail(), user.getIdFacebook());
                    }
                    // TelaHome is opened explicitly rather than simply finishing, and this screen
                    // leaves the back stack.
                    startActivity(new Intent(TelaPerfil.this, TelaHome.class));
                    finish();
                } catch (IOException e) {
                    mFachada.showMessage(TelaPerfil.this, getString(R.string.ocorreu_erro));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                mProgressDialog.dismiss();
                mFachada.showMessage(TelaPerfil.this, getString(R.string.ocorreu_erro));
            }
        });
    }
}
