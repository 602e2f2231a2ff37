/*
 * Covers two screens: MinhasMsgsActivity, which lists only the current user's requests or shows
 * imageView when there are none, and TelaUsuariosBloqueados, which lists blocked users and
 * unblocks one after confirmation. Data is put on the server through MsgPbRest and Ambiente's
 * userAPI, and checked back through the same API. No users exist at the start; each test registers
 * the ones it needs.
 */
package com.jaldafen.osantoterco.http.main;

import static com.jaldafen.osantoterco.Ambiente.cadastra;
import static com.jaldafen.osantoterco.Ambiente.espera;
import static com.jaldafen.osantoterco.Ambiente.userAPI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.ServidorDeTeste;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.controllers.MsgPbRest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorStub;

/**
 * My requests (job 18) and the blocked users (job 19).
 */
@RunWith(RobolectricTestRunner.class)
public class MinhasMsgsEBloqueadosTest {

    @Rule
    public final ServidorDeTeste rede = new ServidorDeTeste();
    private ServidorStub servidor;

    @Before
    public void inicia() throws Exception {
        // Each test starts a fresh server and registers its own users.
        servidor = rede.inicia();
    }

    @Test
    public void listaSoOsPedidosDoUsuarioSemRezei() throws Exception {
        User jose = cadastra("jose@exemplo.org", "José", false);
        User maria = cadastra("maria@exemplo.org", "Maria", true);
        new MsgPbRest(null).postMsgPb(new MensagemPublica("De José", jose.getId()));
        // Both users post one request each, but only the one from maria, registered last with
        // true, is expected on the screen.
        new MsgPbRest(null).postMsgPb(new MensagemPublica("De Maria", maria.getId()));

        Activity minhas = Robolectric.setupActivity(MinhasMsgsActivity.class);
        ListView lista = minhas.findViewById(R.id.listView);
        espera(() -> lista.getAdapter() != null);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("De Maria", ((MensagemPublica) lista.getAdapter().getItem(0)).getMsgpbMsg());
        // Rows on this screen have the "rezei" button disabled.
        assertFalse(lista.getAdapter().getView(0, null, lista).findViewById(R.id.imageViewRezei).isEnabled());
        // imageView stays invisible while there is at least one request.
        assertEquals(View.INVISIBLE, minhas.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void semPedidosMostraOAvisoESemUsuarioVaiAoLogin() throws Exception {
        // With no registered user, the screen starts TelaLogin and finishes itself.
        Activity semUsuario = Robolectric.setupActivity(MinhasMsgsActivity.class);
        assertEquals(TelaLogin.class.getName(),
                shadowOf(semUsuario).getNextStartedActivity().getComponent().getClassName());
        assertTrue(semUsuario.isFinishing());

        cadastra("maria@exemplo.org", "Maria", true);
        Activity minhas = Robolectric.setupActivity(MinhasMsgsActivity.class);
        // Once maria is registered but has posted nothing, imageView becomes visible.
        espera(() -> minhas.findViewById(R.id.imageView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listaOsBloqueadosEDesbloqueiaUm() throws Exception {
        User jose = cadastra("jose@exemplo.org", "José", false);
        User maria = cadastra("maria@exemplo.org", "Maria", true);
        // maria blocks jose on the server before the screen reads its list.
        userAPI().postBlockedUsers(maria.getId(), jose.getId()).execute();

        Activity bloqueados = Robolectric.setupActivity(TelaUsuariosBloqueados.class);
        // The list has no id to find it by; it is reached as the first child of the content root.
        ListView nomes = (ListView) ((ViewGroup) bloqueados.findViewById(android.R.id.content)).getChildAt(0);
        espera(() -> nomes.getAdapter() != null);
        // The adapter's items are the blocked users' display names as strings.
        assertEquals("José", nomes.getAdapter().getItem(0));

        shadowOf(nomes).performItemClick(0);
        assertEquals("Desbloquear José?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After unblocking, the screen reloads, finds the list empty and shows the empty toast;
        // the unblock toast is no longer the latest one, so it is checked with showedToast.
        espera(() -> "Nenhum usuário bloqueado".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("José foi desbloqueado"));
        assertTrue(userAPI().getBlockedUsers(maria.getId()).execute().body().isEmpty());
        // A second delete of the same block returns 404, which shows the first one removed it on
        // the server.
        assertEquals(404, userAPI().deleteBlockedUser(maria.getId(), jose.getId()).execute().code());
    }
}
