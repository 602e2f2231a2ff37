/*
 * Covers the about screen, the support e-mail form and the options screen under Robolectric. The
 * about screen must show the version, open the e-mail form and a share intent, and go back to the
 * main screen through MenuESalveTest.assertAbriu. The e-mail form must list each empty field in a
 * toast and send only when both fields are filled. The options must be written to the Configuracao
 * read through Fachada and come back checked the same way when the screen reopens.
 */
package com.jaldafen.osantoterco.main;

import static com.jaldafen.osantoterco.main.MenuESalveTest.assertAbriu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.dao.Configuracao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The about screen (job 8), the support e-mail (job 9) and the options (job 20).
 */
@RunWith(RobolectricTestRunner.class)
public class SobreEOpcoesTest {

    @Test
    public void sobreMostraAVersaoEAbreEmailECompartilhar() {
        Sobre sobre = Robolectric.setupActivity(Sobre.class);
        // The version label is expected to read exactly "Versão 1.0".
        assertEquals("Versão 1.0", ((TextView) sobre.findViewById(R.id.tv_version)).getText().toString());

        sobre.findViewById(R.id.imageviewEmail).performClick();
        assertEquals(EmailActivity.class.getName(),
                shadowOf(sobre).getNextStartedActivity().getComponent().getClassName());

        sobre.findViewById(R.id.imageViewShare).performClick();
        Intent compartilhar = shadowOf(sobre).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartilhar.getAction());
        // The shared text must mention the app name.
        assertTrue(compartilhar.getStringExtra(Intent.EXTRA_TEXT).contains("O Santo Terço"));

        sobre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertAbriu(sobre, PrincipalActivity.class);
    }

    @Test
    public void oEmailNomeiaOsCamposVaziosEDepoisEnvia() {
        EmailActivity email = Robolectric.setupActivity(EmailActivity.class);
        email.findViewById(R.id.btnEnviar).performClick();
        // The toast opens with a header line, then lists each empty field on its own line, subject
        // before message.
        assertEquals("Preencha os seguintes campos \nAssunto\nMensagem\n", ShadowToast.getTextOfLatestToast());

        ((EditText) email.findViewById(R.id.editEmailAss)).setText("Sugestão");
        email.findViewById(R.id.btnEnviar).performClick();
        assertEquals("Preencha os seguintes campos \nMensagem\n", ShadowToast.getTextOfLatestToast());
        // While a field is still empty, nothing is started.
        assertNull(shadowOf(email).getNextStartedActivity());

        ((EditText) email.findViewById(R.id.editEmailMess)).setText("Ótimo app");
        email.findViewById(R.id.btnEnviar).performClick();
        Intent envio = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("Sugestão", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        // The sent body is the message, the device model, the app version and the app name, joined
        // by newlines.
        assertEquals("Ótimo app\n" + Build.MODEL + "\n versão do app: 1.0\n O Santo Terço",
                envio.getStringExtra(Intent.EXTRA_TEXT));
        // Sending also closes the form.
        assertTrue(email.isFinishing());
    }

    @Test
    public void asOpcoesFicamGuardadasEVoltamAoReabrir() {
        Activity opcoes = Robolectric.setupActivity(OpcoesActivity.class);
        CheckBox mensagens = opcoes.findViewById(R.id.cbNotificacaoMsgs);
        // The message notification starts checked, so one click turns it off.
        assertTrue(mensagens.isChecked());
        mensagens.performClick();
        ((CheckBox) opcoes.findViewById(R.id.cbNotificacaoMadruga)).performClick();

        Configuracao guardada = new Fachada().getConfig(opcoes);
        // The stored settings are ints, 0 for off and 1 for on; cbNotificacao was never clicked
        // yet is stored as 1.
        assertEquals(0, guardada.getNotificacaoMsgs());
        assertEquals(1, guardada.getNotificacaoMadruga());
        assertEquals(1, guardada.getNotificacao());

        // A new instance shows the same three states, so the checkboxes are filled from the stored
        // settings.
        Activity reaberta = Robolectric.setupActivity(OpcoesActivity.class);
        assertFalse(((CheckBox) reaberta.findViewById(R.id.cbNotificacaoMsgs)).isChecked());
        assertTrue(((CheckBox) reaberta.findViewById(R.id.cbNotificacaoMadruga)).isChecked());
        assertTrue(((CheckBox) reaberta.findViewById(R.id.cbNotificacao)).isChecked());
    }
}
