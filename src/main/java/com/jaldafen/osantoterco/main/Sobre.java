/*
 * Shows the about screen: the app's version from Fachada, an icon that opens EmailActivity, and an
 * icon that shares a text message through any app handling ACTION_SEND. Back returns to
 * PrincipalActivity.
 */
package com.jaldafen.osantoterco.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;

public class Sobre extends Activity {

	public static final String TAG = "Sobre";
	
	Intent intent;
	
	private ImageView imageEmail;
	private ImageView imageShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre);

		imageEmail = findViewById(R.id.imageviewEmail);
		imageShare = findViewById(R.id.imageViewShare);
		
		// Pega a versão do App
		TextView tvVersion = findViewById(R.id.tv_version);
		Fachada fachada = new Fachada();
		// The version name fills the placeholder in the versao string resource.
		tvVersion.setText(getString(R.string.versao, fachada.getVersionName(this)));
		
		imageEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(Sobre.this, EmailActivity.class));

			}
		});
		
		imageShare.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// A plain-text ACTION_SEND lets the user choose which app does the sharing.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Baixe o app O Santo Terço clique no link: https://play.google.com/store/apps/details?id=com.jaldafen.osantoterco");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back opens PrincipalActivity explicitly and finishes this screen, instead of only
		// returning to the previous one.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			intent = new Intent(this, PrincipalActivity.class);
			startActivity(intent);
			finish();
			
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
