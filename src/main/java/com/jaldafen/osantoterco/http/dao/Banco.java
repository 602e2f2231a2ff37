/*
 * Opens the app's SQLite file banco.db at schema version 1 through an inner SQLiteOpenHelper. On
 * first open the helper creates the CONFIG, MSG_APOIO and MSG_PUBLICA tables, and on a version
 * change it drops and recreates them. The helper is held in a static field, so every Banco object
 * shares the first one created, while each Banco keeps its own SQLiteDatabase reference. Callers
 * must call openBanco before getDatabase or setForeignKeyEnabled, because until then the database
 * field is null.
 */
package com.jaldafen.osantoterco.http.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldafen.osantoterco.http.utilitarios.Utils;

public class Banco {
    private final String DB_NAME = "banco.db";
    private final int VERSION = 1;
    private SQLiteDatabase banco;
    /**
     * Static, so it is created once per process with the context of the first Banco that opens;
     * later Banco objects reuse it.
     */
    private static BancoHelper instance;
    private Context context;

    public Banco(Context context) {
        super();
        this.context = context;
    }


    /**
     * Inner, non-static class, so it reads DB_NAME, VERSION and context from the Banco that built
     * it.
     */
    class BancoHelper extends SQLiteOpenHelper {


        public BancoHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        //Construcao tabelas
            db.execSQL("PRAGMA FOREIGN_KEYS = ON;");
            db.execSQL("CREATE TABLE IF NOT EXISTS CONFIG (" +
                    "CONFIG_ID INTEGER PRIMARY KEY AUTOINCREMENT " +
                    ",NOTIFICACAO INTEGER," +
                    "NOTIFICACAO_MADRUGA INTEGER," +
                    "RECEBER_NOTIFICACAO_MSGS INTEGER" +
                    ");");

            // Besides its own autoincrement ID, each message table keeps the server's message id
            // (msgrvId or msgpbId) as a plain column with no uniqueness rule.
            db.execSQL("CREATE TABLE IF NOT EXISTS MSG_APOIO (" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT " +
                    ", msgrvId INTEGER " +
                    "  ,tblUsuarioUsuId INTEGER,msgrvSenderId INTEGER,msgrvData TEXT,msgrvMsg TEXT,nome TEXT," +
                    " cidade TEXT, estado TEXT,devotoDe TEXT,exibida INTEGER);");

            db.execSQL("CREATE TABLE IF NOT EXISTS MSG_PUBLICA (" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT " +
                    ", msgpbId INTEGER " +
                    "  ,msgpbData TEXT,msgpbMsg TEXT,tblUsuarioUsuId INTEGER,rezeiPorVc INTEGER,nome TEXT," +
                    "cidade TEXT,estado TEXT,email TEXT,devotoDe TEXT,rezei INTEGER,pais TEXT" +
                    ");");

        }

        /**
         * Runs when VERSION is above the stored version. All rows in the three tables are lost,
         * Utils.clearApplicationData is called with the enclosing context, and the tables are
         * recreated empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            db.execSQL("DROP TABLE  IF EXISTS CONFIG");
            db.execSQL("DROP TABLE  IF EXISTS MSG_APOIO");
            db.execSQL("DROP TABLE  IF EXISTS MSG_PUBLICA");
            Utils utils = new Utils();
            utils.clearApplicationData(context);
            onCreate(db);
        }

    }

    public Banco openBanco() {
        if (instance == null) {
            instance = new BancoHelper(context);
        }
        // Called on every open; SQLiteOpenHelper hands back its already open database on later
        // calls.
        banco = instance.getWritableDatabase();
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return banco;
    }

    public  void setForeignKeyEnabled(boolean status){
        String habilita= "PRAGMA FOREIGN_KEYS = ON;";
        if(status)
            banco.execSQL(habilita);
        else
            banco.execSQL("PRAGMA FOREIGN_KEYS = OFF;");
    }


}
