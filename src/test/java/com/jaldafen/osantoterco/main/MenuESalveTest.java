/*
 * Drives the mysteries menu and the Salve Rainha screen under Robolectric, with every media clip
 * reporting a length of one second. Playback is advanced by running the main looper's clock. A
 * phone call is simulated through the telephony shadow. The static helper assertAbriu checks that
 * a screen started the expected activity and is finishing, and SobreEOpcoesTest reuses it.
 */
package com.jaldafen.osantoterco.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.jaldafen.osantoterco.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The mysteries menu (job 2) and the Salve Rainha (job 7).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuESalveTest {

    /**
     * One back-key press event, shared by every test that simulates "back".
     */
    private static final KeyEvent VOLTAR = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Before
    public void clipesDeUmSegundo() {
        // Runs before each test so that every player created afterwards reports 1000 ms of audio
        // with no preparation delay, which makes completion times predictable.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource fonte) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void cadaBotaoAbreSeusMisteriosEFechaOMenu() {
        // Buttons and screens are parallel arrays: index i of botoes must open telas[i].
        int[] botoes = {R.id.btnMistGozosos, R.id.btnMistDolorosos, R.id.btnMistGlory, R.id.btnLuminosos};
        Class<?>[] telas = {MisteriosGozosos.class, MisteriosDolorosos.class, MisteriosGloriosos.class,
                MisteriosLuminosos.class};
        for (int i = 0; i < botoes.length; i++) {
            // A fresh menu for each button, because assertAbriu requires that the screen be
            // finishing and that the started intent not have been consumed yet.
            Activity menu = Robolectric.setupActivity(MisteriosActivity.class);
            menu.findViewById(botoes[i]).performClick();
            assertAbriu(menu, telas[i]);
        }
        Activity menu = Robolectric.setupActivity(MisteriosActivity.class);
        // The back key from the menu leads to the main screen, not just out of the menu.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, VOLTAR);
        assertAbriu(menu, PrincipalActivity.class);
    }

    @Test
    public void aSalveRainhaTocaUmaVezEVoltaAoInicio() {
        // The controller is kept so the activity can be destroyed later.
        ActivityController<SalveActivity> controle = Robolectric.buildActivity(SalveActivity.class).setup();
        SalveActivity salve = controle.get();
        // At 500 ms the one-second clip is still playing, so the screen must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(salve.isFinishing());
        // At 1000 ms in total the clip completes, which opens the main screen and finishes this
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertAbriu(salve, PrincipalActivity.class);

        // Once gone, the screen no longer listens to calls.
        controle.destroy();
        TelephonyManager telefone = (TelephonyManager) salve.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE means the call-state listener was removed when the screen was destroyed.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telefone).getEventFlags());
    }

    @Test
    public void umToqueAlternaATelaCheia() {
        SalveActivity salve = Robolectric.setupActivity(SalveActivity.class);
        // The screen starts in full screen.
        assertTrue(telaCheia(salve));
        long agora = SystemClock.uptimeMillis();
        // Only ACTION_UP toggles: the first UP leaves full screen, DOWN changes nothing, and the
        // next UP restores it.
        salve.onTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(telaCheia(salve));
        salve.onTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(telaCheia(salve));
        salve.onTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(telaCheia(salve));
    }

    @Test
    public void oTelefonePausaASalveRainhaEVoltarAbreOInicio() {
        SalveActivity salve = Robolectric.setupActivity(SalveActivity.class);
        TelephonyManager telefone = (TelephonyManager) salve.getSystemService(Context.TELEPHONY_SERVICE);
        // While ringing, five seconds pass, five times the clip length, yet the screen stays open,
        // so playback must be paused.
        shadowOf(telefone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(salve.isFinishing());
        shadowOf(telefone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // After the call ends, playback resumes; the back key still leads to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        salve.onKeyDown(KeyEvent.KEYCODE_BACK, VOLTAR);
        assertAbriu(salve, PrincipalActivity.class);
    }

    private static boolean telaCheia(Activity activity) {
        // Tests the FLAG_FULLSCREEN bit in the window's flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * getNextStartedActivity consumes the intent, so each started screen can be checked only once
     * per call.
     */
    static void assertAbriu(Activity activity, Class<?> tela) {
        assertEquals(tela.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
