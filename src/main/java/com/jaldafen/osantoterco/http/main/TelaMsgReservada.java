/*
 * Shows the private message conversation between the device user and one other user, whose id,
 * name and email come from the launching intent. A send goes from the button through trimming and
 * a connectivity check to PostMsgRvTask. That task posts the message with MsgRVRest off the main
 * thread. On HTTP 200 it appends the returned message to the list and starts PostMsgRvGcmTask to
 * post it again through postMsgRVGcm. While the screen is resumed, an "atualizaView" broadcast
 * reloads the list. The menu either clears the conversation through fachada or blocks the other
 * user with a Retrofit call. Both rely on idUsuReceiver and usuarioDispositivo set in onCreate.
 */
package com.jaldafen.osantoterco.http.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.adapter.TelaMSGReservadaAdapter;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.UserAPI;
import com.jaldafen.osantoterco.http.rest.controllers.MsgRVRest;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TelaMsgReservada extends Activity {

    /**
     * Marker text. When a successful reply differs from the sent text and contains it,
     * PostMsgRvTask shows the reply instead of listing the message.
     */
    public static final String BLOQUEADO = "bloqueado";
    private static final String TAG = "TelaMsgReservada";

    private Button mBtnEnvia;
    private EditText edtMsg;
    private Fachada fachada;
    /**
     * Id of the other user, read from the "id" extra. The value 0 means the extra was absent, and
     * onCreate then redirects to TelaHome.
     */
    private int idUsuReceiver = 0;

    private ListView mListView;
    /**
     * Loaded once in onCreate. Its id is the second participant in every list, delete, block and
     * send call below, so those methods expect it to be non-null.
     */
    private User usuarioDispositivo;
    private MsgRVRest mMsgRvRest;
    private ProgressDialog mProgressDialog;
    /**
     * Name of the other user's picture file under Utils.getPictureUrl(). It comes from the "email"
     * extra, or later from setUserImage's server lookup when that extra is empty.
     */
    private String mEmail;
    private TextView mTvUsuario;
    private ImageView mImageView;

    /**
     * Registered only between onResume and onPause. Each broadcast cancels the notification, plays
     * the sound and reloads the list, so incoming messages appear while the screen is visible.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fachada.cancelaNotificacao(TelaMsgReservada.this, Constantes.NOTIFICATION_ID);
            fachada.playNotificationSound(TelaMsgReservada.this);
            updateView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_msg_reservada);

        fachada = new Fachada();
        mMsgRvRest = new MsgRVRest(this);
        // One dialog instance is shared: it is shown by the send click and by PostMsgRvTask, and
        // dismissed in PostMsgRvTask.onPostExecute.
        mProgressDialog = Utils.getProgressDialog(this);


        mBtnEnvia = findViewById(R.id.btnEnviaMsgRv);
        edtMsg = findViewById(R.id.edtMsgReservada);
        mListView = findViewById(R.id.listViewMsgReservada);
        mTvUsuario = findViewById(R.id.tvUsuairoMsgRv);
        mImageView = findViewById(R.id.imageViewPictureReserv);

        edtMsg.bringToFront();

        // A failed load is only printed. usuarioDispositivo then stays null and the check below
        // redirects away.
        try {
            usuarioDispositivo = (User) fachada.load(this, "usuario");
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        // The intent must carry extras, because getExtras() is dereferenced directly. A missing
        // "id" reads as 0.
        idUsuReceiver = intent.getExtras().getInt("id", 0);
        String nome = intent.getExtras().getString("nome");
        mEmail = intent.getExtras().getString("email");
        // With no email but a known id, the email is fetched asynchronously and the picture is
        // loaded from that callback. onResume's own loadUserPicture still runs first, with the
        // null or empty email.
        if((mEmail == null || mEmail.isEmpty()) && idUsuReceiver != 0){
            setUserImage(idUsuReceiver);
        }

        // Any missing piece needed for the conversation sends the user to TelaHome and closes this
        // screen.
        if (idUsuReceiver == 0 || nome == null || usuarioDispositivo == null) {
            startActivity(new Intent(this, TelaHome.class));
            finish();
        }

        mTvUsuario.setText(nome);

        mBtnEnvia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = edtMsg.getText().toString();
                // Blank input after trimming is silently ignored.
                msg = fachada.trim(msg);

                if (!msg.isEmpty()) {
                    if (fachada.isInternetconnected(TelaMsgReservada.this)) {
                        mProgressDialog.show();
                        ((Button) v).setEnabled(false);
                        executePostMsgRv(msg, idUsuReceiver, usuarioDispositivo.getId());
                    } else {
                        fachada.showMessage(TelaMsgReservada.this, getString(R.string.verifique_sua_conexao));
                    }
                }
            }
        });
    }

    /**
     * Builds a new Retrofit client for this single lookup. A null body, as Retrofit gives for
     * non-2xx replies, leaves mEmail and the image unchanged, and network failures are ignored.
     */
    private void setUserImage(int idUsuReceiver) {
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(Utils.getBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
        UserAPI userAPI = retrofit.create(UserAPI.class);
        Call<User> userCall = userAPI.getUserById(idUsuReceiver);
        userCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                if (user == null) {
                    return;
                }
                mEmail = user.getEmail();
                loadUserPicture(mEmail);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picture is reloaded and the list rebuilt on every resume, before the receiver starts
        // listening.
        loadUserPicture(mEmail);
        updateView();
        // Must stay paired with the unregister in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver(mMessageReceiver, new IntentFilter("atualizaView"));
    }

    private void loadUserPicture(String email) {
        if(fachada.isInternetconnected(this)){
            Picasso.with(this).load(Utils.getPictureUrl() + "/" + email + ".png").into(mImageView);
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Calls fachada to mark the conversation for the two ids before reading it, then swaps in a
     * fresh adapter built from the list. A null list keeps whatever adapter is already set. The
     * notification is cancelled at the end on every call.
     */
    private void updateView() {
        fachada.mudaStatusExibidaParaTodasDaConversa(this, idUsuReceiver, usuarioDispositivo.getId());
        ArrayList<MensagemReservada> listaMsgs = fachada.listaPorRemetenteEReceptor(this, idUsuReceiver, usuarioDispositivo.getId());
        if (listaMsgs != null) {
            TelaMSGReservadaAdapter mAdapter = new TelaMSGReservadaAdapter(this, listaMsgs, usuarioDispositivo.getId());
            mListView.setAdapter(mAdapter);
        }
        fachada.cancelaNotificacao(this, Constantes.NOTIFICATION_ID);
    }

    /**
     * Reads the same conversation as updateView and appends the message returned by the server to
     * that in-memory copy only, so it shows at once. A null list shows nothing new.
     */
    private void showProxyList(MensagemReservada msgRv) {
        ArrayList<MensagemReservada> listaMsgs = fachada.listaPorRemetenteEReceptor(this, idUsuReceiver, usuarioDispositivo.getId());
        if (listaMsgs != null) {
            listaMsgs.add(msgRv);
            TelaMSGReservadaAdapter mAdapter = new TelaMSGReservadaAdapter(this, listaMsgs,  usuarioDispositivo.getId());
            mListView.setAdapter(mAdapter);
        }
    }

    private void executePostMsgRv(String msg, int idUsuReceiver, int id) {
        // Constructor argument order is text, receiver id, then sender (device user) id.
        MensagemReservada msgRv = new MensagemReservada(msg, idUsuReceiver, id);
        new PostMsgRvTask(TelaMsgReservada.this, msgRv).execute();
    }

    /**
     * Returns a UserAPI backed by a newly built Retrofit client on each call.
     */
    public UserAPI getUserAPI() {
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(Utils.getBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
        return retrofit.create(UserAPI.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tela_msg_reservada, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Stays true for the two handled items, marking the click as consumed; other items defer
        // to the superclass.
        boolean result = true;

        if (id == R.id.menu_limpa_msg) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Atenção");
            alert.setMessage("Deseja Limpar todas as mensagens desse usuário?");
            alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes through fachada for this receiver and device user, then rebuilds the
                    // list so the cleared conversation shows at once.
                    fachada.deletaMensagemReservadaPorRemetente(TelaMsgReservada.this, idUsuReceiver, usuarioDispositivo.getId());
                    updateView();
                }
            });
            alert.show();
        } else if(id == R.id.menu_bloqueia) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Atenção");
            alert.setMessage("Deseja bloquear esse usuário?");
            alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Connectivity is checked when the user confirms, not when the menu opens.
                    if(fachada.isInternetconnected(TelaMsgReservada.this)){
                        executePost();
                    }else{
                        fachada.showMessage(TelaMsgReservada.this, getString(R.string.verifique_sua_conexao));
                    }
                }
            });
            alert.show();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Posts the block with the device user's id first and the receiver's id second. The reply only
     * drives a message: the returned user's name on success, or a generic error on a null body or
     * failure. The conversation list is not touched.
     */
    private void executePost() {
        UserAPI userAPI = getUserAPI();
        Call<User> userCall = userAPI.postBlockedUsers(usuarioDispositivo.getId(), idUsuReceiver);
        userCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.d(TAG, response.toString());

                User user = response.body();
                if (user == null) {
                    fachada.showMessage(TelaMsgReservada.this, getString(R.string.ocorreu_erro));
                    return;
                }
                fachada.showMessage(TelaMsgReservada.this, getString(R.string.usuario_bloqueado, user.getNome()));
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.d(TAG, "Error");
                fachada.showMessage(TelaMsgReservada.this, getString(R.string.ocorreu_erro));
            }
        });
    }

    /**
     * Holds the activity weakly so a closed screen can be collected while the post runs. Each step
     * re-reads the reference and skips UI work when it is gone. The result list carries a Response
     * at index 0 and the saved message at index 1.
     */
    private static class PostMsgRvTask extends AsyncTask<Void, Void, List<Object>> {

        private WeakReference<TelaMsgReservada> activityReference;
        private final MensagemReservada mMsgRv;

        //only retain a weak reference to the activity
        PostMsgRvTask(TelaMsgReservada context, MensagemReservada msgRv) {
            activityReference = new WeakReference<>(context);
            mMsgRv = msgRv;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TelaMsgReservada activity = activityReference.get();
            activity.mProgressDialog.show();
        }

        @Override
        protected List<Object> doInBackground(Void... params) {
            TelaMsgReservada activity = activityReference.get();
            if (activity == null) return null;
            // Runs on a background thread, so the network post happens off the main thread.
            return activity.mMsgRvRest.postMsgRV(mMsgRv);
        }

        @Override
        protected void onPostExecute(List<Object> objects) {
            TelaMsgReservada activity = activityReference.get();

            if (activity != null) {
                // A null or empty result counts as an error. Index 1 is read only after index 0
                // reports HTTP 200.
                if (objects != null && objects.size() > 0) {
                    com.jaldafen.osantoterco.http.rest.controllers.Response response = (com.jaldafen.osantoterco.http.rest.controllers.Response) objects.get(0);
                    // Any status other than 200 shows the generic error and leaves the list
                    // unchanged.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        MensagemReservada msgrv = (MensagemReservada) objects.get(1);
                        // A successful reply whose text is not the one sent and contains "bloqueado"
                        // means the receiver refused the message. That text is shown to the user
                        // and the message is neither added to the list nor pushed.
                        if (msgrv.getMsgrvMsg() != null && msgrv.getMsgrvMsg().contains(BLOQUEADO)
                                && !msgrv.getMsgrvMsg().equals(mMsgRv.getMsgrvMsg())) {
                            activity.fachada.showMessage(activity, msgrv.getMsgrvMsg());
                        } else {
                            activity.showProxyList(msgrv);
                            new PostMsgRvGcmTask(activity, msgrv).execute();
                        }

                    } else {
                        activity.fachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
                    }
                } else {
                    activity.fachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
                }

                // Runs for every outcome: the input is cleared, the button re-enabled and the
                // dialog dismissed. On success this happens while PostMsgRvGcmTask may still be
                // running.
                activity.edtMsg.setText("");
                activity.mBtnEnvia.setEnabled(true);
                activity.mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Sends the already saved message a second time through postMsgRVGcm. It is started only after
     * PostMsgRvTask succeeded and the reply was not a refusal. It shows no dialog and stays silent
     * on success, reporting only errors.
     */
    private static class PostMsgRvGcmTask extends AsyncTask<Void, Void, List<Object>> {

        private WeakReference<TelaMsgReservada> activityReference;
        private final MensagemReservada mMsgRv;

        //only retain a weak reference to the activity
        PostMsgRvGcmTask(TelaMsgReservada context, MensagemReservada msgRv) {
            activityReference = new WeakReference<>(context);
            mMsgRv = msgRv;
        }

        @Override
        protected List<Object> doInBackground(Void... params) {
            TelaMsgReservada activity = activityReference.get();
            if (activity == null) return null;
            // Background post; returns null when the activity is already gone, which onPostExecute
            // then skips.
            return activity.mMsgRvRest.postMsgRVGcm(mMsgRv);
        }

        @Override
        protected void onPostExecute(List<Object> objects) {
            TelaMsgReservada activity = activityReference.get();

            if (activity != null) {

                if (objects != null && objects.size() > 0) {
                    com.jaldafen.osantoterco.http.rest.controllers.Response response = (com.jaldafen.osantoterco.http.rest.controllers.Response) objects.get(0);
                    // Only a non-200 status is reported; the message already shown in the list is
                    // left in place either way.
                    if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        activity.fachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
                    }
                } else {
                    activity.fachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
                }
                // The button is re-enabled again here, as in PostMsgRvTask; the input is left alone,
                // since PostMsgRvTask cleared it and the next draft may already be in it.
                activity.mBtnEnvia.setEnabled(true);
            }
        }
    }
}
