/*
 * Plays a sequence of audio resources as a guided prayer and marks progress with cross and ball
 * images over a changing background. onCreate starts the introduction clip, and each clip's
 * completion callback resets the player and calls start(), which picks the next clip from the
 * counters gloria and avemaria. Each of five stages plays its own clip followed by ten repetitions
 * of the ave_maria clip, then a final clip, then the activity opens PrincipalActivity. The drawer
 * and the "next" menu item jump by changing the counters and seeking close to the end of the
 * current clip, so the completion callback advances the sequence.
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

public class MisteriosGloriosos extends Activity implements MediaPlayer.OnCompletionListener {
	
	/**
	 * Set only by stop(); once true, onCompletion no longer chains the next clip.
	 */
	private boolean stop;
	private boolean fullScreen;
	private PhoneStateListener callStateListener;
	/**
	 * Set when a ringing phone paused the clip, so idle resumes that pause and not the user's.
	 */
	private boolean pausadoPeloTelefone;
	/**
	 * Descriptor for the clip currently loaded; start() replaces it for each stage clip, while
	 * afdAvemaria is opened once and reused for every repetition.
	 */
	private AssetFileDescriptor afd;
	private AssetFileDescriptor afdAvemaria;
	RelativeLayout layoutGlor;	
	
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
	 * Backgrounds: indexes 0 to 4 are shown for stages 1 to 5 by marcaGloria, and index 5 for the
	 * final stage.
	 */
	private int[] imagens;
	
	/**
	 * Position within a stage: 0 means the stage clip plays next, 1 to 10 means that repetition of
	 * ave_maria plays next, and 11 rolls the stage over inside rodaAvemaria.
	 */
	int avemaria = 0;

	/**
	 * Stage that start() plays next: 0 is the introduction, 1 to 5 are the stages, 6 is the final
	 * clip and 7 leaves the activity.
	 */
	int gloria;
	
	MediaPlayer media;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_misterios_gloriosos);
		
		layoutGlor = findViewById(R.id.layoutglorioso);	
		
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.left_drawer);
		
		media = new MediaPlayer();		
		media.setOnCompletionListener(this);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		String[] menu = {"Introdução", "Primeiro Mistério", "Segundo Mistério", "Terceiro Mistério", "Quarto Mistério", "Quinto Mistério", "Salve Rainha"}; 
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menu));
		// Each drawer position maps straight to the same gloria value, 0 to 6, through
		// setMisterio.
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position){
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
		
		afd = getResources().openRawResourceFd(R.raw.introducao);
		afdAvemaria = getResources().openRawResourceFd(R.raw.ave_maria);		
		
		// The introduction is played directly here, so gloria becomes 1 and the first completion
		// moves on to stage 1 rather than replaying it.
		try {
			media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			media.prepare();
			media.start();
			gloria = gloria + 1;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		layoutGlor.setBackgroundResource(R.drawable.gloriosos1);
		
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
		
		imagens[0] = R.drawable.gloriosos1;
		imagens[1] = R.drawable.gloriosos2;
		imagens[2] = R.drawable.gloriosos3;
		imagens[3] = R.drawable.gloriosos4;
		imagens[4] = R.drawable.gloriosos5;
		imagens[5] = R.drawable.salve;
		
		fullScreen = true;
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Pauses playback while the phone rings and resumes that pause when the call state returns
		// to idle.
		callStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING && media != null && media.isPlaying()) {
		media.pause();
		pausadoPeloTelefone = true;
		}
		if (state == TelephonyManager.CALL_STATE_IDLE && media != null && !media.isPlaying() && pausadoPeloTelefone) {
		media.start();
		}
		if (state == TelephonyManager.CALL_STATE_IDLE) {
		pausadoPeloTelefone = false;
		}
		};
		};
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}	
	
	
	/**
	 * Sets the stage to jump to and seeks 100 ms before the end of the current clip. The
	 * completion callback that follows then plays the chosen stage from its start, for example
	 * misterio 3 gives gloria 3 and avemaria 0, so the third stage clip plays with crosses 1 to 3
	 * shown.
	 */
	private void setMisterio(int misterio){
		gloria = misterio;		
		avemaria = 0;
		media.seekTo(media.getDuration() - 100);
		clearAvemarias();
		clearGlorias();
	}
	
	/**
	 * Called only after media.reset(), so each branch can set a new data source. It advances
	 * gloria or avemaria so that the next completion moves one step on.
	 */
	private void start() throws IOException{
		
		switch(gloria){	
			case 0:
				layoutGlor.setBackgroundResource(imagens[0]);
				afd = getResources().openRawResourceFd(R.raw.introducao);
				media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());		
				media.prepare();
				media.start();
				gloria = gloria + 1;	
				break;			
			case 1:	
				// First call in a stage plays the stage clip and marks its cross; setting avemaria
				// to 1 makes the following completions go to rodaAvemaria.
				if(avemaria == 0){
					clearAvemarias();
					this.afd = getResources().openRawResourceFd(R.raw.primeiro_gloriosos);	
					media.reset();
					media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					media.prepare();
					media.start();
					marcaGloria();
					avemaria = 1;
				}else{
					rodaAvemaria();
				}
				break;
			case 2:
				if(avemaria == 0){
					clearAvemarias();
					afd = getResources().openRawResourceFd(R.raw.segundo_gloriosos);	
					media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					media.prepare();
					media.start();	
					marcaGloria();
					avemaria = 1;
				}else{
					rodaAvemaria();
				}
				break;
			case 3:
				if(avemaria == 0){
					clearAvemarias();
					afd = getResources().openRawResourceFd(R.raw.terceiro_gloriosos);	
					media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					media.prepare();
					media.start();
					marcaGloria();
					avemaria = 1;
				}else{
					rodaAvemaria();
				}
				break;
			case 4:
				if(avemaria == 0){
					clearAvemarias();
					afd = getResources().openRawResourceFd(R.raw.quarto_gloriosos);	
					media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					media.prepare();
					media.start();
					marcaGloria();
					avemaria = 1;
				}else{
					rodaAvemaria();
				}
				break;		
			case 5:
				if(avemaria == 0){
					clearAvemarias();
					afd = getResources().openRawResourceFd(R.raw.quinto_gloriosos);	
					media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					media.prepare();
					media.start();	
					marcaGloria();
					avemaria = 1;
				}else{
					rodaAvemaria();
				}
				break;		
			// Setting gloria to 7 before playing means the completion of this final clip takes the
			// case 7 branch.
			case 6:	
				gloria = 7;
				layoutGlor.setBackgroundResource(imagens[5]);
				clearAvemarias();		
				clearGlorias();
				afd = getResources().openRawResourceFd(R.raw.salve_bencao);	
				media.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				media.prepare();
				media.start();
				break;
			// End of the sequence: opens PrincipalActivity and finishes this activity.
			case 7:
				Intent intent = new Intent(this, PrincipalActivity.class);
				startActivity(intent);
				finish();
				break;
			}
	}
	

		/**
		 * Plays one repetition, shows balls 1 to avemaria, then counts it. After the tenth,
		 * avemaria reaches 11, is reset to 0 and gloria is advanced, so the next completion plays
		 * the following stage clip.
		 */
		private void rodaAvemaria() throws IOException{
			this.media.setDataSource(afdAvemaria.getFileDescriptor(), afdAvemaria.getStartOffset(), afdAvemaria.getLength());				
			media.prepare();
			media.start();	
			marcaAvemarias();
			avemaria = avemaria + 1;				
			if(avemaria > 10){
				this.avemaria = 0;
				gloria = gloria + 1;
			}
		}	
	
		private void marcaAvemarias(){
			
			ImageView[] ball = {ball1, ball2, ball3, ball4,
								ball5, ball6, ball7, ball8,
								ball9, ball10};
			
			// Both branches show balls 1 to avemaria; with avemaria 1 that is only the first ball.
			// avemaria is 1 to 10 here, which keeps the index within the ten balls.
			if(avemaria == 1 && avemaria > 0){
				ball[0].setVisibility(View.VISIBLE);
			}else{
				for(int i = 1; i <= avemaria; i++){
						ball[i - 1].setVisibility(View.VISIBLE);
					}
			}
			
		}
		
		private void clearGlorias(){
			
			ImageView[] cross = {cross1, cross2, cross3, cross4, cross5};
			
			for(int i = 0; i < 5; i++){
				cross[i].setVisibility(View.INVISIBLE);
			}
		}
		
		private void clearAvemarias(){
			ImageView[] ball = {ball1, ball2, ball3, ball4,
								ball5, ball6, ball7, ball8,
								ball9, ball10};
			
			for(int i = 0; i < 10; i++){
				ball[i].setVisibility(View.INVISIBLE);
			}
			
		}
		
		
		/**
		 * Shows crosses 1 to gloria and the matching background, for example gloria 3 shows
		 * imagens[2] and three crosses. gloria is 1 to 5 here, so imagens[gloria - 1] stays within
		 * the five stage images.
		 */
		private void marcaGloria(){

			ImageView[] cross = {cross1, cross2, cross3, cross4, cross5};
				
			if(gloria == 1 && gloria > 0){
				
				cross[0].setVisibility(View.VISIBLE);
				layoutGlor.setBackgroundResource(imagens[0]);
			}else{
				layoutGlor.setBackgroundResource(imagens[gloria - 1]);
				for(int i = 1; i <= gloria; i++){
					cross[i-1].setVisibility(View.VISIBLE);
				}
			}
		}
	
	
	/**
	 * Stops and releases the player and raises the stop flag, so a pending completion callback
	 * does not restart playback, and clears the field for the call listener.
	 */
	private void stop(){
		media.stop();
		media.release();
		stop = true;
		media = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(media != null){
			media.release();
			media = null;
		}		
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		try {
			afd.close();
			afdAvemaria.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Drives the whole sequence: every finished clip leads to the next through start(), unless
	 * stop() has run or the player has been cleared in onDestroy.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if(!stop && media != null) {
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
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back leaves playback for MisteriosActivity; the event is still passed on to the
		// superclass.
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
		//Inflacionando XML
		getMenuInflater().inflate(R.menu.misterios_gloriosos_menu, menu);
		
		
		menu.findItem(R.id.action_play_pause);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Captando eventos quando item selecionado
		
		boolean eventoTratado = true;
		
		int id = item.getItemId();
		
		if(id == R.id.action_play_pause_gloriosos){			
			if(media.isPlaying()){
				media.pause();
			}else{
				media.start();
			}
		}else if(id == R.id.action_next_gloriosos){
			
			// Skips to 500 ms before the end of the current clip so its completion advances the
			// sequence. At gloria 7 the final clip is playing, and that jump is not allowed.
			if(!(gloria >= 7)){
				media.seekTo(media.getDuration() - 500);
			}			
		}else{
			if(id == android.R.id.home){
			
	        	if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
	            	mDrawerLayout.closeDrawers();
	        	} else {
	            	mDrawerLayout.openDrawer(mDrawerList);
	        	}			
	    	}
			eventoTratado = super.onOptionsItemSelected(item);
		}
		return eventoTratado;		
	}
}
