/*
 * Renders a private conversation as chat rows, putting each message and its formatted date on the
 * right when the sender id equals the usuarioId passed to the constructor, and on the left
 * otherwise.
 */
package com.jaldafen.osantoterco.http.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;

import java.util.List;

public class TelaMSGReservadaAdapter extends BaseAdapter {
    private static final String TAG = "TelaMSGReservadaAdapter";
    private LayoutInflater inflater;
    private List<MensagemReservada> list;
    private Fachada fachada;
    /**
     * Id of the user whose messages are placed on the right side.
     */
    private int usuarioId;

    public TelaMSGReservadaAdapter(Context context, List<MensagemReservada> list, int usuarioId) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.fachada = new Fachada();
        this.usuarioId = usuarioId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A new row is inflated for every position and the recycled view v is ignored, so each row
        // starts from the layout's default visibility and hiding one side never has to be undone.
        View view = inflater.inflate(R.layout.msg_apoio_custom_adapter,null);

        MensagemReservada msg =  list.get(position);

        int idUsuarioSender = msg.getMsgrvSenderId();

        TextView tvUsuEsquerda = view.findViewById(R.id.tv_msg_apoio_adapter_msg);
        TextView tvUsuDireita = view.findViewById(R.id.tv_msg_apoio_adapter_msg2);
        TextView tvMsgData1 = view.findViewById(R.id.tv_msg_data1);
        TextView tvMsgData2 = view.findViewById(R.id.tv_msg_data2);

        // Logs the author's name for every row rendered.
        Log.d(TAG,msg.getNome());


        // The unused side is blanked and made INVISIBLE rather than GONE, so it still takes its
        // space in the layout.
        if (idUsuarioSender == usuarioId){
            // Usuario da DIREITA
            tvUsuDireita.setText(msg.getMsgrvMsg());
            tvMsgData2.setText(fachada.formatDate(msg.getMsgrvData()));

            tvUsuEsquerda.setText("");
            tvMsgData1.setText("");
            tvUsuEsquerda.setVisibility(View.INVISIBLE);
        }else {
            // Usuario da ESQUERDA
            tvUsuEsquerda.setText(msg.getMsgrvMsg());
            tvMsgData1.setText(fachada.formatDate(msg.getMsgrvData()));

            tvUsuDireita.setText("");
            tvMsgData2.setText("");
            tvUsuDireita.setVisibility(View.INVISIBLE);

        }


        return view;
    }
}
