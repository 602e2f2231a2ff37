/*
 * Plays the Joyful Mysteries rosary as a chain of audio clips and marks progress on screen. Each
 * clip's end fires onCompletion, which resets the player and calls start(). start() picks the next
 * clip from two counters: gloria for the stage and avemaria for the position inside a mystery. The
 * helper methods show or hide the cross and ball images and swap the background. The drawer menu,
 * the "next" action and the phone-state listener change the same player and counters from outside.
 * They either seek to the end of the current clip or pause and resume it.
 */
package com.jaldafen.osantoterco.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaldafen.osantoterco.R;

import java.io.IOException;

/**
 * A tela para ver a imagem dos Mistérios Gozosos.
 * 
 */

public class MisteriosGozosos extends Activity implements MediaPlayer.OnCompletionListener{
	/**
	 * Descriptor of the current non-Ave Maria clip. Every stage that plays a prayer text or the
	 * intro reassigns it.
	 */
	private AssetFileDescriptor afd;
	/**
	 * Opened once in onCreate and reused as the data source for every Ave Maria clip.
	 */
	private AssetFileDescriptor afdAvemaria;
	MediaPlayer media;
	/**
	 * Indexes 0–4 hold the five mystery backgrounds and index 5 the Salve Rainha background;
	 * marcaGloria reads index gloria-1.
	 */
	private int[] imagens;
	private boolean fullScreen;
	/**
	 * Only stop() sets this; once it is true, onCompletion stops advancing the sequence.
	 */
	private boolean  stop;
	private PhoneStateListener stateListener;
	/**
	 * Set when a ringing phone paused the clip, so idle resumes that pause and not the user's.
	 */
	private boolean pausadoPeloTelefone;
	private ImageView cross1;
	private ImageView cross2;
	private ImageView cross3;
	private ImageView cross4;
	private ImageView cross5;
	private ImageView ball1;
	private ImageView ball2;
	private ImageView ball3;
	private ImageView ball4;
	private ImageView ball5;
	private ImageView ball6;
	private ImageView ball7;
	private ImageView ball8;
	private ImageView ball9;
	private ImageView ball10;
	/**
	 * Stage counter read by start(): 0 is the intro, 1–5 the mysteries, 6 the Salve Rainha, and 7
	 * leaves the screen.
	 */
	int gloria;
	/**
	 * 0 means the next clip is the mystery text; 1–10 is the number of the next Ave Maria. 11
	 * exists only briefly inside rodaAvemaria before it wraps back to 0.
	 */
	int avemaria=0;
	RelativeLayout layoutGoz;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the display awake for the whole playback, which runs with no touch input.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_misterios_gozosos);

		layoutGoz = findViewById(R.id.layoutGozoso);

		// Create a new MediaPlayer to play the music file
		media = new MediaPlayer();
		// Registering this activity as the completion listener is what drives the whole sequence;
		// without it only the intro would play.
		media.setOnCompletionListener(this);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawerLayout= findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.left_drawer);
		final String[] menu = new String[]{"Introdução", "Primeiro Mistério",
				"Segundo Mistério", "Terceiro Mistério", "Quarto Mistério",
				"Quinto Mistério", "Salve Rainha"};
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menu);
		mDrawerList.setAdapter(menuAdapter);
		mDrawerList
		.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				// The drawer position is passed straight to setMisterio as the new gloria, so row
				// 0 is the intro and row 6 the Salve Rainha.
				switch(pos){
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
				}
			}
		});

		// define qual arquivo para tocar a introdução do terço gozoso.
		afd = getResources().openRawResourceFd(R.raw.introducao);
		// The intro starts here directly rather than through start(), and gloria becomes 1. When
		// the intro ends, start() therefore goes to case 1 and the first mystery.
		afdAvemaria = getResources().openRawResourceFd(R.raw.ave_maria);
		try {
			media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			media.prepare();
			media.start();
			gloria++;
		} catch (IOException e) {
			e.printStackTrace();
		}
		layoutGoz.setBackgroundResource(R.drawable.gozosos1);
		cross1 = findViewById(R.id.imageCrossGoz1);
		cross2 = findViewById(R.id.imageCrossGoz2);
		cross3 = findViewById(R.id.imageCrossGoz3);
		cross4 = findViewById(R.id.imageCrossGoz4);
		cross5 = findViewById(R.id.imageCrossGoz5);

		ball1 = findViewById(R.id.imageBallGoz1);
		ball2 = findViewById(R.id.imageBallGoz2);
		ball3 = findViewById(R.id.imageBallGoz3);
		ball4 = findViewById(R.id.imageBallGoz4);
		ball5 = findViewById(R.id.imageBallGoz5);
		ball6 = findViewById(R.id.imageBallGoz6);
		ball7 = findViewById(R.id.imageBallGoz7);
		ball8 = findViewById(R.id.imageBallGoz8);
		ball9 = findViewById(R.id.imageBallGoz9);
		ball10 = findViewById(R.id.imageBallGoz10);

		// guarda as imagens dos mistérios em um vetor
		imagens = new int[6];
		imagens[0] = R.drawable.gozosos1;
		imagens[1] =R.drawable.gozosos2;
		imagens[2] =R.drawable.gozosos3;
		imagens[3] =R.drawable.gozosos4;
		imagens[4] =R.drawable.gozosos5;
		imagens[5] = R.drawable.salve;

		// por padrão, o modo fullscreen é habilitado.
		fullScreen = true;

		// Get the telephony manager
		TelephonyManager phoneManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		// Listener for PhoneState changes
		stateListener = new PhoneStateListener() {
			// Pauses playback while the phone rings and resumes that pause when the call state
			// reports idle.
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Pause the MediaPlayer
				if(state == TelephonyManager.CALL_STATE_RINGING &&
						media != null && media.isPlaying()){
					media.pause();
					pausadoPeloTelefone = true;
				}

				// Resume playing
				if(state == TelephonyManager.CALL_STATE_IDLE &&
						media != null && !media.isPlaying() && pausadoPeloTelefone)
					media.start();
				if(state == TelephonyManager.CALL_STATE_IDLE)
					pausadoPeloTelefone = false;
			}
		};
		// Register the listener with the telephony manager
		phoneManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Jumps to a stage by setting the counters and seeking 100 ms before the end of the current
	 * clip. The player then completes and onCompletion calls start() with the new gloria. Example:
	 * row 3 gives gloria 3 and avemaria 0, so the third mystery text plays with imagens[2] and
	 * crosses 1–3. This needs a prepared clip, because getDuration is read.
	 */
	private void setMisterio(int misterio) {
		gloria = misterio;
		avemaria = 0;
		media.seekTo(media.getDuration() - 100);
		clearAvemarias();
		clearGlorias();
	}

	private void clearGlorias() {
		ImageView[] cross = {cross1, cross2, cross3, cross4, cross5};

		for (int i=0; i<5; i++) {
			cross[i].setVisibility(ImageView.INVISIBLE);
		}
	}

	/**
	 * Inicializa o terço quando se completa o áudio. Enquanto o contador gloria não chegar a 7, os comandos serão reseguidos
	 * para rodar cada parte do terço, seguindo este roteiro:
	 * - 0:  contador está zerado, roda-se a introdução
	 * - 1 a 5:  ao contador chegar neste valor, roda-se o áudio de um mistério e 10 avemarias; enquanto isso as imagens são mudadas ao som das avemarias.
	 * para alternar entre os mistérios e avemarias a variável avemaria vale 0 (tocar o mistério) ou 1 a 10 (rodar áudio da avemaria)
	 * - 6: roda o áudio do Salve Rainha
	 * - 7: volta para a tela principal
	 * 
	 * @throws IOException
	 */
	private void start() throws IOException{
		// Each case loads its clip into a player that onCompletion has just reset, so the player
		// is idle and accepts setDataSource.
		switch (gloria){
		case 0:

			// toca a introdução do terço e marca na imagem
			layoutGoz.setBackgroundResource(imagens[0]);
			// Reached after setMisterio(0), because onCreate already moved gloria past 0 for the
			// first intro.
			afd = getResources().openRawResourceFd(R.raw.introducao);
			media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			media.prepare();
			media.start();
			gloria++;

			break;
		case 1:

			// logo após a introdução, o texto sobre mistérios é tocado
			if (avemaria == 0) {
				clearAvemarias();
				afd = getResources().openRawResourceFd(R.raw.primeiro_goz);
				media.reset();
				media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				// Called after start so the cross and background for this mystery appear as its
				// text begins.
				marcaGloria();
				avemaria = 1;
			} else {
				rodaAvemaria();
			}
			break;
		case 2:

			// toca o texto do mistério; depois, as avemarias
			if (avemaria == 0) {
				clearAvemarias();
				afd = getResources().openRawResourceFd(R.raw.segundo_goz);
				media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				marcaGloria();
				avemaria = 1;
			} else {
				rodaAvemaria();
			}
			break;
		case 3:

			// toca o texto do mistério; depois, as avemarias
			if (avemaria == 0) {
				clearAvemarias();
				afd = getResources().openRawResourceFd(R.raw.terceiro_goz);
				media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				marcaGloria();
				avemaria = 1;
			} else {
				rodaAvemaria();
			}
			break;
		case 4:

			// toca o texto do mistério; depois, as avemarias
			if (avemaria == 0) {
				clearAvemarias();
				afd = getResources().openRawResourceFd(R.raw.quarto_goz);
				media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				marcaGloria();
				avemaria = 1;
			} else {
				rodaAvemaria();
			}
			break;
		case 5:

			// toca o texto do mistério; depois, as avemarias
			if (avemaria == 0) {
				clearAvemarias();
				afd = getResources().openRawResourceFd(R.raw.quinto_goz);
				media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				marcaGloria();
				avemaria = 1;
			} else {
				rodaAvemaria();
			}
			break;
		case 6:

			// quando terminar de tocar com as avemarias...
			gloria = 7;
			layoutGoz.setBackgroundResource(imagens[5]);
			clearAvemarias();
			clearGlorias();

			// ... toca finalmente o Salve Rainha
			afd = getResources().openRawResourceFd(R.raw.salve_bencao);
			media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			media.prepare();
			media.start();
			break;
		case 7:

			// volta para a tela principal
			Intent intent = new Intent(this, PrincipalActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * roda os áudios das rezas das avemarias a cada leitura do contador avemaria.
	 * 
	 * @throws IOException
	 */
	private void rodaAvemaria() throws IOException {
		// Uses the shared descriptor; the reset done in onCompletion is what lets it be set again
		// on every call.
		media.setDataSource(afdAvemaria.getFileDescriptor(), afdAvemaria.getStartOffset(), afdAvemaria.getLength());
		media.prepare();
		media.start();
		marcaAvemarias();
		// Example: avemaria 10 shows balls 1–10 and becomes 11. The check below then sets it to 0
		// and advances gloria, so the tenth Ave Maria's completion plays the next mystery text.
		avemaria++;

		// no fim da leitura da última avemaria, muda o valor de avemaria para acusar o fim da leitura e
		// incrementar um no mistério.
		if (avemaria > 10) {
			avemaria = 0;
			gloria++;
		}
	}

	/**
	 * marca na imagem do mistério cada avemaria lida, de acordo com o contador avemaria.
	 */
	private void marcaAvemarias() {
		ImageView[] ball = {ball1, ball2, ball3, ball4, ball5, ball6, ball7, ball8, ball9, ball10};

		// Avemaria 1 lights only ball 1; a higher value lights balls 1 through avemaria, so the
		// balls accumulate. For example, 4 shows balls 1–4. Ball i-1 is lit for i up to avemaria,
		// so the largest index used is 9 when avemaria is 10.
		if (avemaria == 1 && avemaria > 0) {
			ball[0].setVisibility(ImageView.VISIBLE);
		} else {
			for (int i=1; i<=avemaria; i++) {
				ball[i-1].setVisibility(ImageView.VISIBLE);
			}
		}
	}

	/**
	 * limpa as imagens das avemarias das imagens de mistérios, de acordo com o tamanho do vetor (quantidade de avemarias para limpar).
	 * 
	 */
	private void clearAvemarias () {
		// Hides all ten balls; it runs before each mystery text and at the Salve Rainha, so counts
		// never carry over between mysteries.
		ImageView[] ball = {ball1, ball2, ball3, ball4, ball5, ball6, ball7, ball8, ball9, ball10};

		for (int i=0; i<10; i++) {
			ball[i].setVisibility(ImageView.INVISIBLE);
		}
	}

	/**
	 * marca cada cruz (colocando de volta a imagem do mistério) a cada imagem de mistério carregada.
	 */
	private void marcaGloria () {
		ImageView[] cross = {cross1, cross2, cross3, cross4, cross5};

		// Gloria 1 shows the first cross and the first background.
		if (gloria == 1 && gloria > 0) {
			cross[0].setVisibility(ImageView.VISIBLE);
			layoutGoz.setBackgroundResource(imagens[0]);
		} else {
			// Gloria 2–5 selects imagens[1]–imagens[4] and lights crosses 1 through gloria. For
			// example, gloria 3 shows three crosses.
			layoutGoz.setBackgroundResource(imagens[gloria-1]);
			for (int i=1; i<=gloria; i++) {
				cross[i-1].setVisibility(ImageView.VISIBLE);
			}
		}
	}

	/**
	 * Stops and releases the player and raises the flag so onCompletion stops advancing the
	 * sequence, and clears the field for the call listener.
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
		// Releases the player if it still exists and clears the field, which onCompletion checks
		// for null.
		if(media != null){
			media.release();
			media = null;
		}	
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(stateListener, PhoneStateListener.LISTEN_NONE);
		try {
			afd.close();
			afdAvemaria.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets to idle before start() loads the next clip; the stop flag and the null check keep
		// a stopped or destroyed player from being reused.
		if(!stop && media != null){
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops playback and opens MisteriosActivity instead of just closing this screen.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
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
		getMenuInflater().inflate(R.menu.misterios_gozosos_menu, menu);
		menu.findItem(R.id.action_play_pause_gozosos);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		// Toggles the current clip between paused and playing without touching the counters.
		if(id == R.id.action_play_pause_gozosos){
			if(media.isPlaying())
				media.pause();
			else
				media.start();
		} else {
			// Home opens or closes the drawer. Because home is not the "next" item, it then also
			// reaches the else branch and returns the superclass result.
			if (id == android.R.id.home) {
				if(mDrawerLayout.isDrawerOpen(mDrawerList)){
					mDrawerLayout.closeDrawers();
				}else
					mDrawerLayout.openDrawer(mDrawerList);
			}
			// Seeks 500 ms before the clip's end so completion advances to the next clip. The
			// gloria < 7 guard means the Salve Rainha, which plays with gloria at 7, cannot be
			// skipped this way.
			if(id == R.id.action_next_gozosos) {
				if(gloria < 7){
					media.seekTo(media.getDuration() - 500);
				}
			} else {
				return super.onOptionsItemSelected(menuItem);
			}
		}
		return true;
	}
}
