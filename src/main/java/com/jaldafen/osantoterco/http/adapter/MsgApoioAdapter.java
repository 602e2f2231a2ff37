/*
 * Binds reserved messages to rows that show the sender's name and a chat icon, yellow while the
 * message is not marked as displayed and blue once it is.
 */
package com.jaldafen.osantoterco.http.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;

import java.util.ArrayList;

public class MsgApoioAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<MensagemReservada> listMsg;

    public MsgApoioAdapter(Context context, ArrayList<MensagemReservada> listMsg) {
        inflater = LayoutInflater.from(context);
        this.listMsg = listMsg;
    }

    @Override
    public int getCount() {
        return listMsg.size();
    }

    @Override
    public Object getItem(int position) {
        return listMsg.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MensagemReservada msg = listMsg.get(position);
        if (view == null){
            view = inflater.inflate(R.layout.msg_apoio_adapter,viewGroup,false);
        }

        // A new holder is made on each bind, so the views are looked up every time, even for a
        // recycled row.
        ViewHolder holder = new ViewHolder(view);
        // Blue is set first so a recycled row that showed an undisplayed message is reset; only an
        // undisplayed message switches it to yellow.
        holder.image.setImageResource(R.drawable.ic_chat_bubble_outline_blue_24px);
        if (!msg.isExibida()) {
            holder.image.setImageResource(R.drawable.ic_chat_bubble_yellow_24px);
        }
        holder.tvNome.setText(msg.getNome());
        return view;
    }

    private class ViewHolder {
        TextView tvNome;
        ImageView image;

        public ViewHolder(View view) {
            tvNome = view.findViewById(R.id.tv_usuario);
            image = view.findViewById(R.id.imageViewApoio);
        }
    }
}
