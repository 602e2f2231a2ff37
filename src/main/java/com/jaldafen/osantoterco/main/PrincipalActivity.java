/*
 * The launcher: the main menu, from which the rosary, the Salve Rainha, the messages area, the
 * about screen and the offer are opened. The screens that end return here.
 */
package com.jaldafen.osantoterco.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.http.main.TelaLogin;

public class PrincipalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal);

		abreAoClicar(R.id.btnTerco, MisteriosActivity.class);
		abreAoClicar(R.id.btnSalve, SalveActivity.class);
		// TelaLogin goes on to TelaHome by itself when a user is logged in.
		abreAoClicar(R.id.btnPedidos, TelaLogin.class);
		abreAoClicar(R.id.btnSobre, Sobre.class);
		abreAoClicar(R.id.btnOfertas, OfertasActivity.class);
	}

	private void abreAoClicar(int idBotao, final Class<? extends Activity> tela) {
		findViewById(idBotao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrincipalActivity.this, tela));
			}
		});
	}
}
