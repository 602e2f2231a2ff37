/*
 * Reads and writes the notification settings in the CONFIG table through its own Banco, and opens
 * the database on every call.
 */
package com.jaldafen.osantoterco.http.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ConfiguracaoDao {

	private Banco banco;
	
	public ConfiguracaoDao(Context context) {
		this.banco = new Banco(context);
	}

	
	/**
	 * An empty table leaves the Configuracao defaults in place. With several rows, each row
	 * overwrites the fields, so the last row the cursor yields wins. Cursor indexes 0 to 2 follow
	 * the colunas order.
	 */
	public Configuracao getConfig(){
		
		this.banco.openBanco();
		
		Configuracao config = new Configuracao();
		
		String[] colunas = {"NOTIFICACAO","NOTIFICACAO_MADRUGA","RECEBER_NOTIFICACAO_MSGS"};
		
		Cursor cursor = this.banco.getDatabase().query("CONFIG", colunas, null, null,null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
        	config.setNotificacao(cursor.getInt(0));
        	config.setNotificacaoMadruga(cursor.getInt(1));
        	config.setNotificacaoMsgs(cursor.getInt(2));
        	
            cursor.moveToNext();
        }//fim while
        cursor.close();
		
		return config;
	}
	
	/**
	 * Inserts a new row on every call instead of updating one, so CONFIG grows by one row per save
	 * and getConfig then reads whichever row comes last.
	 */
	public void salvaConfig(Configuracao config) {
		
    	 ContentValues valores = new ContentValues();
    	 valores.put("NOTIFICACAO", config.getNotificacao());
    	 valores.put("NOTIFICACAO_MADRUGA", config.getNotificacaoMadruga());
    	 valores.put("RECEBER_NOTIFICACAO_MSGS", config.getNotificacaoMsgs());
    	
    	 this.banco.openBanco();
    	
    	 banco.getDatabase().insert("CONFIG", null, valores);
		
	}
	
}
