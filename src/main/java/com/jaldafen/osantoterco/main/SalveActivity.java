/*
 * Plays the closing prayer clip once and returns to PrincipalActivity when it ends or when back is
 * pressed. Audio pauses while the phone rings and resumes when the call state becomes idle.
 * Tapping the screen toggles between full-screen and normal window modes, tracked by fullScreen.
 */
package com.jaldafen.osantoterco.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.jaldafen.osantoterco.R;

public class SalveActivity extends Activity implements MediaPlayer.OnCompletionListener{

	private MediaPlayer salveRainha;
	
	private boolean fullScreen;
	
	private PhoneStateListener callStateListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salve_activity);
		
		// create returns a player that is already prepared, so start can follow directly.
		salveRainha = MediaPlayer.create(this, R.raw.salve_bencao);
		salveRainha.setOnCompletionListener(this);
		salveRainha.start();
		
		// fullScreen starts false, so this first call switches the window to full screen.
		hideTitle();
		
		fullScreen = true;
		
		// Taking care of the calls
		TelephonyManager telephonyManager =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
		 telephonyManager.listen(callStateListener = new PhoneStateListener(){
		 
			public void onCallStateChanged(int state, String incomingNumber) {
		 
		 if (state == TelephonyManager.CALL_STATE_RINGING){
		 //Se telefone estiver tocando
		 if (salveRainha !=null && salveRainha.isPlaying()) {
			 salveRainha.pause();
		 }
		 }
		 if(state == TelephonyManager.CALL_STATE_IDLE){
		 //Se telefone estiver parado
		 if (salveRainha != null && !salveRainha.isPlaying()) {
			 salveRainha.start();
		 }
		 }
		 }
		 
		 },PhoneStateListener.LISTEN_CALL_STATE);
		 
	}
	
	/**
	 * Flips the window between full screen and forced non-full-screen, and flips fullScreen with
	 * it, so each call reverses the previous one.
	 */
	private void hideTitle(){ 
		if(!fullScreen){ 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			fullScreen = true;
		}else{ 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			fullScreen = false; 
		} 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops audio before finishing so it does not keep playing over the main screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){

			Intent intent = new Intent(this, PrincipalActivity.class);
			startActivity(intent);

			if(salveRainha.isPlaying()){
				salveRainha.stop();
			}
			
			finish();
			
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and stops listening to calls, so no call revives the clip.
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		salveRainha.release();
		salveRainha = null;
	}

	/**
	 * Reaching the end of the clip returns to the main screen, just as back does.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Intent intent = new Intent(this, PrincipalActivity.class);
		startActivity(intent);
		
		finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger-up action toggles, so one tap changes the mode once.
		if(event.getAction() == MotionEvent.ACTION_UP){
			this.hideTitle();
		}
		
		return super.onTouchEvent(event);
	}

}
