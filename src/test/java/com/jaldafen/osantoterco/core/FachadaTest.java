/*
 * Exercises Fachada's public calls on the Robolectric application. These are the stored options,
 * the reserved messages and public requests in the local store, the JSON readers for push
 * payloads, and the date, text and version helpers. Also covered are the profile image steps, the
 * ad ids, the Play services and network checks and the message dialog. Graphics run in native mode
 * so that the bitmap sizes and pixels are real. The rede rule starts a server only when a test
 * calls inicia, and it stops that server after the test.
 */
package com.jaldafen.osantoterco.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jaldafen.osantoterco.ServidorDeTeste;
import com.jaldafen.osantoterco.http.dao.Configuracao;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorStub;

/**
 * The facade's other public calls (job 23).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FachadaTest {

    /**
     * Only datasTextosEVersoes starts a server here; the rule stops it once the test ends.
     */
    @Rule
    public final ServidorDeTeste rede = new ServidorDeTeste();

    private final Fachada fachada = new Fachada();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void asOpcoesTemPadraoEGuardamAUltima() {
        // Before anything is saved, the three flags read as 1, 0 and 1.
        Configuracao config = fachada.getConfig(app);
        assertEquals(1, config.getNotificacao());
        assertEquals(0, config.getNotificacaoMadruga());
        assertEquals(1, config.getNotificacaoMsgs());
        config.setNotificacao(0);
        // The same object is saved twice; reading back must show both changes, so the latest save
        // holds the whole state.
        fachada.salvaConfig(app, config);
        config.setNotificacaoMadruga(1);
        fachada.salvaConfig(app, config);
        Configuracao lida = fachada.getConfig(app);
        assertEquals(0, lida.getNotificacao());
        assertEquals(1, lida.getNotificacaoMadruga());
    }

    @Test
    public void asMensagensReservadasGuardadas() {
        // 5 is the user, 7 and 8 write to them; 5 answers 7.
        fachada.insert(app, reservada(1, 7, 5));
        fachada.insert(app, reservada(2, 5, 7));
        fachada.insert(app, reservada(3, 8, 5));
        fachada.insert(app, reservada(4, 7, 5));

        // Messages 1 and 4 go from 7 to 5 and message 2 from 5 to 7, so a count of 3 means the
        // pair matches in both directions.
        assertEquals(3, fachada.listaPorRemetenteEReceptor(app, 7, 5).size());
        // Messages 1, 3 and 4 have a sender other than 5, yet 2 come back: one per conversation,
        // with 7 and with 8.
        ArrayList<MensagemReservada> conversas = fachada.listaPorRemetenteDiferenteDe(app, 5);
        assertEquals(2, conversas.size());

        // After marking the 7/5 conversation shown, messages 1, 2 and 4 are shown, the user's own
        // reply included; only message 3 from 8 is not.
        fachada.mudaStatusExibidaParaTodasDaConversa(app, 7, 5);
        for (MensagemReservada msg : fachada.listaTodas(app)) {
            assertEquals(msg.getMsgrvSenderId() != 8, msg.isExibida());
        }

        // A new object with id 3 is enough for altera to replace the text of the stored message 3.
        MensagemReservada alterada = reservada(3, 8, 5);
        alterada.setMsgrvMsg("Corrigida");
        fachada.altera(app, alterada);
        assertEquals("Corrigida", fachada.listaPorRemetenteEReceptor(app, 8, 5).get(0).getMsgrvMsg());

        // Deleting by the pair 7 and 5 removes messages 1, 2 and 4, in both directions, and leaves
        // only message 3 from 8.
        fachada.deletaMensagemReservadaPorRemetente(app, 7, 5);
        ArrayList<MensagemReservada> restantes = fachada.listaTodas(app);
        assertEquals(1, restantes.size());
        assertEquals(8, restantes.get(0).getMsgrvSenderId());
    }

    @Test
    public void osPedidosGuardados() {
        // Ids are inserted as 3, 2, 1, yet the list starts with id 1, so its order does not follow
        // insertion.
        for (int id = 3; id >= 1; id--) {
            MensagemPublica pedido = new MensagemPublica(id, "2024-05-01 10:00:00", "Pedido " + id, 9, "José",
                    "Natal", "RN", "jose@exemplo.org", "", "São José");
            // pais is set apart from the constructor; reading "Brasil" back shows it is stored
            // too.
            pedido.setPais("Brasil");
            fachada.insertMsgPublica(app, pedido);
        }
        ArrayList<MensagemPublica> pedidos = fachada.listaTodasMsgPublicas(app);
        assertEquals(1, pedidos.get(0).getMsgpbId());
        assertEquals("Brasil", pedidos.get(0).getPais());

        // The object carries only id 2 and a count of 4; updating the count must leave that
        // request's text as it was. Index 1 is id 2, given the order 1, 2, 3.
        fachada.alteraMsgPublicaRezeiPorVc(app, new MensagemPublica(2, 4));
        MensagemPublica segundo = fachada.listaTodasMsgPublicas(app).get(1);
        assertEquals(4, segundo.getRezeiPorVc());
        assertEquals("Pedido 2", segundo.getMsgpbMsg());

        segundo.setMsgpbMsg("Editado");
        // The full update uses the object read back, which already holds count 4. After id 1 is
        // deleted, the list is ids 2 and 3, and id 2 keeps both the edit and the count.
        fachada.alteraMsgPublica(app, segundo);
        fachada.deletaMensagemPublicaPorID(app, 1);
        pedidos = fachada.listaTodasMsgPublicas(app);
        assertEquals(2, pedidos.size());
        assertEquals("Editado", pedidos.get(0).getMsgpbMsg());
        assertEquals(4, pedidos.get(0).getRezeiPorVc());
    }

    @Test
    public void leOsTextosDosPushs() throws Exception {
        // Request and message payloads use camelCase field names, while the count payload read at
        // the end of this test uses msgpb_id and rezei_por_vc.
        MensagemPublica pedido = fachada.jsonToMensagemPublica("{\"msgpbId\":3,\"msgpbData\":\"d\",\"msgpbMsg\":\"Paz\","
                + "\"tblUsuarioUsuId\":9,\"nome\":\"José\",\"cidade\":\"Natal\",\"estado\":\"RN\","
                + "\"email\":\"j@e.org\",\"devotoDe\":\"São José\",\"pais\":\"Brasil\"}");
        assertEquals("Paz", pedido.getMsgpbMsg());
        assertEquals("Brasil", pedido.getPais());

        MensagemReservada msg = fachada.jsonToMensagemApoio("{\"msgrvId\":4,\"msgrvData\":\"d\",\"msgrvMsg\":\"Oi\","
                + "\"tblUsuarioUsuId\":5,\"msgrvSenderId\":9,\"nome\":\"José\",\"cidade\":\"Natal\","
                + "\"estado\":\"RN\",\"devotoDe\":\"São José\"}");
        assertEquals(9, msg.getMsgrvSenderId());
        // A message read from a push starts out not shown.
        assertFalse(msg.isExibida());

        assertEquals(7, fachada.jsonToMensagemPublicaRezeiPorVc("{\"msgpb_id\":3,\"rezei_por_vc\":7}").getRezeiPorVc());
        try {
            // Only msgpbId is given, so the reader must throw JSONException.
            fachada.jsonToMensagemPublica("{\"msgpbId\":3}");
            fail();
        } catch (JSONException esperada) {
            // Any missing field rejects the whole payload.
        }
    }

    @Test
    public void datasTextosEVersoes() throws Exception {
        // The server's yyyy-MM-dd HH:mm:ss becomes dd/MM/yyyy HH:mm with the seconds dropped;
        // "ontem" does not parse and comes back as given.
        assertEquals("01/05/2024 18:30", fachada.formatDate("2024-05-01 18:30:00"));
        assertEquals("ontem", fachada.formatDate("ontem"));
        assertEquals("Ave Maria", fachada.trim("  Ave Maria \n"));
        // "ç" takes two bytes in UTF-8, so matching the text shows the stream is decoded as UTF-8.
        assertEquals("Cheia de graça", fachada.readStream(
                new ByteArrayInputStream("Cheia de graça".getBytes(StandardCharsets.UTF_8))));

        // "1.0" and 1 are the version name and version code of the test build.
        assertEquals("1.0", fachada.getVersionName(app));
        assertEquals(1, fachada.getLocalCurrentVersion(app));
        // The server is set up to answer version 3, and currentVersion returns it as the text "3";
        // the rule's proxy settings carry the fixed address to it.
        ServidorStub servidor = rede.inicia("versao", "3");
        assertEquals("3", fachada.currentVersion(app));
        // With the server stopped, the next request fails and must reach the caller as an
        // IOException.
        servidor.para();
        try {
            fachada.currentVersion(app);
            fail();
        } catch (IOException esperada) {
            // No version server: the caller decides.
        }
    }

    @Test
    public void asImagensDoPerfil() {
        Intent escolha = fachada.getPickImageIntent(app);
        assertEquals("image/*", escolha.getType());

        // A 300×200 opaque blue picture, so the border and the centre can be told apart by colour.
        Bitmap foto = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        foto.eraseColor(0xFF0000FF);
        Bitmap perfil = fachada.redimensionaImagemPerfil(Robolectric.setupActivity(Activity.class), foto);
        // Resizing a 300×200 picture yields 96×96, so both sides become 96 whatever the
        // proportions.
        assertEquals(96, perfil.getWidth());
        assertEquals(96, perfil.getHeight());

        // A 4-pixel border on each side gives 96 + 2×4 = 104. Pixel (2, 50) lies in the border and
        // is white, and (50, 50) comes from the picture and is blue.
        Bitmap comBorda = fachada.adicionaBordaBranca(perfil, 4);
        assertEquals(104, comBorda.getWidth());
        assertEquals(0xFFFFFFFF, comBorda.getPixel(2, 50));
        assertEquals(0xFF0000FF, comBorda.getPixel(50, 50));

        byte[] png = Fachada.bitmapToBytes(comBorda);
        // bitmapToBytes must yield a PNG that decodes back to the 104-pixel height.
        assertEquals(104, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());

        // Nothing is saved yet, so loading returns null.
        assertNull(fachada.loadFromSdCard("ana@exemplo.org", ""));
        fachada.saveImage(comBorda, "ana@exemplo.org", "");
        fachada.saveImage(perfil, "ana@exemplo.org", "123456");
        // Two images go under the same email with third arguments "" and "123456". Loading with
        // null returns the 104-pixel one saved with "", and "123456" returns the 96-pixel one, so
        // the third argument keeps the files apart.
        assertEquals(104, fachada.loadFromSdCard("ana@exemplo.org", null).getWidth());
        assertEquals(96, fachada.loadFromSdCard("ana@exemplo.org", "123456").getWidth());
    }

    @Test
    public void anunciosPlayServicesConexaoEAvisos() {
        // DEBUG is off here, so each getter returns its configured id; banner 2 and the
        // messages-screen banner both come out as the same string.
        assertEquals("YOUR_MAIN_SCREEN_AD_UNIT_ID", fachada.getAdsBanner(1));
        assertEquals("YOUR_MSG_SCREEN_AD_UNIT_ID", fachada.getAdsBanner(2));
        assertEquals("YOUR_MSG_SCREEN_AD_UNIT_ID", fachada.getAdsBannerTelaMensagem());
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", fachada.getAdsIntersticial());
        assertEquals("YOUR_TERCO_SCREEN_INTERSTITIAL_AD_UNIT_ID", fachada.getAdsIntersticialTerco());

        Activity activity = Robolectric.setupActivity(Activity.class);
        // The test environment starts with Play services available and a connected active network;
        // once the active network info is null, isInternetconnected is false.
        assertTrue(fachada.checkPlayServices(activity));
        assertTrue(fachada.isInternetconnected(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(fachada.isInternetconnected(app));

        // A one-element array lets the lambda set a flag that the test can read afterwards.
        boolean[] clicado = {false};
        fachada.showMessageDialog(activity, "Amém", (DialogInterface dialogo, int botao) -> clicado[0] = true);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Amém", shadowOf(aviso).getMessage().toString());
        // The title is the app's name string.
        assertEquals("O Santo Terço", shadowOf(aviso).getTitle().toString());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click listener runs only after the main looper idles; after it runs, the flag is set
        // and the dialog is closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicado[0]);
        assertFalse(aviso.isShowing());
    }

    private static MensagemReservada reservada(int id, int remetente, int receptor) {
        // The constructor takes the receiver before the sender, the reverse of this helper's
        // arguments; the sender's name is built from its id.
        return new MensagemReservada(id, "2024-05-01 10:00:00", "Mensagem " + id, receptor, remetente,
                "Nome " + remetente, "Natal", "RN", "São José");
    }
}
