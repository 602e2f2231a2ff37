/*
 * Menu screen that sends the user to one of four mystery sets. Each button starts its matching
 * activity and finishes this one, so only the chosen screen stays on the back stack. The display
 * is kept on while the screen is shown. Pressing back explicitly starts PrincipalActivity instead
 * of relying only on the default back behaviour. All listeners share the intent field, which holds
 * only the most recently created intent.
 */
package com.jaldafen.osantoterco.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jaldafen.osantoterco.R;

public class MisteriosActivity extends Activity {

	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is set on the window before the layout is inflated and keeps the display awake
		// while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_misterios);
		final Button btMistGoz = findViewById(R.id.btnMistGozosos);
		final Button btnMistDolor = findViewById(R.id.btnMistDolorosos);
		final Button btnMistGlory = findViewById(R.id.btnMistGlory);
		final Button btnLumin = findViewById(R.id.btnLuminosos);

		btMistGoz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MisteriosActivity.this,
						MisteriosGozosos.class);
				startActivity(intent);
				// Finishing here means back from the mystery screen cannot return to this menu
				// through the stack.
				finish();
			}
		});

		btnMistDolor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MisteriosActivity.this,
						MisteriosDolorosos.class);
				startActivity(intent);
				finish();
			}
		});

		btnMistGlory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MisteriosActivity.this,
						MisteriosGloriosos.class);
				startActivity(intent);
				finish();
			}
		});

		btnLumin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MisteriosActivity.this,
						MisteriosLuminosos.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * The back key explicitly launches PrincipalActivity before the default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			intent = new Intent(this, PrincipalActivity.class);
			startActivity(intent);
			finish();
		}
		// Every key, back included, still reaches the default handler, so back also performs its
		// normal finish.
		return super.onKeyDown(keyCode, event);
	}

}
