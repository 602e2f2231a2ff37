/*
 * Builds MensagemPublica objects from server JSON. It accepts a list under a "msg" field, a single
 * message as a JSON string, or an id with a rezei_por_vc value. Every lookup uses the throwing
 * org.json getters, so a missing key or a wrong type raises JSONException and no partial result is
 * returned.
 */
package com.jaldafen.osantoterco.http.dao;

import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transforma objetos JSON em objetos Entity da conversa
 */
public class MensagemPublicaDao {

    private static final String TAG = "MensagemPublicaDao";
    private Fachada fachada;

    public MensagemPublicaDao() {
        fachada = new Fachada();
    }

    /**
     * The value under "msg" must be text that parses as a JSON array, and an empty array gives an
     * empty list. Every element must carry each key read below, otherwise the whole call throws.
     */
    public List<MensagemPublica> jsonToMensagemPublica(JSONObject jsonObject) throws JSONException {
        MensagemPublica mensagem;

        List<MensagemPublica> listMensagemPublica = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(jsonObject.getString("msg"));

        for (int i = 0; i < jsonArray.length(); i++) {
            mensagem = new MensagemPublica(jsonArray.getJSONObject(i).getInt("msgpbId"),
                    jsonArray.getJSONObject(i).getString("msgpbData"),
                    jsonArray.getJSONObject(i).getString("msgpbMsg"),
                    jsonArray.getJSONObject(i).getInt("tblUsuarioUsuId"),
                    jsonArray.getJSONObject(i).getString("nome"),
                    jsonArray.getJSONObject(i).getString("cidade"),
                    jsonArray.getJSONObject(i).getString("estado"),
                    jsonArray.getJSONObject(i).getString("email"),
                    jsonArray.getJSONObject(i).getString("senha"),
                    jsonArray.getJSONObject(i).getString("devotoDe")
            );
            // pais is not a constructor argument, so it is set after construction.
            mensagem.setPais(jsonArray.getJSONObject(i).getString("pais"));

            listMensagemPublica.add(mensagem);
        }
        return listMensagemPublica;
    }

    /**
     * Reads msgpb_id and rezei_por_vc, which are snake_case unlike the keys in the other methods,
     * and uses the two-argument constructor.
     */
    public MensagemPublica jsonToMensagemPublicaRezeiPorVc(String message) throws JSONException {
        MensagemPublica mensagem;
        JSONObject json = new JSONObject(message);
        mensagem = new MensagemPublica(
                json.getInt("msgpb_id"),
                json.getInt("rezei_por_vc")
        );
        return mensagem;
    }


    /**
     * Reads the same keys as one element of the list overload, except that an empty string is
     * passed where the list overload passes "senha".
     */
    public MensagemPublica jsonToMensagemPublica(String message) throws JSONException {
        MensagemPublica mensagem;
        JSONObject json = new JSONObject(message);
        mensagem = new MensagemPublica(json.getInt("msgpbId"),
                json.getString("msgpbData"),
                json.getString("msgpbMsg"),
                json.getInt("tblUsuarioUsuId"),
                json.getString("nome"),
                json.getString("cidade"),
                json.getString("estado"),
                json.getString("email"),
                "",
                json.getString("devotoDe")
        );
        mensagem.setPais(json.getString("pais"));
        return mensagem;
    }

}
