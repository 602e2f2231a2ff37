/*
 * Tests TelaHome's startup routing, its two action-bar tabs, the navigation drawer, the logout,
 * the version check against the server, and the reload that the "atualizaView" broadcast triggers.
 * Each test starts the ServidorDeTeste rule itself, and one passes extra arguments so the server
 * reports version 2. proxima returns the class name of the next activity TelaHome started, taking
 * it from Robolectric's queue, so successive calls see successive starts.
 */
package com.jaldafen.osantoterco.http.main;

import static com.jaldafen.osantoterco.Ambiente.cadastra;
import static com.jaldafen.osantoterco.Ambiente.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.ServidorDeTeste;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.gcm.RegistrationIntentService;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.entities.Version;
import com.jaldafen.osantoterco.http.rest.controllers.Response;
import com.jaldafen.osantoterco.http.rest.controllers.VersionRest;
import com.jaldafen.osantoterco.main.OpcoesActivity;
import com.jaldafen.osantoterco.main.PrincipalActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The messages home (job 14).
 */
@RunWith(RobolectricTestRunner.class)
public class TelaHomeTest {

    @Rule
    public final ServidorDeTeste rede = new ServidorDeTeste();

    @Test
    public void semUsuarioVaiAoLoginESemNomeVaiAoPerfil() throws Exception {
        rede.inicia();
        // With no stored user, the home starts TelaLogin and finishes.
        TelaHome semUsuario = Robolectric.setupActivity(TelaHome.class);
        assertEquals(TelaLogin.class.getName(), proxima(semUsuario));
        assertTrue(semUsuario.isFinishing());

        // A user with an empty name is sent to TelaPerfil instead.
        cadastra("novo@exemplo.org", "", true);
        TelaHome semNome = Robolectric.setupActivity(TelaHome.class);
        assertEquals(TelaPerfil.class.getName(), proxima(semNome));
        assertTrue(semNome.isFinishing());
    }

    @Test
    public void mostraAsAbasOMenuLateralERegistraOPush() throws Exception {
        rede.inicia();
        cadastra("maria@exemplo.org", "Maria", true);
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        espera(() -> true);
        ActionBar barra = home.getActionBar();
        assertEquals(2, barra.getTabCount());
        assertEquals("Pedidos de oração", barra.getTabAt(0).getText());
        assertEquals("Mensagens recebidas", barra.getTabAt(1).getText());
        // Opening the home also starts RegistrationIntentService.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertFalse(home.isFinishing());

        ListView menu = home.findViewById(R.id.left_drawer);
        String[] entradas = {"Tela inicial", "Perfil", "Meus pedidos", "Usuários bloqueados", "Opções",
                "Atualizar", "Sair"};
        assertEquals(entradas.length, menu.getAdapter().getCount());
        // telas[0] is null because entry 0 finishes the home and is checked last; the loop clicks
        // entries 1 to 4, each of which starts an activity, while entries 5 and 6 open dialogs.
        Class<?>[] telas = {null, TelaPerfil.class, MinhasMsgsActivity.class, TelaUsuariosBloqueados.class,
                OpcoesActivity.class};
        for (int i = 1; i < telas.length; i++) {
            assertEquals(entradas[i], menu.getAdapter().getItem(i));
            shadowOf(menu).performItemClick(i);
            assertEquals(telas[i].getName(), proxima(home));
        }

        // Atualizar asks on its own, and says when there is nothing new.
        shadowOf(menu).performItemClick(5);
        // With the default server, the version check from entry 5 reports that nothing newer
        // exists.
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Você já tem a versão mais recente do aplicativo.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // "Tela inicial" starts PrincipalActivity and finishes the home.
        shadowOf(menu).performItemClick(0);
        assertEquals(PrincipalActivity.class.getName(), proxima(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void sairPedeConfirmacaoEDesfazOLogin() throws Exception {
        rede.inicia();
        cadastra("maria@exemplo.org", "Maria", true);
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        // Entry 6 is "Sair".
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(6);
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tem certeza que deseja sair?", shadowOf(pergunta).getMessage().toString());
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after confirming, before the login flag and the next activity
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // After the logout, the stored isLogado is false.
        assertFalse((boolean) new Fachada().load(home, "isLogado"));
        assertEquals(TelaLogin.class.getName(), proxima(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void umaVersaoNovaNoServidorPedeAtualizacaoAoAbrir() throws Exception {
        // The server reports version 2, which TelaHome compares on opening before asking to
        // update; the same value is read back through VersionRest at the end.
        rede.inicia("versao", "2");
        cadastra("maria@exemplo.org", "Maria", true);
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog pedido = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uma nova versão do aplicativo está disponível. Deseja atualizar?",
                shadowOf(pedido).getMessage().toString());
        pedido.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an ACTION_VIEW intent whose data ends with the app's package
        // id.
        Intent loja = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertTrue(loja.getDataString().endsWith("id=com.jaldafen.osantoterco"));

        // getVersions returns a Response at index 0 and the list of versions at index 1.
        List<Object> versoes = new VersionRest(home).getVersions();
        assertEquals(200, ((Response) versoes.get(0)).getStatusCode());
        assertEquals(2, ((List<Version>) versoes.get(1)).get(0).getValue());
    }

    @Test
    public void oAvisoAtualizaViewRefazAsPaginas() throws Exception {
        rede.inicia();
        User maria = cadastra("maria@exemplo.org", "Maria", true);
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        espera(() -> true);
        // The second tab's list starts empty.
        ListView conversas = home.findViewById(R.id.listViewMsgApoio);
        assertEquals(0, conversas.getAdapter().getCount());

        // A received message addressed to maria's id is stored directly, so only a reload can show
        // it.
        new Fachada().insert(home, new MensagemReservada(7, "2024-05-01 10:00:00", "Rezo por você", maria.getId(),
                42, "José", "Natal", "RN", "São José"));
        home.sendBroadcast(new Intent("atualizaView"));
        espera(() -> ((ListView) home.findViewById(R.id.listViewMsgApoio)).getAdapter().getCount() == 1);
        // The reload starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static String proxima(TelaHome home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }
}
