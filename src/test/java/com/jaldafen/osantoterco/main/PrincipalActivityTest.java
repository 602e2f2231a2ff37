/*
 * Checks that each of the five main-menu buttons starts its screen. One instance is clicked five
 * times in turn, and getNextStartedActivity consumes each started intent, so index i always reads
 * the intent from button i.
 */
package com.jaldafen.osantoterco.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.http.main.TelaLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

    @Test
    public void oMenuAbreCadaTela() {
        Activity principal = Robolectric.setupActivity(PrincipalActivity.class);
        // Parallel arrays: button i must open screen i.
        int[] botoes = {R.id.btnTerco, R.id.btnSalve, R.id.btnPedidos, R.id.btnSobre, R.id.btnOfertas};
        Class<?>[] telas = {MisteriosActivity.class, SalveActivity.class, TelaLogin.class, Sobre.class,
                OfertasActivity.class};
        for (int i = 0; i < botoes.length; i++) {
            principal.findViewById(botoes[i]).performClick();
            assertEquals(telas[i].getName(),
                    shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
