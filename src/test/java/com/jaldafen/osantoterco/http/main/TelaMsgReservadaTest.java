/*
 * Tests the received-conversations tab of TelaHome and TelaMsgReservada, the private chat with one
 * other user, with native graphics so bitmaps keep real pixel values. guarda writes
 * MensagemReservada records straight into the local store through Fachada. The tests then open
 * TelaHome or a chat that abreConversa builds with jose as the other party. They check rows,
 * icons, the store, the server's pushes and its blocked-user list. conversas, linha and icone
 * rebuild rows from the current adapter and read the drawable resource an icon was created from.
 */
package com.jaldafen.osantoterco.http.main;

import static com.jaldafen.osantoterco.Ambiente.cadastra;
import static com.jaldafen.osantoterco.Ambiente.espera;
import static com.jaldafen.osantoterco.Ambiente.userAPI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.ServidorDeTeste;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;
import com.jaldafen.osantoterco.http.entities.User;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorStub;

/**
 * The received conversations (job 16) and the private chat (job 17).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelaMsgReservadaTest {

    @Rule
    public final ServidorDeTeste rede = new ServidorDeTeste();
    private ServidorStub servidor;
    private User maria;
    private User jose;
    /**
     * One Fachada serves both guarda and the store checks; app is the application context used for
     * both.
     */
    private Fachada fachada = new Fachada();
    private Context app;

    @Before
    public void inicia() throws Exception {
        servidor = rede.inicia();
        jose = cadastra("jose@exemplo.org", "José", false);
        // maria is registered last, with true, and acts as the current user: messages addressed to
        // her id show as received.
        maria = cadastra("maria@exemplo.org", "Maria", true);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void umaLinhaPorRemetenteAmareloAteSerVista() throws Exception {
        // Messages 1 and 2 come from jose and are unseen, 3 comes from user 77 and is seen, and 4
        // goes from maria to 77; together they give two rows.
        guarda(1, jose.getId(), maria.getId(), "Oi", false);
        guarda(2, jose.getId(), maria.getId(), "Tudo bem?", false);
        guarda(3, 77, maria.getId(), "Paz", true);
        guarda(4, maria.getId(), 77, "Amém", true);
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        ListView conversas = home.findViewById(R.id.listViewMsgApoio);
        assertEquals(2, conversas.getAdapter().getCount());
        assertEquals("José", ((TextView) linha(conversas, 0).findViewById(R.id.tv_usuario)).getText().toString());
        // jose's row is yellow because his messages are not yet marked exibida; the other row
        // shows the blue outline.
        assertEquals(R.drawable.ic_chat_bubble_yellow_24px, icone(conversas, 0));
        assertEquals(R.drawable.ic_chat_bubble_outline_blue_24px, icone(conversas, 1));

        shadowOf(conversas).performItemClick(0);
        Intent conversa = shadowOf(home).getNextStartedActivity();
        assertEquals(TelaMsgReservada.class.getName(), conversa.getComponent().getClassName());
        assertEquals(jose.getId(), conversa.getIntExtra("id", 0));
        // The chat built from the row's intent lists both of jose's messages.
        TelaMsgReservada chat = Robolectric.buildActivity(TelaMsgReservada.class, conversa).setup().get();
        assertEquals(2, ((ListView) chat.findViewById(R.id.listViewMsgReservada)).getAdapter().getCount());
        // Opening the chat marks the messages as exibida, so after the reload jose's icon turns to
        // the blue outline.
        home.sendBroadcast(new Intent("atualizaView"));
        espera(() -> icone(conversas(home), 0) == R.drawable.ic_chat_bubble_outline_blue_24px);

        // A long press at position 0 is consumed and asks for confirmation; removing jose's
        // conversation leaves one row and, in the store, only messages 3 and 4.
        assertTrue(conversas(home).getOnItemLongClickListener().onItemLongClick(conversas(home), null, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, conversas(home).getAdapter().getCount());
        assertEquals(2, fachada.listaTodas(app).size());
    }

    @Test
    public void enviaAMensagemMostraAEPedeOPush() throws Exception {
        guarda(1, jose.getId(), maria.getId(), "Oi, Maria", false);
        TelaMsgReservada chat = abreConversa();
        ListView lista = chat.findViewById(R.id.listViewMsgReservada);
        // A received message fills tv_msg_apoio_adapter_msg and hides msg2; a sent one does the
        // reverse, as checked below.
        View recebida = lista.getAdapter().getView(0, null, lista);
        assertEquals("Oi, Maria", ((TextView) recebida.findViewById(R.id.tv_msg_apoio_adapter_msg)).getText().toString());
        assertEquals(View.INVISIBLE, recebida.findViewById(R.id.tv_msg_apoio_adapter_msg2).getVisibility());
        // Opening the chat marked the stored message as exibida.
        assertTrue(fachada.listaTodas(app).get(0).isExibida());

        EditText campo = chat.findViewById(R.id.edtMsgReservada);
        campo.setText("  ");
        chat.findViewById(R.id.btnEnviaMsgRv).performClick();
        // The later espera conditions show the button is disabled while a send is running; here it
        // stays enabled, so blank text starts no send.
        assertTrue(chat.findViewById(R.id.btnEnviaMsgRv).isEnabled());

        campo.setText("Rezo por você");
        chat.findViewById(R.id.btnEnviaMsgRv).performClick();
        espera(() -> !servidor.getPushes().isEmpty() && chat.findViewById(R.id.btnEnviaMsgRv).isEnabled());
        // The sent message is appended after the received one, at position 1.
        assertEquals(2, lista.getAdapter().getCount());
        View enviada = lista.getAdapter().getView(1, null, lista);
        assertEquals("Rezo por você", ((TextView) enviada.findViewById(R.id.tv_msg_apoio_adapter_msg2)).getText().toString());
        assertEquals(View.INVISIBLE, enviada.findViewById(R.id.tv_msg_apoio_adapter_msg).getVisibility());
        // The push carries the text under the key msgrvMsg.
        assertEquals("Rezo por você", servidor.getPushes().get(0).get("msgrvMsg"));
        assertEquals("", campo.getText().toString());

        // One's own text that holds the word is still an ordinary message.
        campo.setText("Não fui bloqueado");
        chat.findViewById(R.id.btnEnviaMsgRv).performClick();
        espera(() -> servidor.getPushes().size() == 2 && chat.findViewById(R.id.btnEnviaMsgRv).isEnabled());
        assertEquals("Não fui bloqueado", ((TextView) lista.getAdapter().getView(1, null, lista)
                .findViewById(R.id.tv_msg_apoio_adapter_msg2)).getText().toString());

        ConnectivityManager conexao = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the send stops at the connection toast.
        shadowOf(conexao).setActiveNetworkInfo(null);
        campo.setText("Amém");
        chat.findViewById(R.id.btnEnviaMsgRv).performClick();
        assertEquals("Verifique sua conexão com a internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quemFoiBloqueadoVeOAvisoEmVezDaMensagem() throws Exception {
        // jose blocks maria on the server, so her send is refused: a toast containing "bloqueado",
        // no row and no push.
        userAPI().postBlockedUsers(jose.getId(), maria.getId()).execute();
        TelaMsgReservada chat = abreConversa();
        ((EditText) chat.findViewById(R.id.edtMsgReservada)).setText("Oi");
        chat.findViewById(R.id.btnEnviaMsgRv).performClick();
        espera(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("bloqueado"));
        assertEquals(0, ((ListView) chat.findViewById(R.id.listViewMsgReservada)).getAdapter().getCount());
        assertTrue(servidor.getPushes().isEmpty());
    }

    @Test
    public void oMenuLimpaAConversaEBloqueiaOUsuario() throws Exception {
        // Clearing removes messages 1 and 2, which go between maria and jose in either direction,
        // and keeps message 3 from user 77, so one stays in the store.
        guarda(1, jose.getId(), maria.getId(), "Oi", false);
        guarda(2, maria.getId(), jose.getId(), "Olá", false);
        guarda(3, 77, maria.getId(), "Paz", false);
        TelaMsgReservada chat = abreConversa();
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_limpa_msg));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) chat.findViewById(R.id.listViewMsgReservada)).getAdapter().getCount());
        assertEquals(1, fachada.listaTodas(app).size());

        // Blocking adds jose to maria's blocked list on the server.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bloqueia));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("José foi bloqueado", ShadowToast.getTextOfLatestToast());
        ArrayList<User> bloqueados = userAPI().getBlockedUsers(maria.getId()).execute().body();
        assertEquals(jose.getId(), bloqueados.get(0).getId());
    }

    @Test
    public void aFotoDoOutroVemDoServidor() throws Exception {
        // A 10x10 bitmap filled with one opaque colour becomes jose's photo on the server, and the
        // chat must show a pixel of exactly that colour at (5, 5).
        Bitmap foto = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        foto.eraseColor(0xFF2196F3);
        jose.setFoto(Fachada.bitmapToBytes(foto));
        userAPI().putUser(jose.getId(), jose).execute();

        // This chat is built with only the id and nome extras, without an email.
        TelaMsgReservada chat = Robolectric.buildActivity(TelaMsgReservada.class, new Intent(app, TelaMsgReservada.class)
                .putExtra("id", jose.getId()).putExtra("nome", "José")).setup().get();
        ImageView imagem = chat.findViewById(R.id.imageViewPictureReserv);
        espera(() -> imagem.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imagem.getDrawable()).getBitmap().getPixel(5, 5) == 0xFF2196F3);
    }

    /**
     * Builds a set-up chat with jose as the other party, passing his id, name and email as extras.
     */
    private TelaMsgReservada abreConversa() {
        Intent intent = new Intent(app, TelaMsgReservada.class).putExtra("id", jose.getId())
                .putExtra("nome", "José").putExtra("email", "jose@exemplo.org");
        return Robolectric.buildActivity(TelaMsgReservada.class, intent).setup().get();
    }

    private void guarda(int id, int remetente, int receptor, String texto, boolean exibida) {
        // The minute field is "0" followed by the id, so id 3 gives 10:03:00 and ids 1 to 9 sort
        // in id order; the constructor takes the receiver before the sender, and the name is
        // "José" only when the sender is jose.
        MensagemReservada msg = new MensagemReservada(id, "2024-05-01 10:0" + id + ":00", texto, receptor,
                remetente, remetente == jose.getId() ? "José" : "Outro", "Natal", "RN", "São José");
        msg.setExibida(exibida);
        fachada.insert(app, msg);
    }

    /**
     * The received-conversations list inside TelaHome.
     */
    private static ListView conversas(TelaHome home) {
        return home.findViewById(R.id.listViewMsgApoio);
    }

    /**
     * Builds a new row at posicao from the current adapter, so each call reflects the latest data.
     */
    private static View linha(ListView lista, int posicao) {
        return lista.getAdapter().getView(posicao, null, lista);
    }

    private static int icone(ListView lista, int posicao) {
        ImageView imagem = (ImageView) linha(lista, posicao).findViewById(R.id.imageViewApoio);
        // getCreatedFromResId gives the drawable resource the icon was loaded from, which is
        // compared with R.drawable ids.
        return shadowOf(imagem.getDrawable()).getCreatedFromResId();
    }
}
