/*
 * Lists the reserved messages Fachada returns for the stored user's id, with a placeholder image
 * when there are none. updateView reloads the user and the list and rebuilds the adapter, and both
 * click handlers read the lista field it leaves behind. A tap opens TelaMsgReservada for that
 * row's sender; a long press asks to clear that sender's messages and then calls updateView again.
 */
package com.jaldafen.osantoterco.http.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.adapter.MsgApoioAdapter;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;
import com.jaldafen.osantoterco.http.entities.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MensagensDeApoioFragment extends Fragment {

    private static final String TAG = "MensagensDeApoioFragm";
    private ListView lv;
    private ImageView imageView;
    private ArrayList<MensagemReservada> lista;
    private Fachada fachada;
    private MsgApoioAdapter adapter;
    private User user;

    public MensagensDeApoioFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mensagens_de_apoio_fragment, container, false);

        fachada = new Fachada();

        lv = view.findViewById(R.id.listViewMsgApoio);
        imageView = view.findViewById(R.id.imageViewMsgApoioFragment);
        lista = new ArrayList<>();

        updateView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the lista field, which is the same list updateView handed to
                // the adapter, so the row and the message match.
                MensagemReservada msg = lista.get(position);
                Intent intent = new Intent(getActivity(), TelaMsgReservada.class);
                // The conversation screen receives the sender's id and name under the extras "id"
                // and "nome".
                intent.putExtra("id", msg.getMsgrvSenderId());
                intent.putExtra("nome", msg.getNome());
                startActivity(intent);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final MensagemReservada msg = lista.get(position);
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Atenção");
                alert.setMessage("Limpar todas mensagens deste usuário?");
                alert.setNegativeButton("Não", null);
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // user is the one set by the last updateView; the list is rebuilt right
                        // after the delete so the cleared sender's row goes away.
                        fachada.deletaMensagemReservadaPorRemetente(getActivity(), msg.getMsgrvSenderId(), user.getId());
                        updateView();
                    }
                });
                alert.show();
                // Returning true consumes the long press, so no click opens the conversation after it.
                return true;
            }
        });

        return view;
    }

    /**
     * Reloads the stored user and its message list; on a load exception both fields keep their
     * previous values and only the stack trace is printed.
     */
    private void updateView(){
        try {
            user = (User) fachada.load(getActivity(), "usuario");
            lista = fachada.listaPorRemetenteDiferenteDe(getActivity(), user.getId());
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }

        // A null list shows the placeholder and leaves whatever adapter was set before in place.
        if(lista != null) {
            if(lista.isEmpty()){
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            // Sorting uses MensagemReservada's natural ordering reversed, so the element that
            // compares greatest comes first.
            Collections.sort(lista, Collections.reverseOrder());
            adapter = new MsgApoioAdapter(getActivity(), lista);
            lv.setAdapter(adapter);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

}
