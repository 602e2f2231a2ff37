/*
 * Runs one parameterised suite over the four mystery screens, with one row per screen. Each row
 * supplies the activity class, the background drawable prefix, the infix of its bead view ids, its
 * layout id and its play/pause and next menu ids. Before each test, every clip is set to one
 * second and the screen is built. Time is then driven through avanca. After each step,
 * assertMarcas counts the visible crosses and balls and checks the background drawable, and
 * media() reads the screen's player so that its playing state can be checked.
 */
package com.jaldafen.osantoterco.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.jaldafen.osantoterco.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The four mysteries screens (jobs 3 to 6), each clip one second long.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MisteriosTercoTest {

    /**
     * The test name comes from the second column, the background prefix.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> conjuntos() {
        // The columns follow the constructor's parameter order.
        return Arrays.asList(new Object[][] {
            {MisteriosGozosos.class, "gozosos", "Goz", R.id.layoutGozoso, R.id.action_play_pause_gozosos, R.id.action_next_gozosos},
            {MisteriosDolorosos.class, "dolorosos", "Dolor", R.id.layoutDoloroso, R.id.action_play_pause, R.id.action_next},
            {MisteriosGloriosos.class, "gloriosos", "Dolor", R.id.layoutglorioso, R.id.action_play_pause_gloriosos, R.id.action_next_gloriosos},
            {MisteriosLuminosos.class, "luminosos", "Lumi", R.id.layoutLuminoso, R.id.action_play_pause_luminosos, R.id.action_next_luminosos},
        });
    }

    private final Class<? extends Activity> tela;
    private final String fundo;
    /**
     * Infix between "imageCross"/"imageBall" and the bead number in the view ids, for example
     * "imageBallGoz1".
     */
    private final String marcador;
    /**
     * View whose background tells which mystery or prayer is shown.
     */
    private final int layout;
    private final int tocarPausar;
    private final int proximo;
    /**
     * Kept so that a test can destroy the screen and check it has stopped listening to calls.
     */
    private ActivityController<? extends Activity> controle;
    private Activity activity;

    public MisteriosTercoTest(Class<? extends Activity> tela, String fundo, String marcador, int layout,
                              int tocarPausar, int proximo) {
        this.tela = tela;
        this.fundo = fundo;
        this.marcador = marcador;
        this.layout = layout;
        this.tocarPausar = tocarPausar;
        this.proximo = proximo;
    }

    @Before
    public void abre() {
        // Must be set before the screen is built, so that its first player already gets the
        // one-second length.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource fonte) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controle = Robolectric.buildActivity(tela).setup();
        activity = controle.get();
    }

    @Test
    public void rezaOTercoInteiroEVoltaAoInicio() {
        // Trace: each mystery's first clip adds one cross and clears the balls. Each of the next
        // ten adds one ball, so mystery 3 after its 4th clip shows 3 crosses, 4 balls and
        // background fundo+"3".
        assertMarcas(0, 0, fundo + "1");
        for (int misterio = 1; misterio <= 5; misterio++) {
            avanca(1000);
            assertMarcas(misterio, 0, fundo + misterio);
            for (int aveMaria = 1; aveMaria <= 10; aveMaria++) {
                avanca(1000);
                assertMarcas(misterio, aveMaria, fundo + misterio);
            }
        }
        // After 5 × 11 = 55 clips, the 56th second moves to the Salve Rainha: no beads, the
        // "salve" background, and the player still running.
        avanca(1000);
        assertMarcas(0, 0, "salve");
        assertTrue(media().isPlaying());
        // One more second ends the Salve Rainha, which opens the main screen.
        avanca(1000);
        assertEquals(PrincipalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oMenuLateralPulaParaOMisterioEscolhido() {
        // Drawer position 3 jumps to the third mystery, with its cross shown and no balls; 100 ms
        // lets the click's work run.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(3);
        avanca(100);
        assertMarcas(3, 0, fundo + "3");
        avanca(1000);
        assertMarcas(3, 1, fundo + "3");

        // Position 6 jumps straight to the Salve Rainha.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(6);
        avanca(100);
        assertMarcas(0, 0, "salve");
    }

    @Test
    public void oMenuPausaRetomaEAvancaOAudio() {
        activity.onOptionsItemSelected(new RoboMenuItem(tocarPausar));
        assertFalse(media().isPlaying());
        // With the player paused, five seconds pass without any clip completing, so the marks stay
        // at the start.
        avanca(5000);
        assertMarcas(0, 0, fundo + "1");
        activity.onOptionsItemSelected(new RoboMenuItem(tocarPausar));
        assertTrue(media().isPlaying());

        // "Next" acts like the end of the current clip: half a second later, the first cross is
        // shown.
        activity.onOptionsItemSelected(new RoboMenuItem(proximo));
        avanca(500);
        assertMarcas(1, 0, fundo + "1");
    }

    @Test
    public void oTelefoneTocandoPausaEAoDesligarRetoma() {
        TelephonyManager telefone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telefone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // idle runs only the tasks already due, without moving the clock, so the pause comes from
        // the call state and not from a clip ending.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(media().isPlaying());
        shadowOf(telefone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(media().isPlaying());
    }

    @Test
    public void voltarParaOAudioEAbreOMenuDosMisterios() {
        MediaPlayer media = media();
        // EMULATE makes the shadow track the player's states like a real one, so a release shows
        // up as END.
        shadowOf(media).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        assertEquals(MisteriosActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A call before the screen is gone leaves the released player alone; once gone, the
        // screen no longer listens.
        TelephonyManager telefone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The call comes after the release but before destruction; the test passes only if the
        // released player is left untouched.
        shadowOf(telefone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        controle.destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telefone).getEventFlags());
    }

    private void avanca(long milissegundos) {
        // Advancing the clock runs every posted task and playback completion due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milissegundos));
    }

    private MediaPlayer media() {
        try {
            // Reads the field named "media" declared on the screen class, without setAccessible,
            // so it must be reachable from this package; any reflection failure fails the test.
            return (MediaPlayer) tela.getDeclaredField("media").get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The crosses shown, the balls shown and the background.
     */
    private void assertMarcas(int cruzes, int bolas, String imagem) {
        assertEquals("cruzes", cruzes, visiveis("imageCross", 5));
        assertEquals("bolas", bolas, visiveis("imageBall", 10));
        // getIdentifier gives 0 when no drawable has that name, so an unknown name fails the
        // comparison with the resource the background was created from.
        int esperada = activity.getResources().getIdentifier(imagem, "drawable", activity.getPackageName());
        assertEquals(imagem, esperada,
                shadowOf(activity.findViewById(layout).getBackground()).getCreatedFromResId());
    }

    private int visiveis(String prefixo, int total) {
        int visiveis = 0;
        for (int i = 1; i <= total; i++) {
            // Ids are looked up by name, prefix + marker + number, for example "imageCrossLumi5";
            // a name with no such view would make findViewById return null.
            int id = activity.getResources().getIdentifier(prefixo + marcador + i, "id", activity.getPackageName());
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                visiveis++;
            }
        }
        return visiveis;
    }
}
