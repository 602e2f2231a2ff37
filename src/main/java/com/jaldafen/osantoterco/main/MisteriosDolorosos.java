/*
 * Plays a guided audio sequence as a state machine driven by audio completion. Each finished clip
 * calls onCompletion, which resets the player and calls start(), and start() picks the next clip
 * from the stage counter gloria and the clip counter avemaria. Stage 0 is the introduction. Stages
 * 1 to 5 each play an announcement clip that marks a cross and changes the background, then ten
 * repeated clips that mark one ball each. Stage 6 plays the closing clip and stage 7 returns to
 * the main screen. The drawer menu and the next button jump ahead by seeking near the end of the
 * current clip, so completion fires and the machine advances. A phone listener pauses playback
 * while the phone rings and resumes it when the line goes idle.
 */
package com.jaldafen.osantoterco.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaldafen.osantoterco.R;

import java.io.IOException;

public class MisteriosDolorosos extends Activity implements
		OnCompletionListener {

	/**
	 * Stage index: 0 intro, 1–5 mysteries, 6 closing clip, 7 finished; onCreate plays the intro
	 * and moves it straight to 1.
	 */
	int gloria;
	/**
	 * 0 means the announcement plays next; after the announcement it counts up through the
	 * repeated clips, and reaching 11 resets it to 0 and advances gloria.
	 */
	int avemaria = 0;
	private ImageView cross1, cross2, cross3, cross4, cross5;
	private ImageView ball1, ball2, ball3, ball4, ball5, ball6, ball7, ball8,
			ball9, ball10;

	RelativeLayout layoutDolor;
	MediaPlayer media;
	/**
	 * Set only by stop(); once true, onCompletion no longer advances the sequence.
	 */
	private boolean stop;
	private PhoneStateListener callStateListener;
	/**
	 * Set when a ringing phone paused the clip, so idle resumes that pause and not the user's.
	 */
	private boolean pausadoPeloTelefone;
	/**
	 * Backgrounds: index gloria-1 for mysteries 1–5, index 5 for the closing stage.
	 */
	private int[] imagens;
	private AssetFileDescriptor afd;
	/**
	 * Opened once and reused as the data source for every repeated clip.
	 */
	private AssetFileDescriptor afdAvemaria;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_misterios_dolorozos);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		layoutDolor = findViewById(R.id.layoutDoloroso);
		
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.left_drawer);
		
		media = new MediaPlayer();
		// Evento que chama o proximo
		media.setOnCompletionListener(this);
		
		// Drawer positions 0–6 equal the stage numbers handed to setMisterio.
		String[] menu = {"Introdução", "Primeiro Mistério", "Segundo Mistério", "Terceiro Mistério", "Quarto Mistério", "Quinto Mistério", "Salve Rainha"};
		
		mDrawerList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, menu));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					mDrawerLayout.closeDrawers();
					setMisterio(0);
					break;
				case 1:
					mDrawerLayout.closeDrawers();
					setMisterio(1);
					break;
				case 2:
					mDrawerLayout.closeDrawers();
					setMisterio(2);
					break;
				case 3:
					mDrawerLayout.closeDrawers();
					setMisterio(3);
					break;
				case 4:
					mDrawerLayout.closeDrawers();
					setMisterio(4);
					break;
				case 5:
					mDrawerLayout.closeDrawers();
					setMisterio(5);
					break;
				case 6:
					mDrawerLayout.closeDrawers();
					setMisterio(6);
					break;

				default:
					break;
				}
			}
		});
		
		// The intro is played here directly and gloria is incremented, so the first completion
		// plays mystery 1's announcement.
		afd = this.getResources().openRawResourceFd(R.raw.introducao);
		afdAvemaria = this.getResources().openRawResourceFd(R.raw.ave_maria);
		try {
			media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			media.prepare();
			media.start();
			gloria++;
		} catch (IOException e) {
			e.printStackTrace();
		}
		layoutDolor.setBackgroundResource(R.drawable.dolorosos1);
		cross1 = findViewById(R.id.imageCrossDolor1);
		cross2 = findViewById(R.id.imageCrossDolor2);
		cross3 = findViewById(R.id.imageCrossDolor3);
		cross4 = findViewById(R.id.imageCrossDolor4);
		cross5 = findViewById(R.id.imageCrossDolor5);
		ball1 = findViewById(R.id.imageBallDolor1);
		ball2 = findViewById(R.id.imageBallDolor2);
		ball3 = findViewById(R.id.imageBallDolor3);
		ball4 = findViewById(R.id.imageBallDolor4);
		ball5 = findViewById(R.id.imageBallDolor5);
		ball6 = findViewById(R.id.imageBallDolor6);
		ball7 = findViewById(R.id.imageBallDolor7);
		ball8 = findViewById(R.id.imageBallDolor8);
		ball9 = findViewById(R.id.imageBallDolor9);
		ball10 = findViewById(R.id.imageBallDolor10);

		imagens = new int[6];

		imagens[0] = R.drawable.dolorosos1;
		imagens[1] = R.drawable.dolorosos2;
		imagens[2] = R.drawable.dolorosos3;
		imagens[3] = R.drawable.dolorosos4;
		imagens[4] = R.drawable.dolorosos5;
		imagens[5] = R.drawable.salve;

		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		callStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				// Pauses only if audio is playing while the phone rings; idle restarts only a
				// player that the ringing paused, not one paused by the user.
				if (state == TelephonyManager.CALL_STATE_RINGING
						&& media != null) {
					if (media.isPlaying()) {
						media.pause();
						pausadoPeloTelefone = true;
					}
				}
				if (state == TelephonyManager.CALL_STATE_IDLE && media != null) {
					if (!media.isPlaying() && pausadoPeloTelefone)
						media.start();
					pausadoPeloTelefone = false;
				}
			}
		};
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Pula para o mistério escolhido: leva o áudio atual ao fim para que
	 * onCompletion comece a partir do mistério indicado.
	 */
	private void setMisterio(int misterio) {
		
			// Sets the stage, restarts the clip count and seeks 100 ms before the end so the
			// current clip completes and start() runs the chosen stage, e.g. position 3 gives
			// gloria 3, avemaria 0, then the third announcement with crosses 1–3 marked.
			this.gloria = misterio;
			this.avemaria = 0;
			media.seekTo(media.getDuration()-100);
			clearAvemarias();
			clearGlorias();
		
	}

	private void clearGlorias() {
		ImageView[] cross = { cross1, cross2, cross3,
				cross4, cross5 };
		for (int i = 0; i < 5; i++)
			cross[i].setVisibility(View.INVISIBLE);
	}

	/**
	 * Expects the player already reset by onCompletion; picks and starts exactly one clip per call
	 * and updates the counters for the next completion.
	 */
	private void start() throws IOException {
		switch (this.gloria) {
		case 0:
			layoutDolor.setBackgroundResource(imagens[0]);
			afd = this.getResources().openRawResourceFd(R.raw.introducao);
			media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			media.prepare();
			media.start();
			gloria++;
			break;
		case 1: {
			// On the announcement pass, balls are cleared, the announcement plays, crosses are
			// marked and the count moves to 1; later passes play a repeated clip.
			if (avemaria == 0) {
				clearAvemarias();
				afd = this.getResources().openRawResourceFd(
						R.raw.primeiro_dolor);
				media.reset();
				media.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				marcaGloria();
				avemaria = 1;
			} else
				rodaAvemaria();
			break;
		}
		case 2: {
			if (avemaria == 0) {
				clearAvemarias();
				afd = this.getResources().openRawResourceFd(
						R.raw.segundo_dolor);
				media.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				marcaGloria();
				avemaria = 1;
			} else
				rodaAvemaria();
			break;
		}
		case 3: {
			if (avemaria == 0) {
				clearAvemarias();
				afd = this.getResources().openRawResourceFd(
						R.raw.terceiro_dolor);
				media.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				marcaGloria();
				avemaria = 1;
			} else
				rodaAvemaria();
			break;
		}
		case 4: {
			if (avemaria == 0) {
				clearAvemarias();
				afd = this.getResources().openRawResourceFd(R.raw.quarto_dolor);
				media.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				marcaGloria();
				avemaria = 1;
			} else
				rodaAvemaria();
			break;
		}
		case 5: {
			if (avemaria == 0) {
				clearAvemarias();
				afd = this.getResources().openRawResourceFd(R.raw.quinto_dolor);
				media.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				marcaGloria();
				avemaria = 1;
			} else
				rodaAvemaria();
			break;
		}
		case 6: {
			// Set to 7 before playing, so the closing clip's completion goes to case 7 and leaves
			// for the main screen.
			gloria = 7;
			layoutDolor.setBackgroundResource(imagens[5]);
			clearAvemarias();
			clearGlorias();
			afd = this.getResources().openRawResourceFd(R.raw.salve_bencao);
			media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			media.prepare();
			media.start();
			break;
		}
		case 7: {
			Intent intent = new Intent(this, PrincipalActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		}

	}

	/**
	 * Marks balls before incrementing: avemaria 1 lights ball 1 and becomes 2, and so on; at 10,
	 * balls 1–10 are lit and it becomes 11.
	 */
	private void rodaAvemaria() throws IOException {
		media.setDataSource(afdAvemaria.getFileDescriptor(),
				afdAvemaria.getStartOffset(), afdAvemaria.getLength());
		media.prepare();
		media.start();
		marcaAvemarias();
		avemaria++;

		// Eleven means ten repeated clips have started, so the count resets and the next
		// completion plays the next mystery's announcement.
		if (avemaria > 10) {
			avemaria = 0;
			gloria++;
		}
	}

	// pinta as bolinhas das ave-marias já rezadas
	private void marcaAvemarias() {

		ImageView[] ball = new ImageView[] { ball1, ball2, ball3, ball4, ball5,
				ball6, ball7, ball8, ball9, ball10 };

		if (avemaria == 1) {
			ball[0].setVisibility(View.VISIBLE);
		}

		else {

			// Lights balls 1 to avemaria; the avemaria == 1 branch above gives the same single
			// ball.
			for (int i = 1; i <= avemaria; i++) {
				ball[i - 1].setVisibility(View.VISIBLE);
			}
		}

	}

	private void clearAvemarias() {
		ImageView[] ball = new ImageView[] { ball1, ball2, ball3, ball4, ball5,
				ball6, ball7, ball8, ball9, ball10 };

		for (int i = 0; i < 10; i++)
			ball[i].setVisibility(View.INVISIBLE);
	}

	// desenha a cruz nas esferas
	private void marcaGloria() {

		ImageView[] cross = new ImageView[] { cross1, cross2, cross3, cross4,
				cross5 };

		// Only valid for gloria 1–5: e.g. gloria 3 sets the third background and shows crosses
		// 1–3.
		if (gloria == 1) {
			cross[0].setVisibility(View.VISIBLE);
			layoutDolor.setBackgroundResource(imagens[0]);
		} else {
			layoutDolor.setBackgroundResource(imagens[gloria - 1]);
			for (int i = 1; i <= gloria; i++) {
				cross[i - 1].setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Stops and releases the player and sets the flag, so a late completion callback does not
	 * restart playback, and clears the field for the call listener.
	 */
	private void stop() {
		media.stop();
		media.release();
		stop = true;
		media = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling the field makes the phone listener's and onCompletion's null checks skip the
		// released player.
		if (this.media != null) {
			this.media.release();
			this.media = null;
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		try {
			afd.close();
			afdAvemaria.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		if (!stop) {
			if (media != null) {
				media.reset();

				try {
					// The last stage clip is done with; start() opens the next one.
					afd.close();
					start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Back halts the audio, returns to the mystery menu and finishes this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			stop();
			Intent intent = new Intent(this, MisteriosActivity.class);
			startActivity(intent);
			finish();

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.misterios_dolorosos_menu, menu);
		menu.findItem(R.id.action_play_pause);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = true;

		// action_play_pause
		if (id == R.id.action_play_pause) {
			if (media.isPlaying())
				media.pause();
			else
				media.start();
			// action_next
		} else if (id == R.id.action_next) {
			// Seeks 500 ms before the end so completion advances one clip; ignored once the
			// sequence reaches stage 7.
			if (gloria < 7)
				media.seekTo(media.getDuration() - 500);
		} else {
			// The home button toggles the drawer, then default handling still runs.
			if (id == android.R.id.home) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList))
					mDrawerLayout.closeDrawers();
				else
					mDrawerLayout.openDrawer(mDrawerList);
			}
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	 
	 public boolean onTouchEvent(MotionEvent event) {
		 switch (event.getAction())
		 {			 
		 case MotionEvent.ACTION_UP:
			 
		 }
		return super.onTouchEvent(event);
	 }

}
