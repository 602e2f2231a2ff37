/*
 * Stores and queries MSG_APOIO rows, the private messages between a sender id and a receiver id,
 * through a Banco it owns. Each method opens the database, builds ContentValues or a selection
 * from the column-name constants, and runs one SQLite insert, query, update or delete (the
 * mark-as-shown method runs two updates). The three list methods share the same ten-column
 * projection and rebuild MensagemReservada objects from cursor indexes 0 to 9 in that order, so
 * columns and indexes must change together. The exibida flag is written as a boolean and read back
 * by comparing the stored integer with 1.
 */
package com.jaldafen.osantoterco.http.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jaldafen.osantoterco.http.entities.MensagemReservada;

import java.util.ArrayList;

/**
 * Classe que representa a tabela de MSG_APOIO  no banco.
 * terá no banco uma tabela com o mesmo nome
 */
public class MsgApoioBanco {

    private final String TAG = "MsgApoioBanco";

    /**
     * These names must match the MSG_APOIO definition in Banco.onCreate; the autoincrement ID
     * column is never read or written here.
     */
    private final String TABELA_MSG_APOIO = "MSG_APOIO"; //NOME DA TABELA NO BANCO
    private final String MSG_RV_ID = "msgrvId"; // id mensagem privada
    private final String TBL_USUARIO_USU_ID = "tblUsuarioUsuId"; //id do receptor
    private final String MSG_RV_SENDER_ID = "msgrvSenderId"; //id do remetente
    private final String MSG_RV_DATA = "msgrvData";
    private final String MSG_RV_MSG = "msgrvMsg";
    private final String USU_NOME = "nome";//nome do remetente
    private final String USU_CIDADE = "cidade";
    private final String USU_ESTADO = "estado";
    private final String USU_DEVOTO_DE = "devotoDe";
    private final String EXIBIDA = "exibida";


    private Banco bc;

    public MsgApoioBanco(Context context) {
        super();
        bc = new Banco(context);
    }

    /**
     * Insere no banco metensagem recebida .
     *
     * @param mensagemReservada
     */
    public void insert(MensagemReservada mensagemReservada) {

        // Nothing checks for an existing msgrvId, so inserting the same message twice stores two
        // rows.
        ContentValues values = new ContentValues();

        values.put(MSG_RV_ID, mensagemReservada.getMsgrvId());
        values.put(TBL_USUARIO_USU_ID, mensagemReservada.getTblUsuarioUsuId());
        values.put(MSG_RV_SENDER_ID, mensagemReservada.getMsgrvSenderId());
        values.put(MSG_RV_DATA, mensagemReservada.getMsgrvData());
        values.put(MSG_RV_MSG, mensagemReservada.getMsgrvMsg());
        values.put(USU_NOME, mensagemReservada.getNome());
        values.put(USU_CIDADE, mensagemReservada.getCidade());
        values.put(USU_ESTADO, mensagemReservada.getEstado());
        values.put(USU_DEVOTO_DE, mensagemReservada.getDevotoDe());
        // Android binds a boolean as 1 or 0, which is the value the list methods compare with 1.
        values.put(EXIBIDA, mensagemReservada.isExibida());

        bc.openBanco();
        // insertOrThrow raises SQLException when the row cannot be stored, where insert would
        // return -1.
        bc.getDatabase().insertOrThrow(TABELA_MSG_APOIO, null, values);

    }

    /**
     * Retorna uma lista com todas as mensagens recebidas no banco.
     *
     * @return ArrayList<MensagemReservada>
     */
    public ArrayList<MensagemReservada> listaTodas() {

        ArrayList<MensagemReservada> lista = new ArrayList<MensagemReservada>();

        String[] colunas = {MSG_RV_ID, TBL_USUARIO_USU_ID, MSG_RV_SENDER_ID,
                MSG_RV_DATA, MSG_RV_MSG, USU_NOME, USU_CIDADE, USU_ESTADO,
                USU_DEVOTO_DE, EXIBIDA};

        bc.openBanco();

        // Rows come back ordered by msgrvId ascending; an empty table gives an empty list.
        Cursor cursor = bc.getDatabase().query(TABELA_MSG_APOIO, colunas, null, null, null, null, MSG_RV_ID);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            int msgrvId = cursor.getInt(0);
            int tblUsuarioUsuId = cursor.getInt(1);
            int msgrvSenderId = cursor.getInt(2);
            String msgrvData = cursor.getString(3);
            String msgrvMsg = cursor.getString(4);
            String usuNome = cursor.getString(5);
            String usuCidade = cursor.getString(6);
            String usuEstado = cursor.getString(7);
            String usuDevotoDe = cursor.getString(8);
            // Any stored value other than 1 counts as not shown.
            boolean exibida = (cursor.getInt(9) == 1?true:false);

            // Writes every message text to the debug log.
            Log.d(TAG, msgrvMsg);

            MensagemReservada msg = new MensagemReservada(msgrvId, msgrvData, msgrvMsg, tblUsuarioUsuId, msgrvSenderId,
                    usuNome, usuCidade, usuEstado, usuDevotoDe);
            msg.setExibida(exibida);

            lista.add(msg);
            cursor.moveToNext();

        }

        cursor.close();
        return lista;
    }

    /**
     * Retorna uma lista de mensagens trocadas entre um remetente e um receptor.
     *
     * @param idRemetente id do remetente a ser consultado
     * @param idReceptor id do receptor a ser consultado
     * @return ArrayList<MensagemReservada>
     */
    public ArrayList<MensagemReservada> listaPorRemetenteEReceptor(int idRemetente, int idReceptor) {

        ArrayList<MensagemReservada> lista = new ArrayList<MensagemReservada>();

        String[] colunas = {MSG_RV_ID, TBL_USUARIO_USU_ID, MSG_RV_SENDER_ID,
                MSG_RV_DATA, MSG_RV_MSG, USU_NOME, USU_CIDADE, USU_ESTADO,
                USU_DEVOTO_DE, EXIBIDA};

        // AND binds tighter than OR in SQLite, so this matches both directions of the
        // conversation. For idRemetente 5 and idReceptor 9 it reads msgrvSenderId=5 AND
        // tblUsuarioUsuId=9 or tblUsuarioUsuId=5 AND msgrvSenderId=9.
        String selecao = MSG_RV_SENDER_ID + "=" + idRemetente + " AND " + TBL_USUARIO_USU_ID + "=" +idReceptor +
                " or " + TBL_USUARIO_USU_ID + "=" + idRemetente + " AND " + MSG_RV_SENDER_ID + "=" +idReceptor;

        bc.openBanco();

        Cursor cursor = bc.getDatabase().query(TABELA_MSG_APOIO, colunas, selecao, null, null, null, MSG_RV_ID);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            int msgrvId = cursor.getInt(0);
            int tblUsuarioUsuId = cursor.getInt(1);
            int msgrvSenderId = cursor.getInt(2);
            String msgrvData = cursor.getString(3);
            String msgrvMsg = cursor.getString(4);
            String usuNome = cursor.getString(5);
            String usuCidade = cursor.getString(6);
            String usuEstado = cursor.getString(7);
            String usuDevotoDe = cursor.getString(8);
            boolean exibida = (cursor.getInt(9) == 1);

            Log.d(TAG, msgrvMsg);

            MensagemReservada msg = new MensagemReservada(msgrvId, msgrvData, msgrvMsg, tblUsuarioUsuId, msgrvSenderId,
                    usuNome, usuCidade, usuEstado, usuDevotoDe);
            msg.setExibida(exibida);

            lista.add(msg);
            cursor.moveToNext();

        }

        cursor.close();
        return lista;
    }


    /**
     * Marks a whole conversation as shown with two updates, one per direction. For idRemetente 5
     * and idReceptor 9, the first update sets rows with receiver 9 and sender 5, and the second
     * sets rows with sender 9 and receiver 5.
     */
    public void mudaStatusExibidaParaTodasDaConversa(int idRemetente, int idReceptor){
        ContentValues values = new ContentValues();
        values.put(EXIBIDA, 1);

        bc.openBanco();

        bc.getDatabase().update(TABELA_MSG_APOIO, values, TBL_USUARIO_USU_ID + "=? AND " + MSG_RV_SENDER_ID + "=?",
                new String[]{"" + idReceptor, "" + idRemetente});

        bc.getDatabase().update(TABELA_MSG_APOIO, values, MSG_RV_SENDER_ID + "=? AND " + TBL_USUARIO_USU_ID + "=?",
                new String[]{"" + idReceptor, "" + idRemetente});


    }

    /**
     * Retorna uma lista com todas as mensagens recebidas no banco que o remetente seja <> do usuário logado.
     *
     * @return ArrayList<MensagemReservada>
     */
    public ArrayList<MensagemReservada> listaPorRemetenteDiferenteDe(int idRemetente) {

        ArrayList<MensagemReservada> lista = new ArrayList<MensagemReservada>();

        String[] colunas = {MSG_RV_ID, TBL_USUARIO_USU_ID, MSG_RV_SENDER_ID,
                MSG_RV_DATA, MSG_RV_MSG, USU_NOME, USU_CIDADE, USU_ESTADO,
                USU_DEVOTO_DE, EXIBIDA};

        // Excludes only rows sent by the given id; rows that this id received from others are
        // kept.
        String selecao = MSG_RV_SENDER_ID + "<>" + idRemetente;

        bc.openBanco();

        // Grouping by msgrvSenderId returns one row per distinct sender. The other columns come
        // from a single row of that group, and the groups are then ordered by msgrvId.
        Cursor cursor = bc.getDatabase().query(TABELA_MSG_APOIO, colunas, selecao, null,MSG_RV_SENDER_ID, null, MSG_RV_ID);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            int msgrvId = cursor.getInt(0);
            int tblUsuarioUsuId = cursor.getInt(1);
            int msgrvSenderId = cursor.getInt(2);
            String msgrvData = cursor.getString(3);
            String msgrvMsg = cursor.getString(4);
            String usuNome = cursor.getString(5);
            String usuCidade = cursor.getString(6);
            String usuEstado = cursor.getString(7);
            String usuDevotoDe = cursor.getString(8);
            boolean exibida = (cursor.getInt(9) == 1);

            Log.d(TAG, msgrvMsg);

            MensagemReservada msg = new MensagemReservada(msgrvId, msgrvData, msgrvMsg, tblUsuarioUsuId, msgrvSenderId,
                    usuNome, usuCidade, usuEstado, usuDevotoDe);
            msg.setExibida(exibida);

            lista.add(msg);
            cursor.moveToNext();


        }

        cursor.close();
        return lista;
    }

    /**
     * Altera  mensagens recebidas no banco.
     *
     * @param mensagemReservada
     */
    public void altera(MensagemReservada mensagemReservada) {

        // Every column except msgrvId is rewritten, so the key used for matching never changes.
        ContentValues values = new ContentValues();
        values.put(TBL_USUARIO_USU_ID, mensagemReservada.getTblUsuarioUsuId());
        values.put(MSG_RV_SENDER_ID, mensagemReservada.getMsgrvSenderId());
        values.put(MSG_RV_DATA, mensagemReservada.getMsgrvData());
        values.put(MSG_RV_MSG, mensagemReservada.getMsgrvMsg());
        values.put(USU_NOME, mensagemReservada.getNome());
        values.put(USU_CIDADE, mensagemReservada.getCidade());
        values.put(USU_ESTADO, mensagemReservada.getEstado());
        values.put(USU_DEVOTO_DE, mensagemReservada.getDevotoDe());
        values.put(EXIBIDA, mensagemReservada.isExibida());

        bc.openBanco();

        // Matches on msgrvId, not on the autoincrement ID, so every row sharing that msgrvId is
        // updated; if no row matches, nothing changes.
        bc.getDatabase().update(TABELA_MSG_APOIO, values, MSG_RV_ID + "=?", new String[]{"" + mensagemReservada.getMsgrvId()});

    }


    /**
     * Deleta as mensagens enviadas pelo remetente e as enviadas pelo usuário logado a ele
     *
     * @param idRemetente   remetente da mensagem
     * @param idUsuario id do usuário logado
     */
    public void deletaMensagemReservadaPorRemetente(int idRemetente, int idUsuario) {

        bc.openBanco();
        // Removes everything the given sender sent to any receiver, plus what idUsuario sent to
        // that sender. For 5 and 9 the clause reads msgrvSenderId = 5 OR (msgrvSenderId = 9 AND
        // tblUsuarioUsuId = 5).
        bc.getDatabase().delete(TABELA_MSG_APOIO, MSG_RV_SENDER_ID + " = " + idRemetente + " OR ("
                + MSG_RV_SENDER_ID + " = " + idUsuario + " AND " + TBL_USUARIO_USU_ID + " = " + idRemetente + " ) ", null);

    }


}
