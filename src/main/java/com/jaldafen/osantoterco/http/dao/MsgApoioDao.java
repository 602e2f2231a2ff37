/*
 * Converts server JSON into MensagemReservada objects: a list from the "msg" field of an object,
 * or one message from a JSON string. Both overloads read the same nine keys and pass them in the
 * same constructor order. The throwing org.json getters make a missing key or a wrong type fail
 * the whole call with JSONException.
 */
package com.jaldafen.osantoterco.http.dao;

import com.jaldafen.osantoterco.http.entities.MensagemReservada;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transforma objetos JSON em objetos Entity da conversa
 */
public class MsgApoioDao {

    private static final String TAG = "MsgApoioDAO";

    public MsgApoioDao() {
    }

    public List<MensagemReservada> jsonToMensagemApoio(JSONObject jsonObject) throws JSONException {
        MensagemReservada msgReservada;

        List<MensagemReservada> listMensagemReservada = new ArrayList<MensagemReservada>();

        // The "msg" value must be text that parses as a JSON array; an empty array yields an empty
        // list.
        JSONArray jsonArray = new JSONArray(jsonObject.getString("msg"));

        for (int i = 0; i < jsonArray.length(); i++) {
            // No exibida key is read, so the constructor receives no shown flag from the server.
            msgReservada = new MensagemReservada(jsonArray.getJSONObject(i).getInt("msgrvId"),
                    jsonArray.getJSONObject(i).getString("msgrvData"),
                    jsonArray.getJSONObject(i).getString("msgrvMsg"),
                    jsonArray.getJSONObject(i).getInt("tblUsuarioUsuId"),
                    jsonArray.getJSONObject(i).getInt("msgrvSenderId"),
                    jsonArray.getJSONObject(i).getString("nome"),
                    jsonArray.getJSONObject(i).getString("cidade"),
                    jsonArray.getJSONObject(i).getString("estado"),
                    jsonArray.getJSONObject(i).getString("devotoDe"));


            listMensagemReservada.add(msgReservada);
        }
        return listMensagemReservada;
    }

    public MensagemReservada jsonToMensagemApoio(String message) throws JSONException {
        MensagemReservada mensagemReservada;
        JSONObject json = new JSONObject(message);
        // Argument order is message id, date, text, receiver id, sender id, then sender name,
        // city, state and devotoDe. This matches the order MsgApoioBanco uses when it rebuilds
        // rows.
        mensagemReservada = new MensagemReservada(
                json.getInt("msgrvId"),
                json.getString("msgrvData"),
                json.getString("msgrvMsg"),
                json.getInt("tblUsuarioUsuId"),
                json.getInt("msgrvSenderId"),
                json.getString("nome"),
                json.getString("cidade"),
                json.getString("estado"),
                json.getString("devotoDe")
        );

        return mensagemReservada;

    }


}
