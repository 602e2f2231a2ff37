/*
 * Exercises the prayer-request list in TelaHome and its MensagemAdapter rows through Robolectric,
 * against a fresh local server from the ServidorDeTeste rule. Each test seeds requests in one of
 * two places: on the server through MsgPbRest, or on the device through Fachada.insertMsgPublica.
 * It then opens TelaHome and drives the rows, the send button and the avatar dialog. Results are
 * read back from toasts, the server's request list, the pushes the server recorded and the local
 * store. The helpers pedido, pedidos, texto and abreAvatar build fixture requests and reach into
 * the list rows.
 */
package com.jaldafen.osantoterco.http.main;

import static com.jaldafen.osantoterco.Ambiente.cadastra;
import static com.jaldafen.osantoterco.Ambiente.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.ServidorDeTeste;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.adapter.MensagemAdapter;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.controllers.MsgPbRest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorStub;

/**
 * The prayer requests (job 15): MensagemPbFragment in TelaHome, and MensagemAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class MensagemPbFragmentTest {

    /**
     * The rule is started in inicia, so every test gets its own ServidorStub.
     */
    @Rule
    public final ServidorDeTeste rede = new ServidorDeTeste();
    private ServidorStub servidor;
    private User maria;
    private User jose;
    private MsgPbRest rest;

    @Before
    public void inicia() throws Exception {
        servidor = rede.inicia();
        // jose is registered first and maria last, with true; the assertions below treat maria as
        // the user the screens act for, since only her own request can be deleted and only jose's
        // can be opened as a conversation.
        jose = cadastra("jose@exemplo.org", "José", false);
        maria = cadastra("maria@exemplo.org", "Maria", true);
        // One MsgPbRest both posts and reads; in getMsgPb's result, index 1 holds the list of
        // requests on the server.
        rest = new MsgPbRest(null);
    }

    @Test
    public void semPedidosGuardadosBuscaNoServidorEGuarda() throws Exception {
        // Nothing is stored through Fachada in this test, so the list can only be filled from the
        // server.
        rest.postMsgPb(new MensagemPublica("Pela saúde da minha mãe", jose.getId()));
        rest.postMsgPb(new MensagemPublica("Pelo meu emprego", maria.getId()));
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        espera(() -> pedidos(home).getAdapter() != null);
        // Position 0 holds the second request posted, so the server's newest request comes first.
        assertEquals("Pelo meu emprego", ((MensagemPublica) pedidos(home).getAdapter().getItem(0)).getMsgpbMsg());
        // Both fetched requests are also kept in the local store.
        assertEquals(2, new Fachada().listaTodasMsgPublicas(home).size());
    }

    @Test
    public void osPedidosGuardadosAparecemDoMaisNovoAoMaisVelho() {
        // Requests 1 to 3 share the same timestamp from pedido, yet position 0 is still expected
        // to be the one stored last, id 3.
        for (int id = 1; id <= 3; id++) {
            new Fachada().insertMsgPublica(RuntimeEnvironment.getApplication(), pedido(id, jose, "Pedido " + id));
        }
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        ListView lista = pedidos(home);
        // There is no espera before this check, because the list is filled from the local store
        // during setup.
        assertEquals(3, lista.getAdapter().getCount());
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("Pedido 3", texto(linha, R.id.tv_custon_adapter));
        assertEquals("José", texto(linha, R.id.tv_custom_usuario));
        // The stored timestamp is shown as day/month/year with hours and minutes, dropping the
        // seconds.
        assertEquals("01/05/2024 10:00", texto(linha, R.id.tv_custom_data));
        // With no prayers counted, the row shows an invitation instead of a count; compare the "1
        // pessoa" text after one confirmed prayer below.
        assertEquals("Seja o primeiro a rezar por este pedido", texto(linha, R.id.tv_rezaram));
    }

    @Test
    public void enviaUmPedidoAoServidorEPedeOPush() throws Exception {
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        EditText campo = home.findViewById(R.id.edtMessagePb);
        // Whitespace-only text must produce no toast at all, so blank input is dropped before the
        // connection check or any send.
        campo.setText("   ");
        home.findViewById(R.id.imageViewSendMessage).performClick();
        espera(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());

        campo.setText("Pela paz");
        home.findViewById(R.id.imageViewSendMessage).performClick();
        // The push recorded by the server marks the end of the send, so the toast and the cleared
        // field are checked after it.
        espera(() -> !servidor.getPushes().isEmpty());
        assertEquals("Pedido enviado!", ShadowToast.getTextOfLatestToast());
        assertEquals("", campo.getText().toString());
        List<Object> noServidor = rest.getMsgPb();
        // The new request is the only one on the server, so it sits at index 0 of the list in slot
        // 1.
        assertEquals("Pela paz", ((ArrayList<MensagemPublica>) noServidor.get(1)).get(0).getMsgpbMsg());
        // The push payload carries the request text under the key msgpbMsg.
        assertEquals("Pela paz", servidor.getPushes().get(0).get("msgpbMsg"));
    }

    @Test
    public void semConexaoOuSemUsuarioNaoEnvia() throws Exception {
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        ((EditText) home.findViewById(R.id.edtMessagePb)).setText("Pela paz");
        ConnectivityManager conexao = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the click stop at the connectivity check and show the
        // connection toast.
        shadowOf(conexao).setActiveNetworkInfo(null);
        home.findViewById(R.id.imageViewSendMessage).performClick();
        assertEquals("Verifique sua conexão com a internet", ShadowToast.getTextOfLatestToast());

        // With the "usuario" file deleted there is no stored user, which gives the generic error
        // toast; the server's empty list then shows that neither click posted anything.
        home.deleteFile("usuario");
        home.findViewById(R.id.imageViewSendMessage).performClick();
        assertEquals("Ocorreu um erro, por favor tente novamente", ShadowToast.getTextOfLatestToast());
        assertTrue(((ArrayList<?>) rest.getMsgPb().get(1)).isEmpty());

        // Without a stored user, the avatar dialog still opens, with no one as the author.
        ArrayList<MensagemPublica> umPedido = new ArrayList<>(Collections.singletonList(pedido(1, jose, "Pela paz")));
        // A MensagemAdapter built here, outside the fragment, opens the avatar dialog with no
        // stored user; the delete button is disabled because there is no user to match the author.
        new MensagemAdapter(home, umPedido).getView(0, null, pedidos(home)).findViewById(R.id.imageViewPicture).performClick();
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.image_excluir).isEnabled());
    }

    @Test
    public void rezeiSobeAContagemNoServidorENoAparelho() throws Exception {
        // The server's copy, carrying the id the server assigned, is stored locally so the later
        // prayer refers to a request the server knows.
        MensagemPublica noServidor = (MensagemPublica) rest.postMsgPb(new MensagemPublica("Pela paz", jose.getId())).get(1);
        new Fachada().insertMsgPublica(RuntimeEnvironment.getApplication(), noServidor);
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        ListView lista = pedidos(home);
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.imageViewRezei).performClick();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog sends the prayer, and the espera condition reads getRezeiPorVc
        // from the server's copy.
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera(() -> ((MensagemPublica) ((ArrayList<?>) rest.getMsgPb().get(1)).get(0)).getRezeiPorVc() == 1);

        assertEquals("Você rezou por esse pedido", ShadowToast.getTextOfLatestToast());
        // The local copy and the row text also reach a count of 1, matching the server.
        assertEquals(1, new Fachada().listaTodasMsgPublicas(home).get(0).getRezeiPorVc());
        assertEquals("1 pessoa rezou por este pedido",
                texto(lista.getAdapter().getView(0, null, lista), R.id.tv_rezaram));
    }

    @Test
    public void oAvatarMostraInformacoesAbreAConversaEExcluiOProprioPedido() throws Exception {
        MensagemPublica deJose = (MensagemPublica) rest.postMsgPb(new MensagemPublica("Pela paz", jose.getId())).get(1);
        MensagemPublica deMaria = (MensagemPublica) rest.postMsgPb(new MensagemPublica("Pela família", maria.getId())).get(1);
        new Fachada().insertMsgPublica(RuntimeEnvironment.getApplication(), deJose);
        new Fachada().insertMsgPublica(RuntimeEnvironment.getApplication(), deMaria);
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        ListView lista = pedidos(home);

        // Position 1 is jose's request, because maria's was stored later and is shown first; for
        // another author, conversation is enabled and delete is disabled.
        Dialog avatar = abreAvatar(lista, 1);
        assertTrue(avatar.findViewById(R.id.image_conversar).isEnabled());
        assertFalse(avatar.findViewById(R.id.image_excluir).isEnabled());
        avatar.findViewById(R.id.image_info).performClick();
        // The info alert's message starts with the author's name line.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Nome: José\n"));

        // A fresh dialog is opened for the conversation button, whose intent names
        // TelaMsgReservada and carries the author's id under "id" and email under "email".
        abreAvatar(lista, 1).findViewById(R.id.image_conversar).performClick();
        Intent conversa = shadowOf(home).getNextStartedActivity();
        assertEquals(TelaMsgReservada.class.getName(), conversa.getComponent().getClassName());
        assertEquals(jose.getId(), conversa.getIntExtra("id", 0));
        assertEquals("jose@exemplo.org", conversa.getStringExtra("email"));

        // Position 0 is the user's own request: conversation is disabled, and delete removes it
        // from the server, the list and the local store.
        avatar = abreAvatar(lista, 0);
        assertFalse(avatar.findViewById(R.id.image_conversar).isEnabled());
        avatar.findViewById(R.id.image_excluir).performClick();
        espera(() -> ((ArrayList<?>) rest.getMsgPb().get(1)).size() == 1);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(1, new Fachada().listaTodasMsgPublicas(home).size());

        // A request that the server no longer has: it goes here, and the refusal is shown.
        new Fachada().insertMsgPublica(home, pedido(999, maria, "Antigo"));
        home.sendBroadcast(new Intent("atualizaView"));
        espera(() -> pedidos(home).getAdapter().getCount() == 2);
        abreAvatar(pedidos(home), 0).findViewById(R.id.image_excluir).performClick();
        espera(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Ocorreu"));
    }

    /**
     * Builds a new row at posicao from the current adapter, clicks its picture and idles the main
     * looper, so the dialog is showing before the latest one is returned.
     */
    private static Dialog abreAvatar(ListView lista, int posicao) {
        lista.getAdapter().getView(posicao, null, lista).findViewById(R.id.imageViewPicture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a request with the given id, a fixed timestamp and place, and the author's id, name
     * and email; one string argument is empty, and the country is set after construction.
     */
    private static MensagemPublica pedido(int id, User autor, String texto) {
        MensagemPublica pedido = new MensagemPublica(id, "2024-05-01 10:00:00", texto, autor.getId(),
                autor.getNome(), "Natal", "RN", autor.getEmail(), "", "São José");
        pedido.setPais("Brasil");
        return pedido;
    }

    /**
     * The request list inside TelaHome.
     */
    private static ListView pedidos(TelaHome home) {
        return home.findViewById(R.id.listViewMp);
    }

    /**
     * Reads the text of a TextView found by id inside a row.
     */
    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }
}
