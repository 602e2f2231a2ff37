/*
 * Shows the public messages posted by the stored user. onCreate sends the user to login when none
 * is stored, otherwise starts ListMsgsTask, which fetches that user's messages through MsgPbRest
 * off the main thread. The task writes the result into mList and calls updateListView, which shows
 * either the list or a placeholder image; a progress dialog covers the fetch from onPreExecute to
 * onPostExecute.
 */
package com.jaldafen.osantoterco.http.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.adapter.MensagemAdapter;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.controllers.MsgPbRest;
import com.jaldafen.osantoterco.http.rest.controllers.Response;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MinhasMsgsActivity extends Activity {

    private ListView mListView;
    private ArrayList<MensagemPublica> mList;
    private Fachada mFachada;
    private MsgPbRest mMsgPbRest;
    private User mUser;
    private ProgressDialog mProgressDialog;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minhas_msgs);
        mMsgPbRest = new MsgPbRest(this);

        mFachada = new Fachada();

        mImageView = findViewById(R.id.imageView);

        mProgressDialog = Utils.getProgressDialog(this);
        try {
            mUser = (User) mFachada.load(this, "usuario");
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }
        // Without a stored user the login screen opens and this activity finishes; the return
        // keeps the rest of onCreate from reaching mUser.getId().
        if(mUser == null){
            startActivity(new Intent(this, TelaLogin.class));
            finish();
            return;
        }
        mListView = findViewById(R.id.listView);
        mListView.requestFocus();

        listMsgs(mUser.getId());
    }

    private void listMsgs(int userId){
        new ListMsgsTask(this, userId).execute();
    }

    /**
     * A null or empty mList, as after a failed fetch on first load, shows the placeholder instead
     * of a list.
     */
    public void updateListView(){
        if(mList != null && !mList.isEmpty()) {
            mImageView.setVisibility(View.INVISIBLE);
            MensagemAdapter adapter = new MensagemAdapter(this, mList, false);
            mListView.setAdapter(adapter);
        } else {
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static and holding only a WeakReference, so a pending task does not keep a finished activity
     * in memory; each step re-reads the reference.
     */
    private static class ListMsgsTask extends AsyncTask<Void, Void, List<Object>> {

        private WeakReference<MinhasMsgsActivity> activityReference;
        private int mUserId;

        ListMsgsTask(MinhasMsgsActivity context, int userId){
            mUserId = userId;
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MinhasMsgsActivity activity = activityReference.get();
            // If the activity is already gone, this call throws.
            activity.mProgressDialog.show();
        }

        @Override
        protected List<Object> doInBackground(Void... params) {
            MinhasMsgsActivity activity = activityReference.get();
            if (activity == null) return null;
            // The result is a list with a Response at index 0 and, on success, the ArrayList of
            // messages at index 1.
            return activity.mMsgPbRest.getMsgPbByUserId(mUserId);
        }

        @Override
        protected void onPostExecute(List<Object> list) {
            MinhasMsgsActivity activity = activityReference.get();
            if(activity != null){
                // E.g. [Response with STATUS_SUCCESS, list] sets mList; any other status, or a
                // null or empty result, only shows the error and keeps the previous mList.
                if(list != null && list.size() > 0) {
                    Response response = (Response)list.get(0);
                    if(response.getStatusCode() == Constantes.STATUS_SUCCESS) {
                        activity.mList = (ArrayList<MensagemPublica>)list.get(1);
                    } else {
                        activity.mFachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
                    }
                } else {
                    activity.mFachada.showMessage(activity, activity.getString(R.string.ocorreu_erro));
                }
                // The refresh and the dismiss run on every path while the activity exists, so the
                // dialog closes after an error too.
                activity.updateListView();
                activity.mProgressDialog.dismiss();
            }
        }
    }
}
