/*
 * Stores public messages in the local MSG_PUBLICA table through a Banco helper. Each row holds the
 * message and a copy of the sender's profile columns, so reads need no join. Each data method
 * calls openBanco, then getDatabase, and runs a single insert, query, update or delete. Both list
 * methods read the same twelve columns in the same order and rebuild MensagemPublica objects by
 * column position, so the campos arrays and the cursor index reads must stay in step.
 */
package com.jaldafen.osantoterco.http.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jaldafen.osantoterco.http.entities.MensagemPublica;

import java.util.ArrayList;

public class MsgPublicaBanco {

    private static final String TAG = "MsgPublicaBanco";
    private final String TABELA_MSG_Publica = "MSG_PUBLICA";
    private final String MSG_PB_ID = "msgpbId";
    private final String MSG_PB_MSG = "msgpbMsg";
    private final String MSG_PB_DATA = "msgpbData";
    private final String TBL_USUARIO_USU_ID = "tblUsuarioUsuId";
    private final String REZEI_POR_VC = "rezeiPorVc";

    /**
     * Sender profile columns stored on each message row; none of the columns holds the password,
     * so senha never reaches the table.
     */
    private final String USU_NOME = "nome";
    private final String USU_EMAIL = "email";
    private final String USU_CIDADE = "cidade";
    private final String USU_PAIS = "pais";
    private final String USU_ESTADO = "estado";
    private final String USU_DEVOTO_DE = "devotoDe";
    private final String REZEI = "rezei";

    private Banco bc;

    public MsgPublicaBanco(Context contexto) {
        bc = new Banco(contexto);
    }

    /**
     * Writes every column, including the id the object carries, so the row key comes from the
     * caller rather than being generated. insertOrThrow raises an SQLException when the row cannot
     * be inserted instead of returning -1.
     */
    public void insert(MensagemPublica mensagemPublica){
        ContentValues cv = new ContentValues();
        cv.put(MSG_PB_ID, mensagemPublica.getMsgpbId());
        cv.put(TBL_USUARIO_USU_ID, mensagemPublica.getTblUsuarioUsuId());
        cv.put(MSG_PB_DATA, mensagemPublica.getMsgpbData());
        cv.put(REZEI_POR_VC, mensagemPublica.getRezeiPorVc());
        cv.put(MSG_PB_MSG, mensagemPublica.getMsgpbMsg());
        cv.put(REZEI, mensagemPublica.getRezei());
        cv.put(USU_NOME, mensagemPublica.getNome());
        cv.put(USU_EMAIL, mensagemPublica.getEmail());
        cv.put(USU_CIDADE, mensagemPublica.getCidade());
        cv.put(USU_PAIS, mensagemPublica.getPais());
        cv.put(USU_ESTADO, mensagemPublica.getEstado());
        cv.put(USU_DEVOTO_DE, mensagemPublica.getDevotoDe());
        bc.openBanco();
        bc.getDatabase().insertOrThrow(TABELA_MSG_Publica, null, cv);
    }

    public ArrayList<MensagemPublica> listaTodas(){
        ArrayList<MensagemPublica> mensagens = new ArrayList<>();
        String[] campos = {MSG_PB_ID, TBL_USUARIO_USU_ID, REZEI_POR_VC, MSG_PB_DATA, MSG_PB_MSG,
                USU_NOME, USU_CIDADE, USU_ESTADO, USU_DEVOTO_DE, USU_EMAIL, REZEI, USU_PAIS};
        bc.openBanco();
        // Ordering by msgpbId gives ascending ids, the opposite of MensagemPublica.compareTo,
        // which puts the highest id first.
        Cursor cursor = bc.getDatabase().query(TABELA_MSG_Publica, campos, null, null, null, null, MSG_PB_ID);
        cursor.moveToFirst();

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        while(!cursor.isAfterLast()){
            int idMsg = cursor.getInt(0);
            int tblUsuarioUsuId = cursor.getInt(1);
            int rezeiPorVc = cursor.getInt(2);
            String msgpbData = cursor.getString(3);
            String msgpbMsg = cursor.getString(4);
            String nome = cursor.getString(5);
            String cidade = cursor.getString(6);
            String estado = cursor.getString(7);
            String devotoDe = cursor.getString(8);
            String email = cursor.getString(9);
            int rezei = cursor.getInt(10);
            String pais = cursor.getString(11);
            // The constructor takes no rezeiPorVc, rezei or pais, so those are set just below;
            // senha is passed as an empty string because it is not among the columns read.
            MensagemPublica mensagemPublica = new MensagemPublica(idMsg,msgpbData,
                    msgpbMsg,tblUsuarioUsuId,nome,cidade, estado, email,"", devotoDe);
            mensagemPublica.setRezeiPorVc(rezeiPorVc);
            mensagemPublica.setRezei(rezei);
            mensagemPublica.setPais(pais);
            mensagens.add(mensagemPublica);
            cursor.moveToNext();
        }
        cursor.close();
        return  mensagens;
    }

    public ArrayList<MensagemPublica> listaPorRemetenteEReceptor(int remetenteId, int receptorId){
        ArrayList<MensagemPublica> mensagens = new ArrayList<>();
        String[] campos = {MSG_PB_ID, TBL_USUARIO_USU_ID, REZEI_POR_VC, MSG_PB_DATA, MSG_PB_MSG,
                USU_NOME, USU_CIDADE, USU_ESTADO, USU_DEVOTO_DE, USU_EMAIL, REZEI, USU_PAIS};

        // Mensagens entre os dois usuários, nos dois sentidos
        String where = REZEI_POR_VC+"="+remetenteId+" AND "+TBL_USUARIO_USU_ID+"="+receptorId
                +" or "+TBL_USUARIO_USU_ID+"="+remetenteId+" AND "+REZEI_POR_VC+"="+receptorId;

        bc.openBanco();
        // SQL gives AND higher precedence than OR, so the clause reads (rezeiPorVc=remetente AND
        // usuId=receptor) OR (usuId=remetente AND rezeiPorVc=receptor). With remetenteId 3 and
        // receptorId 7 it matches rows with rezeiPorVc 3 and tblUsuarioUsuId 7, as well as rows
        // with tblUsuarioUsuId 3 and rezeiPorVc 7.
        Cursor cursor = bc.getDatabase().query(TABELA_MSG_Publica, campos, where, null, null, null, MSG_PB_ID);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            int idMsg = cursor.getInt(0);
            int tblUsuarioUsuId = cursor.getInt(1);
            int rezeiPorVc = cursor.getInt(2);
            String msgpbData = cursor.getString(3);
            String msgpbMsg = cursor.getString(4);
            String nome = cursor.getString(5);
            String cidade = cursor.getString(6);
            String estado = cursor.getString(7);
            String devotoDe = cursor.getString(8);
            String email = cursor.getString(9);
            int rezei = cursor.getInt(10);
            String pais = cursor.getString(11);
            MensagemPublica mensagemPublica = new MensagemPublica(idMsg,msgpbData,
                    msgpbMsg,tblUsuarioUsuId,nome,cidade, estado, email,"", devotoDe);
            mensagemPublica.setRezeiPorVc(rezeiPorVc);
            mensagemPublica.setRezei(rezei);
            mensagemPublica.setPais(pais);
            mensagens.add(mensagemPublica);
            cursor.moveToNext();
        }
        cursor.close();
        return  mensagens;
    }

    /**
     * Changes only rezeiPorVc on the row whose msgpbId matches, with the id bound as a string
     * argument. When no row matches, nothing is changed and no error is raised, since the update
     * count is not checked.
     */
    public void alteraRezeiPorVc(MensagemPublica mensagemPublica) {
        ContentValues cv = new ContentValues();
        cv.put(REZEI_POR_VC, mensagemPublica.getRezeiPorVc());
        bc.openBanco();
        bc.getDatabase().update(TABELA_MSG_Publica, cv, MSG_PB_ID + "=?", new String[]{""+mensagemPublica.getMsgpbId()});
    }

    /**
     * Rewrites every stored column of the row with the object's msgpbId, including that id itself
     * with the same value, so any field left null on the object is written as NULL.
     */
    public void altera(MensagemPublica mensagemPublica) {
        ContentValues cv = new ContentValues();
        cv.put(MSG_PB_ID, mensagemPublica.getMsgpbId());
        cv.put(TBL_USUARIO_USU_ID, mensagemPublica.getTblUsuarioUsuId());
        cv.put(MSG_PB_DATA, mensagemPublica.getMsgpbData());
        cv.put(REZEI_POR_VC, mensagemPublica.getRezeiPorVc());
        cv.put(MSG_PB_MSG, mensagemPublica.getMsgpbMsg());
        cv.put(REZEI, mensagemPublica.getRezei());
        cv.put(USU_NOME, mensagemPublica.getNome());
        cv.put(USU_EMAIL, mensagemPublica.getEmail());
        cv.put(USU_CIDADE, mensagemPublica.getCidade());
        cv.put(USU_PAIS, mensagemPublica.getPais());
        cv.put(USU_ESTADO, mensagemPublica.getEstado());
        cv.put(USU_DEVOTO_DE, mensagemPublica.getDevotoDe());
        bc.openBanco();
        bc.getDatabase().update(TABELA_MSG_Publica, cv, MSG_PB_ID + "=?", new String[]{""+mensagemPublica.getMsgpbId()});
    }

    /**
     * Removes the row with this id; an id with no row deletes nothing.
     */
    public void deletaMensagemPublicaPorID(int msgPbId) {
        bc.openBanco();
        bc.getDatabase().delete(TABELA_MSG_Publica, MSG_PB_ID + "=?", new String[]{""+msgPbId});
    }
}
