/*
 * Feeds push intents to MyGcmListenerService through recebe, as the push service would. It then
 * checks what lands in the local store, in the notifications and in the "atualizaView" broadcasts.
 * The last test runs RegistrationIntentService against the test server and checks the stored flag
 * and the "registrationComplete" broadcasts. avisosAtualizaView counts every such broadcast since
 * the test began, so the expected counts add up over a test.
 */
package com.jaldafen.osantoterco.gcm;

import static com.jaldafen.osantoterco.Ambiente.cadastra;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jaldafen.osantoterco.ServidorDeTeste;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.dao.Configuracao;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.main.TelaHome;
import com.jaldafen.osantoterco.http.rest.controllers.MsgRVRest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import servidor.ServidorStub;

/**
 * Receiving pushes (job 21), driven as the push service drives MyGcmListenerService, and the push
 * registration (job 22).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final ServidorDeTeste rede = new ServidorDeTeste();

    /**
     * The two %d slots take the message id and then the sender id; the receiver is always 5.
     */
    private static final String MENSAGEM = "{\"msgrvId\":%d,\"msgrvData\":\"2024-05-01 10:00:00\",\"msgrvMsg\":\"Paz\","
            + "\"tblUsuarioUsuId\":5,\"msgrvSenderId\":%d,\"nome\":\"José\",\"cidade\":\"Natal\",\"estado\":\"RN\","
            + "\"devotoDe\":\"São José\"}";
    /**
     * The one %d slot takes the request id.
     */
    private static final String PEDIDO = "{\"msgpbId\":%d,\"msgpbData\":\"2024-05-01 10:00:00\",\"msgpbMsg\":\"Pela paz\","
            + "\"tblUsuarioUsuId\":9,\"nome\":\"José\",\"cidade\":\"Natal\",\"estado\":\"RN\",\"email\":\"jose@exemplo.org\","
            + "\"devotoDe\":\"São José\",\"pais\":\"Brasil\"}";

    private final Context app = RuntimeEnvironment.getApplication();
    private final Fachada fachada = new Fachada();

    @Test
    public void umaMensagemDeOutroNotificaConformeAOpcao() throws Exception {
        // User 5 is stored as "usuario", so the service can tell the user's own messages from
        // others'.
        fachada.salva(app, new User(5, "Maria", "", "", "", "", "maria@exemplo.org", "", ""), "usuario");
        ShadowNotificationManager notificacoes =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // A message from 9 to 5 is stored, posts one notification and sends one broadcast.
        recebe("messageSantoTerco", String.format(MENSAGEM, 1, 9));
        assertEquals(1, fachada.listaTodas(app).size());
        assertEquals(1, notificacoes.size());
        assertEquals(1, avisosAtualizaView());

        // The first notification has id 1, so cancelling it brings the count back to zero; the
        // final zero then shows that neither later push posted one.
        fachada.cancelaNotificacao(app, 1);
        // Message 2 comes from user 5, the user themself, and arrives while notifications are
        // still on: it is stored but posts no notification.
        recebe("messageSantoTerco", String.format(MENSAGEM, 2, 5));
        Configuracao config = fachada.getConfig(app);
        config.setNotificacaoMsgs(0);
        // With notificacaoMsgs at 0, message 3 from 9 is stored but posts no notification.
        fachada.salvaConfig(app, config);
        recebe("messageSantoTerco", String.format(MENSAGEM, 3, 9));
        // All three messages are stored, and each one sends a broadcast whether or not it
        // notified.
        assertEquals(3, fachada.listaTodas(app).size());
        assertEquals(0, notificacoes.size());
        assertEquals(3, avisosAtualizaView());
    }

    @Test
    public void guardaSoOsQuarentaPedidosMaisNovosEAplicaORezei() throws Exception {
        // 45 requests arrive with ids 1 to 45; only 40 stay, so ids 1 to 5 are dropped and 6 to 45
        // remain in order.
        for (int id = 1; id <= 45; id++) {
            recebe("messageSantoTerco", String.format(PEDIDO, id));
        }
        ArrayList<MensagemPublica> guardados = fachada.listaTodasMsgPublicas(app);
        assertEquals(40, guardados.size());
        assertEquals(6, guardados.get(0).getMsgpbId());
        assertEquals(45, guardados.get(39).getMsgpbId());

        // The count payload for id 45 updates the last item; 46 broadcasts means the 45 requests
        // plus this one.
        recebe("rezeiPorVcOSantoTerco", "{\"msgpb_id\":45,\"rezei_por_vc\":7}");
        assertEquals(7, fachada.listaTodasMsgPublicas(app).get(39).getRezeiPorVc());
        assertEquals(46, avisosAtualizaView());
    }

    @Test
    public void oRegistroLevaOTokenAoServidorEAvisa() throws Exception {
        // The server starts with no settings; cadastra signs Maria up and stores her as logged in.
        ServidorStub servidor = rede.inicia();
        User maria = cadastra("maria@exemplo.org", "Maria", true);
        List<Intent> avisos = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos.add(intent);
            }
        }, new IntentFilter("registrationComplete"));

        // Opening TelaHome starts the registration service. The test takes that intent and calls
        // onHandleIntent directly, then idles the main looper so the local broadcast is delivered.
        TelaHome home = Robolectric.setupActivity(TelaHome.class);
        Intent registro = shadowOf(home).getNextStartedService();
        RegistrationIntentService servico = Robolectric.buildService(RegistrationIntentService.class, registro)
                .create().get();
        servico.onHandleIntent(registro);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((boolean) fachada.load(app, "sentTokenToServer"));
        assertEquals(1, avisos.size());
        // Sending a push for a message with Maria's id reports one device, the one this
        // registration sent to the server.
        List<Object> push = new MsgRVRest(app).postMsgRVGcm(new MensagemReservada("Oi", maria.getId(), 9));
        assertEquals("enviado a 1 dispositivo(s)", push.get(1));

        // With the server stopped, a second run sets sentTokenToServer to false and still
        // broadcasts, which makes two in all.
        servidor.para();
        servico.onHandleIntent(registro);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((boolean) fachada.load(app, "sentTokenToServer"));
        assertEquals(2, avisos.size());
    }

    private void recebe(String chave, String valor) {
        Intent push = new Intent(app, MyGcmListenerService.class).putExtra("from", "000000000000").putExtra(chave, valor);
        // The push arrives as extras: the sender under "from" and the payload under the key that
        // selects its kind. startCommand delivers it the way a started service gets it.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
    }

    private int avisosAtualizaView() {
        int total = 0;
        // Counts every "atualizaView" broadcast the application has sent since the test began, not
        // only the latest ones.
        for (Intent aviso : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("atualizaView".equals(aviso.getAction())) {
                total++;
            }
        }
        return total;
    }
}
