/*
 * Shows the public prayer-request list with a banner ad and a field for posting a new request.
 * onCreateView wires the views, then fills the list from what Fachada already holds, reversed, or
 * hands loading to the host TelaHome when that is empty. Sending goes from the send icon through
 * enviaPedido, which needs a stored user and a connection, to the host activity's enviaPedido. The
 * host can later push a list in through updateListView, toggle the placeholder image and reset the
 * input with clearFields.
 */
package com.jaldafen.osantoterco.http.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.adapter.MensagemAdapter;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.controllers.MsgPbRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MensagemPbFragment extends Fragment {

    private ListView mListView;
    private EditText mEdtMessage;
    private ImageView mImageView;
    private ImageView mImageSend;
    private TelaHome mActivity;
    private ArrayList<MensagemPublica> mList;
    private Fachada mFachada;
    private MsgPbRest mMsgPbRest;
    private AdView adView;
    private AdRequest adRequest;

    public MensagemPbFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mensagem_pb_fragment, container, false);
        mMsgPbRest = new MsgPbRest(getContext());

        // The cast ties this fragment to TelaHome; hosted by any other activity, it throws
        // ClassCastException here.
        mActivity =(TelaHome) getActivity();
        mFachada = new Fachada();
        mImageView = view.findViewById(R.id.imageViewMensagemPb);
        mEdtMessage = view.findViewById(R.id.edtMessagePb);
        mImageSend = view.findViewById(R.id.imageViewSendMessage);

        // The banner is built in code and appended to the layout's linearLayout, with its unit id
        // taken from Fachada.
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(mFachada.getAdsBanner(2));
        LinearLayout layout = view.findViewById(R.id.linearLayout);
        layout.addView(adView);
        // Marking the emulator as a test device makes it receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);

        mImageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mEdtMessage.getText().toString();
                // Whitespace-only input is dropped here, so nothing is sent for "   ".
                if(!msg.trim().isEmpty())
                    enviaPedido(msg);
            }
        });

        mListView = view.findViewById(R.id.listViewMp);
        mListView.requestFocus();

        // Reversing flips the order Fachada returns, e.g. [a, b, c] is shown as c, b, a. With
        // nothing stored, the list keeps no adapter until the host calls updateListView.
        mList = mFachada.listaTodasMsgPublicas(getActivity());
        if(mList != null && !mList.isEmpty()){
            Collections.reverse(mList);
            updateListView(mList);
        } else {
            mActivity.getMsgPb();
        }
        return view;
    }

    public void updateListView(ArrayList<MensagemPublica> lista){
        // Hides the placeholder and builds a new adapter over the given list on every call,
        // replacing the previous one.
        mImageView.setVisibility(View.INVISIBLE);
        MensagemAdapter adapter = new MensagemAdapter(getActivity(), lista);
        mListView.setAdapter(adapter);
    }

    private void enviaPedido(String msg){
        User usuario = null;
        if(!msg.isEmpty()){

            try {
                // A failed load leaves usuario null, which falls through to the generic error
                // below instead of sending.
                usuario = (User)mFachada.load(getActivity(), "usuario");
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
            }
            if(usuario != null){
                if(mFachada.isInternetconnected(getActivity())){
                    mActivity.enviaPedido(new MensagemPublica(msg, usuario.getId()));
                } else {
                    mFachada.showMessage(mActivity, getString(R.string.verifique_sua_conexao));
                }
            } else {
                mFachada.showMessage(getActivity(), "Ocorreu um erro, por favor tente novamente");
            }

        } else {
            mFachada.showMessage(getActivity(), "Digite o pedido de oração!");
        }
    }

    public void setImageViewVisibility(int visibility){
        mImageView.setVisibility(visibility);
    }

    public void clearFields(){
        mEdtMessage.setText("");
        // Re-enables the send icon along with emptying the field.
        mImageSend.setEnabled(true);
    }
}
