/*
 * Exercises the offer screen against a stub server, with native graphics so that the decoded image
 * has real dimensions. One test covers an offer that loads and opens the product link when tapped.
 * The others cover missing data, a lost connection, an HTTP 500 answer and a failed call.
 * assertAvisoFecha holds the shared check that a connection warning appears and that confirming it
 * closes the screen.
 */
package com.jaldafen.osantoterco.main;

import static com.jaldafen.osantoterco.Ambiente.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.ServidorDeTeste;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorStub;

/**
 * The offer (job 10), and the result shapes of the rest controllers that it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfertasActivityTest {

    /**
     * The rule owns the stub server; each test starts it with whatever offer data that test needs.
     */
    @Rule
    public final ServidorDeTeste rede = new ServidorDeTeste();

    @Test
    public void mostraAOfertaEUmToqueAbreOProduto() throws Exception {
        // Starts the stub with a picture file as the offer image and a product link as the offer
        // URL.
        rede.inicia("oferta.imagem", "stubs/servidor/oferta.png", "oferta.url", "https://loja.example/terco");
        OfertasActivity ofertas = Robolectric.setupActivity(OfertasActivity.class);
        ImageView imagem = ofertas.findViewById(R.id.imageview);
        // The image loads in the background, so the test waits until the view has a drawable.
        espera(() -> imagem.getDrawable() != null);
        assertEquals(300, ((BitmapDrawable) imagem.getDrawable()).getBitmap().getWidth());

        // Tapping the picture opens the product link in a viewer through ACTION_VIEW.
        imagem.performClick();
        Intent produto = shadowOf(ofertas).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, produto.getAction());
        assertEquals("https://loja.example/terco", produto.getDataString());
    }

    @Test
    public void semOfertaOuSemConexaoAvisaEFecha() throws Exception {
        // Started with no offer data, the stub yields the connection warning.
        ServidorStub servidor = rede.inicia();
        OfertasActivity semOferta = Robolectric.setupActivity(OfertasActivity.class);
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertAvisoFecha(semOferta);
        servidor.para();

        ConnectivityManager conexao = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the warning is expected during setup itself, because nothing
        // waits before the check.
        shadowOf(conexao).setActiveNetworkInfo(null);
        // Clears the earlier dialog, so the check cannot pass on the first screen's leftover.
        ShadowAlertDialog.reset();
        assertAvisoFecha(Robolectric.setupActivity(OfertasActivity.class));
    }

    @Test
    public void umaRespostaDeErroAvisaEUmaChamadaQueFalhaDaErro() throws Exception {
        // Port 0 lets the system pick a free port; every request gets status 500 with no body
        // (length -1).
        HttpServer comErro = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        comErro.createContext("/", troca -> {
            troca.sendResponseHeaders(500, -1);
            troca.close();
        });
        comErro.start();
        // Sets the http.proxyPort property to this server's port, so requests routed through that
        // proxy port receive the 500.
        System.setProperty("http.proxyPort", String.valueOf(comErro.getAddress().getPort()));
        OfertasActivity ofertas = Robolectric.setupActivity(OfertasActivity.class);
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Verifique sua conexão com a internet",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Once it is stopped, the next screen's call fails outright, which must show the generic
        // error toast instead of the dialog.
        comErro.stop(0);

        Robolectric.setupActivity(OfertasActivity.class);
        espera(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ocorreu um erro, por favor tente novamente", ShadowToast.getTextOfLatestToast());
    }

    private static void assertAvisoFecha(OfertasActivity ofertas) {
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(aviso);
        assertEquals("Verifique sua conexão com a internet", shadowOf(aviso).getMessage().toString());
        // Confirming the warning and running the queued tasks must finish the screen.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ofertas.isFinishing());
    }
}
