/*
 * Checks two things on the Robolectric application. CriaBanco's v/f value must keep the last
 * write, both in the static vOuF that verifica fills and across a reopen read through getData.
 * Every prayer model must open audio of non-zero length, including a Gloria for each pair of
 * MisterioTipo and GloriaTipo.
 */
package com.jaldafen.osantoterco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaldafen.osantoterco.main.CriaBanco;
import com.jaldafen.osantoterco.models.AveMaria;
import com.jaldafen.osantoterco.models.Gloria;
import com.jaldafen.osantoterco.models.GloriaTipo;
import com.jaldafen.osantoterco.models.Introducao;
import com.jaldafen.osantoterco.models.MisterioTipo;
import com.jaldafen.osantoterco.models.Oracao;
import com.jaldafen.osantoterco.models.SalveRainha;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The v/f store (job 24) and the prayers' audio in the assets (job 25).
 */
@RunWith(RobolectricTestRunner.class)
public class CriaBancoEOracoesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void oUltimoValorGravadoValeEOsAnterioresFicam() {
        CriaBanco banco = new CriaBanco(app).open();
        banco.verifica();
        // Before any write, verifica reports an empty value.
        assertEquals("", CriaBanco.vOuF);
        banco.setVouF("v");
        banco.setVouF("f");
        // vOuF is static and only verifica fills it, so verifica runs again after the two writes;
        // the later "f" must be the one reported.
        banco.verifica();
        assertEquals("f", CriaBanco.vOuF);
        banco.fechaBanco();

        // A new CriaBanco after fechaBanco has to read from the database, so getting "f" back
        // shows the write was stored and not just kept in the object.
        CriaBanco reaberto = new CriaBanco(app).open();
        assertEquals("f", reaberto.getData());
        reaberto.setVouF("v");
        assertEquals("v", reaberto.getData());
    }

    @Test
    public void cadaOracaoAbreOSeuAudio() {
        assertAbre(new Introducao(app));
        assertAbre(new AveMaria(app));
        assertAbre(new SalveRainha(app));
        // The nested loops cover every pair of the two enums, so a constant added to either enum
        // needs an audio asset for each new pair.
        for (MisterioTipo misterio : MisterioTipo.values()) {
            for (GloriaTipo gloria : GloriaTipo.values()) {
                assertAbre(new Gloria(app, gloria, misterio));
            }
        }
    }

    private static void assertAbre(Oracao oracao) {
        // Passes only when the descriptor has a length above zero, so an empty asset fails too.
        assertTrue(oracao.getAssetFileDescriptor().getLength() > 0);
    }
}
