/*
 * Wraps a one-table SQLite store of text values, each row keyed by an auto-incremented id. open()
 * must run first: it builds the helper and the writable handle that every other method uses, and
 * fechaBanco closes that handle. setVouF appends a new row and never overwrites old ones. verifica
 * and getData both scan all rows and keep the value of the last row read. verifica also publishes
 * that value to the static vOuF, which is shared by every instance.
 */
package com.jaldafen.osantoterco.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CriaBanco {

	public static final String KEY_ID = "_id";
	public static final String KEY_VF = "vouf";
	
	/**
	 * Shared by all instances: it holds "v" until verifica runs, and verifica sets it to "" when
	 * the table has no rows.
	 */
	public static String vOuF = "v";

	// informação do banco
	private static String DATABASE_NOME = "Banco.db";
	private static String TABLE = "Tabela";
	private static int DATABASE_VERSION = 1; // se alterar a versão vai no
												// onUpgrade e apaga a tabela

	private DbHelper myHelper;
	private final Context context;
	private SQLiteDatabase database;

	// construtor da classe

	public CriaBanco(Context contexto) {
		this.context = contexto;
	}

	// abre o banco para escrita
	public CriaBanco open() {
		myHelper = new DbHelper(context);
		// On first use this creates the file and triggers DbHelper.onCreate, so the table exists
		// before any query.
		database = myHelper.getWritableDatabase();
		return this;
	}

	public void fechaBanco() {
		database.close();
	}

	// guarda em vOuF o último valor gravado
	public void verifica() {
		String[] colunas = { KEY_ID, KEY_VF };
		Cursor c = this.database.query(TABLE, colunas, null, null, null, null,
				null);
		String result = "";

		// Each row overwrites result, so it ends holding the value of the last row in cursor
		// order, e.g. rows "v","f" give "f".
		for (c.moveToFirst(); c.isAfterLast() != true; c.moveToNext())
			result = c.getString(1);
		c.close();
		vOuF = result;
	}

	public void setVouF(String vouf) {
		ContentValues values = new ContentValues();

		values.put(KEY_VF, vouf);

		database.insert(TABLE, null, values);
	}

	public String getData() {
		String[] colunas = { KEY_ID, KEY_VF };
		Cursor cursor = database.query(TABLE, colunas, null, null, null, null,
				null);
		String result = "";

		for (cursor.moveToFirst(); cursor.isAfterLast() != true; cursor
				.moveToNext())
			result = cursor.getString(1);

		if (cursor == null)
			return "nada";

		cursor.close();
		return result;
	}

	// classes internas
	private class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DATABASE_NOME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			// The value column is TEXT, and _id auto-increments, so every insert adds a row with a
			// larger id.
			String sql = "CREATE TABLE " + TABLE + " ( " + KEY_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT , " + KEY_VF
					+ " TEXT);";
			_db.execSQL(sql);

		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			// Raising DATABASE_VERSION drops the table, so every stored value is lost and the
			// table is recreated empty.
			_db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(_db);
		}

	}

}
