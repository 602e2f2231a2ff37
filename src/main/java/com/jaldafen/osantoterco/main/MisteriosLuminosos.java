/*
 * Plays a guided rosary of the luminous mysteries as a chain of audio clips on one MediaPlayer,
 * moving on each time a clip finishes. onCompletion resets the player and calls start(), which
 * reads the shared counters gloria (stage) and avemaria (prayer within the stage) to choose the
 * next clip and to update the background and the cross and ball markers. Each of the five mystery
 * stages plays its own clip and then ten Ave Maria clips before gloria moves on; stage 6 plays the
 * closing clip and stage 7 leaves for PrincipalActivity. The side drawer and the next button jump
 * ahead by seeking near the end of the current clip, so the completion path does the switch.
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

public class MisteriosLuminosos extends Activity implements MediaPlayer.OnCompletionListener {

	/**
	 * Five crosses mark the mysteries reached so far and ten balls mark the Ave Marias said in the
	 * current mystery; both sets are shown and hidden by index through local arrays.
	 */
	private ImageView cross1, cross2, cross3, cross4, cross5;
	private ImageView ball1, ball2, ball3, ball4, ball5,ball6, ball7, ball8, ball9, ball10; 
	
	private AssetFileDescriptor afd;
	/**
	 * Opened once and reused as the data source for every Ave Maria clip.
	 */
	private AssetFileDescriptor afdAvemaria;
	
	/**
	 * Backgrounds: indexes 0 to 4 for the five mysteries, 5 for the closing stage.
	 */
	private int[] imagens;
	
	RelativeLayout layoutLumi;
	
	MediaPlayer media;
	
	/**
	 * Position within a stage: 0 means the mystery clip is next, and 1 to 10 count Ave Marias;
	 * rodaAvemaria wraps it back to 0 after the tenth.
	 */
	int avemaria = 0;
	/**
	 * Stage counter read by start(): 0 intro, 1 to 5 mysteries, 6 closing, 7 exit. It is 1 once
	 * onCreate has started the intro and incremented it.
	 */
	int gloria;
	
	/**
	 * Set by stop() so onCompletion no longer chains a new clip after the player is released.
	 */
	private boolean stop;
	
	private boolean fullScreen;
	
	private PhoneStateListener callStateListener;
	/**
	 * Set when a ringing phone paused the clip, so idle resumes that pause and not the user's.
	 */
	private boolean pausadoPeloTelefone;
	
	//Menu
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Keeps the screen awake during long playback that needs no touches.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_misterios_luminosos);
		
		layoutLumi = findViewById(R.id.layoutLuminoso);
		
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.left_drawer);
		
		media = new MediaPlayer();
		// Registered before the first clip starts, because its completion drives the whole
		// sequence.
		media.setOnCompletionListener(this);

		//Menu Lateral
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		String[] menu = new String[]{"Introdução","Primeiro Mistério","Segundo Mistério","Terceiro Mistério",
				"Quarto Mistério","Quinto Mistério","Salve Rainha"};
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menu));
		
		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Drawer position maps directly to a stage: 0 replays the intro, 1 to 5 pick a
				// mystery, 6 the closing prayer.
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
		
		// The intro plays straight away; its completion sends gloria 1 into start(), which plays
		// the first mystery clip.
		afd = getResources().openRawResourceFd(R.raw.introducao);
		afdAvemaria = getResources().openRawResourceFd(R.raw.ave_maria);
		
		try {
			media.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			media.prepare();
			media.start();
			// Moves the stage to 1 so the next completion plays the first mystery rather than the
			// intro again.
			gloria++;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		layoutLumi.setBackgroundResource(R.drawable.luminosos1);
		
		cross1 = findViewById(R.id.imageCrossLumi1);
		cross2 = findViewById(R.id.imageCrossLumi2);
		cross3 = findViewById(R.id.imageCrossLumi3);
		cross4 = findViewById(R.id.imageCrossLumi4);
		cross5 = findViewById(R.id.imageCrossLumi5);
		
		ball1 = findViewById(R.id.imageBallLumi1);
		ball2 = findViewById(R.id.imageBallLumi2);
		ball3 = findViewById(R.id.imageBallLumi3);
		ball4 = findViewById(R.id.imageBallLumi4);
		ball5 = findViewById(R.id.imageBallLumi5);
		ball6 = findViewById(R.id.imageBallLumi6);
		ball7 = findViewById(R.id.imageBallLumi7);
		ball8 = findViewById(R.id.imageBallLumi8);
		ball9 = findViewById(R.id.imageBallLumi9);
		ball10 = findViewById(R.id.imageBallLumi10);
		
		
		imagens = new int[6];

		imagens[0] = R.drawable.luminosos1;
		imagens[1] = R.drawable.luminosos2;
		imagens[2] = R.drawable.luminosos3;
		imagens[3] = R.drawable.luminosos4;
		imagens[4] = R.drawable.luminosos5;
		imagens[5] = R.drawable.salve;
		
		// Pauses while the phone rings and resumes that pause when the call state is idle again.
		TelephonyManager telephonyManager =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
		 telephonyManager.listen(callStateListener = new PhoneStateListener(){
		 
			public void onCallStateChanged(int state, String incomingNumber) {
		 
		 if (state == TelephonyManager.CALL_STATE_RINGING){
		 //Se telefone estiver tocando
		 if (media !=null && media.isPlaying()) {
		 media.pause();
		 pausadoPeloTelefone = true;
		 }
		 }
		 if(state == TelephonyManager.CALL_STATE_IDLE){
		 //Se telefone estiver parado
		 if (media != null && !media.isPlaying() && pausadoPeloTelefone) {
		 media.start();
		 }
		 pausadoPeloTelefone = false;
		 }
		 }
		 
		 },PhoneStateListener.LISTEN_CALL_STATE);
		 
	}
	
	/**
	 * Jumps to stage i without playing anything here: seeking to 100 ms before the end lets the
	 * current clip finish, and onCompletion then runs start() with the new gloria and avemaria 0.
	 * Example: picking "Terceiro Mistério" sets gloria 3, so the next clip is terceiro_luminosos
	 * and crosses 1 to 3 appear.
	 */
	private void setMisterio(int i){
		gloria = i;
		avemaria = 0;
		media.seekTo(media.getDuration()-100);
		clearAvemarias();
		clearGlorias();
		
	}

	/**
	 * Called after the player has been reset, so each branch sets a fresh data source, prepares
	 * synchronously and starts. Case 0 advances gloria itself, cases 1 to 5 leave that to
	 * rodaAvemaria, and case 6 advances it before playing so the following completion reaches case
	 * 7.
	 */
	private void start() throws IOException {

		switch (gloria) {
		case 0:
			//prepara o áudio
			layoutLumi.setBackgroundResource(imagens[0]);
			afd = getResources().openRawResourceFd(R.raw.introducao);
			media.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			media.prepare();
			media.start();
			gloria++;
			break;
		case 1:
			// The first call for a stage plays its mystery clip and sets avemaria to 1; every
			// later call in that stage plays one Ave Maria.
			if(avemaria == 0){
				
				clearAvemarias();
				
				afd = getResources().openRawResourceFd(R.raw.primeiro_luminosos);
				
				media.reset();
				media.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				media.prepare();
				media.start();
				
				marcaGloria();
				
				avemaria = 1;
				
			} else{
				rodaAvemaria();
			}
			
			break;
		case 2:
			if(avemaria == 0){
				clearAvemarias();
				
				afd = getResources().openRawResourceFd(R.raw.segundo_luminosos);
				
				media.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				media.prepare();
				media.start();
				
				marcaGloria();
				
				avemaria = 1;
				
			} else{
				rodaAvemaria();
			}
			
			break;
		case 3:
			if(avemaria == 0){
				
				clearAvemarias();

				afd = getResources().openRawResourceFd(R.raw.terceiro_luminosos);
				
				media.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				media.prepare();
				media.start();

				marcaGloria();
				
				avemaria = 1;
				
			} else{
				rodaAvemaria();
				
			}
			
			break;
		case 4:
			if(avemaria == 0){
				
				clearAvemarias();
				
				afd = getResources().openRawResourceFd(R.raw.quarto_luminosos);
				media.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				media.prepare();
				media.start();

				marcaGloria();
				
				avemaria = 1;
				
			} else{
				rodaAvemaria();
			}
			break;
			
		case 5:
			if(avemaria == 0){

				clearAvemarias();
				
				afd = getResources().openRawResourceFd(R.raw.quinto_luminosos);
				media.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				media.prepare();
				media.start();

				marcaGloria();
				
				avemaria = 1;
				
			} else{
				rodaAvemaria();
			}
			
			break;
		// Incremented first so that when the closing clip ends, start() takes case 7 and returns
		// to the main screen.
		case 6:		
			gloria++;
			layoutLumi.setBackgroundResource(imagens[5]);

			clearAvemarias();
			clearGlorias();
			
			afd = getResources().openRawResourceFd(R.raw.salve_bencao);
			
			media.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			media.prepare();
			media.start();

			break;
			
		case 7:
			Intent intent = new Intent(this, PrincipalActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		
	}

	/**
	 * Plays one Ave Maria and marks balls 1 to avemaria before counting it. Example: with avemaria
	 * 10 the tenth ball lights and the counter becomes 11. That is above 10, so it returns to 0
	 * and gloria advances, and the next completion plays the next mystery clip.
	 */
	private void rodaAvemaria() throws IOException{
		media.setDataSource(afdAvemaria.getFileDescriptor(),afdAvemaria.getStartOffset(),afdAvemaria.getLength());
		media.prepare();
		media.start();
		
		marcaAvemarias();
		
		avemaria++;
		
		
		if(avemaria > 10){
			avemaria = 0;
			gloria++;
		}
	}
	
	/**
	 * Shows balls 1 through avemaria, so avemaria must be 1 to 10 to stay inside the array. Balls
	 * already visible stay visible, so each call adds one.
	 */
	private void marcaAvemarias(){
		
		ImageView[] ball = {ball1,ball2,ball3,ball4,ball5,ball6,ball7,ball8,ball9,ball10};

		if(avemaria == 1 && avemaria > 0){
			ball[0].setVisibility(View.VISIBLE);
		}else{
			
			for(int i=1; i <= avemaria;i++){
				ball[i-1].setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	private void clearGlorias(){
		
		ImageView[] cross = {cross1,cross2,cross3,cross4,cross5};
		
		for(int i=0;i<5;i++){
			cross[i].setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void clearAvemarias(){
		ImageView[] ball = {ball1,ball2,ball3,ball4,ball5,ball6,ball7,ball8,ball9,ball10};
		
		for(int i = 0; i < 10; i++){
			ball[i].setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Shows crosses 1 through gloria and sets the background to imagens[gloria-1]; gloria must be
	 * 1 to 5 here, which holds in cases 1 to 5 of start(). Example: gloria 4 shows four crosses
	 * over luminosos4.
	 */
	private void marcaGloria(){
		ImageView[] cross = {cross1,cross2,cross3,cross4,cross5};
		
		if(gloria == 1 && gloria > 0){
			cross[0].setVisibility(View.VISIBLE);
			layoutLumi.setBackgroundResource(imagens[0]);
		}else{
			layoutLumi.setBackgroundResource(imagens[gloria-1]);
			for(int i=1; i <= gloria;i++){
				cross[i-1].setVisibility(View.VISIBLE);
			}
		}		
		
	}
	
	/**
	 * Releases the player, so the stop flag is set to keep onCompletion from using it afterwards,
	 * and the field is cleared for the call listener.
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
		// The null check and the reset to null let the call listener and onCompletion skip a
		// released player.
		if(media!=null){
			media.release();
			media=null;
		}
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		try {
			afd.close();
			afdAvemaria.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		
		// The stop check keeps a late completion after the back key from restarting playback.
		if(!stop && media !=null){
			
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
		// Stops playback before leaving so audio does not go on behind MisteriosActivity.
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
		getMenuInflater().inflate(R.menu.misterios_luminosos_menu, menu);
		
		menu.findItem(R.id.action_play_pause_luminosos);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean optionItem = true;
		
		int id = item.getItemId();
		
		if(id == R.id.action_play_pause_luminosos){
			
			if (media.isPlaying()) {
				media.pause();
			}
			else{
				media.start();
			}
			
		}else if(id == R.id.action_next_luminosos){
			
			// Skipping works only before the exit stage; seeking to 500 ms from the end makes the
			// completion chain advance as if the clip had finished. Example: during the third Ave
			// Maria it moves on to the fourth.
			if(gloria < 7)
				media.seekTo(media.getDuration()-500);
				
		}
		else {
			// The home button toggles the drawer, and the superclass result is what is returned
			// for this and any other item.
			if(id == android.R.id.home){
				if(mDrawerLayout.isDrawerOpen(mDrawerList)){
					mDrawerLayout.closeDrawers();
				}else{
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
			optionItem = super.onOptionsItemSelected(item);
		}
		
		return optionItem;
	}
	
	
}
