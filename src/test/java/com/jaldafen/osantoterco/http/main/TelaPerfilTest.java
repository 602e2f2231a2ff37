/*
 * Checks the profile screen end to end against a stub server that each test starts through the
 * ServidorDeTeste rule. The test tries saving an empty form, picks a gallery picture through a
 * faked content resolver, then fills the fields and saves. It then reads the result back in four
 * places: the locally stored user, the server's copy, the picture on the card and the picture
 * served over HTTP. Reopening the screen confirms that the form is filled again from what was
 * saved.
 */
package com.jaldafen.osantoterco.http.main;

import static com.jaldafen.osantoterco.Ambiente.cadastra;
import static com.jaldafen.osantoterco.Ambiente.espera;
import static com.jaldafen.osantoterco.Ambiente.userAPI;
import static com.jaldafen.osantoterco.http.main.TelaLoginTest.preenche;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.ServidorDeTeste;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorStub;

/**
 * The profile (job 13): its fields and picture, saved on the server and seen through the
 * pictures' address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelaPerfilTest {

    /**
     * The rule provides the stub server; inicia in the setup method starts it before each test.
     */
    @Rule
    public final ServidorDeTeste rede = new ServidorDeTeste();
    /**
     * Kept from setup so that each test can reach the running stub.
     */
    private ServidorStub servidor;

    @Before
    public void inicia() throws Exception {
        servidor = rede.inicia();
    }

    @Test
    public void editaOPerfilEAFotoESalvaNoServidor() throws Exception {
        // Registers the account the profile belongs to; the saved picture is later looked up under
        // this same e-mail.
        cadastra("ana@exemplo.org", "", true);
        Activity perfil = Robolectric.setupActivity(TelaPerfil.class);
        // Saving before any field is filled must be refused with the name prompt.
        perfil.findViewById(R.id.btnSalvar).performClick();
        assertEquals("Digite seu nome!", ShadowToast.getTextOfLatestToast());

        perfil.findViewById(R.id.imageViewPerfil).performClick();
        // The tap on the picture starts a chooser for a result; that intent is needed to answer
        // it.
        Intent escolha = shadowOf(perfil).getNextStartedActivityForResult().intent;
        Uri foto = Uri.parse("content://galeria/foto.png");
        // Serves the bytes of a PNG on disk for the made-up gallery URI, so the screen can read
        // the chosen image without a real gallery.
        shadowOf(perfil.getContentResolver()).registerInputStream(foto,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/servidor/oferta.png"))));
        // Hands the URI back as if the user had chosen it, which runs the screen's result
        // handling.
        shadowOf(perfil).receiveResult(escolha, Activity.RESULT_OK, new Intent().setData(foto));

        preenche(perfil, R.id.edtNome, "Ana", R.id.edtCidade, "Recife", R.id.edtEstado, "PE",
                R.id.edtPais, "Brasil", R.id.edtDevotoDe, "Santa Rita");
        perfil.findViewById(R.id.btnSalvar).performClick();
        // The next started activity is read only once isFinishing holds, so the save has already
        // closed the screen.
        espera(perfil::isFinishing);
        assertEquals(TelaHome.class.getName(),
                shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());

        // The user is stored locally under the key "usuario"; its id then addresses the server's
        // copy.
        User guardado = (User) new Fachada().load(perfil, "usuario");
        assertEquals("Santa Rita", guardado.getDevotoDe());
        // A blocking call, so the server's stored city can be compared right away.
        User doServidor = userAPI().getUserById(guardado.getId()).execute().body();
        assertEquals("Recife", doServidor.getCidade());

        // The picture: a 96 px square with a 4 px white frame, on the card and on the server.
        assertEquals(104, new Fachada().loadFromSdCard("ana@exemplo.org", null).getWidth());
        // The served picture's path is the pictures' base address plus the e-mail and ".png".
        try (InputStream servida = new URL(Utils.getPictureUrl() + "/ana@exemplo.org.png").openStream()) {
            Bitmap vista = BitmapFactory.decodeStream(servida);
            assertEquals(104, vista.getHeight());
            // Opaque white in the corner shows the frame survived the upload.
            assertEquals(0xFFFFFFFF, vista.getPixel(0, 0));
        }

        // A fresh instance shows the saved name, so the form is filled from stored data rather
        // than left empty.
        Activity reaberto = Robolectric.setupActivity(TelaPerfil.class);
        assertEquals("Ana", ((EditText) reaberto.findViewById(R.id.edtNome)).getText().toString());
    }
}
