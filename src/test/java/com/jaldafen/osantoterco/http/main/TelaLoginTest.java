/*
 * Drives TelaCadastraUsuario and TelaLogin against the ServidorDeTeste server: sign-up, the order
 * of its field checks, log-in with a wrong and then a right password, and the password reminder.
 * Outcomes are read from the latest toast, the next started activity, and the "usuario" and
 * "isLogado" values loaded through Fachada. preenche fills EditTexts from pairs of view id and
 * text.
 */
package com.jaldafen.osantoterco.http.main;

import static com.jaldafen.osantoterco.Ambiente.cadastra;
import static com.jaldafen.osantoterco.Ambiente.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.ServidorDeTeste;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorStub;

/**
 * Sign-up (job 11) and log-in (job 12) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TelaLoginTest {

    @Rule
    public final ServidorDeTeste rede = new ServidorDeTeste();
    private ServidorStub servidor;

    @Before
    public void inicia() throws Exception {
        // A fresh server for every test, so accounts from one test are not seen by another.
        servidor = rede.inicia();
    }

    @Test
    public void cadastraUmaContaNovaEAbreOPerfil() throws Exception {
        Activity tela = Robolectric.setupActivity(TelaCadastraUsuario.class);
        preenche(tela, R.id.edtLoginCadastro, "joao@exemplo.org", R.id.edtSenhaCadastro, "segredo",
                R.id.edtConfirm, "segredo");
        tela.findViewById(R.id.btnCriarConta).performClick();

        // The screen finishing marks the end of the sign-up call.
        espera(tela::isFinishing);
        assertEquals(TelaPerfil.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        // After sign-up, the new account is stored as "usuario" and isLogado is true.
        User guardado = (User) new Fachada().load(tela, "usuario");
        assertEquals("joao@exemplo.org", guardado.getEmail());
        assertTrue((boolean) new Fachada().load(tela, "isLogado"));
    }

    @Test
    public void oCadastroConfereOsCamposNaOrdemERecusaEmailRepetido() throws Exception {
        cadastra("maria@exemplo.org", "Maria", false);
        Activity tela = Robolectric.setupActivity(TelaCadastraUsuario.class);
        // Each row gives login, password, confirmation and the expected toast, in the order the
        // screen checks them: empty fields, mismatch, fewer than six characters, missing @, then
        // the server's duplicate refusal; for example, three matching characters pass the mismatch
        // check and fail only on length.
        String[][] casos = {
            {"", "", "", "Preencha todos os campos!"},
            {"sem-arroba", "abc", "abd", "As senhas não coincidem!"},
            {"sem-arroba", "abc", "abc", "A senha deve ter no mínimo seis dígitos!"},
            {"sem-arroba", "segredo", "segredo", "O login deve ser um email!"},
            {"maria@exemplo.org", "segredo", "segredo", "Usuário já cadastrado!"},
        };
        for (String[] caso : casos) {
            // The reset keeps the latest toast null until this click produces one, so the espera
            // condition cannot match the previous case's toast.
            ShadowToast.reset();
            preenche(tela, R.id.edtLoginCadastro, caso[0], R.id.edtSenhaCadastro, caso[1], R.id.edtConfirm, caso[2]);
            tela.findViewById(R.id.btnCriarConta).performClick();
            espera(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(caso[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the failing cases finishes the screen.
        assertTrue(!tela.isFinishing());
    }

    @Test
    public void entraComEmailESenhaEAbreTelaHome() throws Exception {
        cadastra("maria@exemplo.org", "Maria", false);
        Activity tela = Robolectric.setupActivity(TelaLogin.class);
        // The wrong password must bring the invalid-credentials toast and leave the screen open,
        // so the second try runs on the same screen.
        preenche(tela, R.id.edtLogin, "maria@exemplo.org", R.id.edtSenha, "errada");
        tela.findViewById(R.id.btnEntrar).performClick();
        espera(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("E-mail ou senha inválidos", ShadowToast.getTextOfLatestToast());

        preenche(tela, R.id.edtSenha, "segredo");
        tela.findViewById(R.id.btnEntrar).performClick();
        espera(tela::isFinishing);
        assertEquals(TelaHome.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Maria", ((User) new Fachada().load(tela, "usuario")).getNome());
        assertTrue((boolean) new Fachada().load(tela, "isLogado"));

        // Logged in, the messages area goes straight on to TelaHome.
        Activity deNovo = Robolectric.setupActivity(TelaLogin.class);
        assertEquals(TelaHome.class.getName(),
                shadowOf(deNovo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levaAoCadastroEEnviaASenhaPorEmail() throws Exception {
        cadastra("maria@exemplo.org", "Maria", false);
        Activity tela = Robolectric.setupActivity(TelaLogin.class);
        tela.findViewById(R.id.btnCadastrar).performClick();
        assertEquals(TelaCadastraUsuario.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        tela.findViewById(R.id.btnEsqueciSenha).performClick();
        // With the email field empty, the reminder button asks for an email without calling the
        // server.
        assertEquals("Digite seu e-mail!", ShadowToast.getTextOfLatestToast());

        // An unknown email gets the generic error toast, and a registered one gets the
        // confirmation.
        String[][] casos = {{"ninguem@exemplo.org", "Ocorreu um erro, por favor tente novamente"},
                {"maria@exemplo.org", "Enviamos sua senha para o seu e-mail"}};
        for (String[] caso : casos) {
            ShadowToast.reset();
            preenche(tela, R.id.edtLogin, caso[0]);
            tela.findViewById(R.id.btnEsqueciSenha).performClick();
            espera(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(caso[1], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Fills the fields: id, text, id, text...
     */
    static void preenche(Activity tela, Object... campos) {
        for (int i = 0; i < campos.length; i += 2) {
            ((EditText) tela.findViewById((Integer) campos[i])).setText((String) campos[i + 1]);
        }
    }
}
