/*
 * Handles push messages delivered through Google Cloud Messaging and turns them into stored rows,
 * refresh broadcasts and notifications. onMessageReceived reads two optional string extras: a
 * message payload, routed by the marker it contains to the reserved-message path or the
 * public-request path, and a separate count update applied to an existing public message. Each
 * path parses JSON through Fachada, writes to the local database and broadcasts the atualizaView
 * action so registered receivers can reload. The fields msg, fachada and mensagemPb are set in
 * onMessageReceived and read by the helper methods, so those helpers depend on it running first.
 */
package com.jaldafen.osantoterco.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.main.TelaLogin;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private String msg;
    private Fachada fachada;
    private MensagemPublica mensagemPb;

    /**
     * Chamado quando a mensagem é recebida
     * @param from De onde a mensagem chegou
     * @param data Dados da mensagem
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Either extra, both or neither may be present; each is handled on its own below.
        msg = data.getString("messageSantoTerco");
        String rezeiIncrement = data.getString("rezeiPorVcOSantoTerco");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + msg);

        fachada = new Fachada();

        //Trata mensagem reservada ou pedido
        if (msg != null) {
            // The msgrvId test comes first, so a payload containing both markers is treated as a
            // reserved message; a payload with neither is ignored.
            if (msg.contains("msgrvId")) {
                try {
                    // A parse failure on this path is only logged, so the message is dropped with
                    // no row, notification or broadcast.
                    salvaMsgApoio();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.contains("msgpbId")) {
                salvaPedido();
            }
        }
        // A parse failure leaves mensagemPb null, so a bad payload causes no update and no
        // broadcast.
        if (rezeiIncrement != null) {
            try {
                mensagemPb = fachada.jsonToMensagemPublicaRezeiPorVc(rezeiIncrement);
            } catch (JSONException e) {
                e.printStackTrace();
                mensagemPb = null;
            }
            if (mensagemPb != null) {
                fachada.alteraMsgPublicaRezeiPorVc(MyGcmListenerService.this, mensagemPb);
                updateMyActivity(MyGcmListenerService.this);
            }
        }
    }

    /**
     * Salva a mensagem reservada no banco e notifica ao usuario
     * @throws JSONException
     */
    private void salvaMsgApoio() throws JSONException {

        // Parsing happens before the try block, so a JSONException here propagates to
        // onMessageReceived, which logs it.
        MensagemReservada msgReservada = fachada.jsonToMensagemApoio(msg);

        Log.d(TAG, "msgRV: " + msgReservada.getMsgrvMsg() + " senderId: " + msgReservada.getMsgrvSenderId());

        try {
            fachada.insert(MyGcmListenerService.this, msgReservada);

            // If nothing was saved under "usuario", the message stays stored but neither a
            // notification nor a broadcast is sent.
            User user = (User) fachada.load(MyGcmListenerService.this, "usuario");
            if (user != null) {
                int notificar = fachada.getConfig(MyGcmListenerService.this).getNotificacaoMsgs();
                // Notifies only when the sender is someone else and the setting equals 1;
                // otherwise just refreshes. E.g. sender 7, user 3, setting 1 notifies; sender 3,
                // or setting 0, only broadcasts.
                if (msgReservada.getMsgrvSenderId() != user.getId() && notificar == 1) {
                    sendNotification(msg);
                } else {
                    updateMyActivity(MyGcmListenerService.this);
                }
            }

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Salva o pedido no banco de dados e atualiza a tela de mensagens
     */
    public void salvaPedido() {

        // Relies on msg and fachada having been set by onMessageReceived.
        try {
            mensagemPb = fachada.jsonToMensagemPublica(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            mensagemPb = null;
        }

        if (mensagemPb != null) {

            Log.d(TAG, mensagemPb.getMsgpbMsg());

            fachada.insertMsgPublica(MyGcmListenerService.this, mensagemPb);

            ArrayList<MensagemPublica> listMsg = fachada.listaTodasMsgPublicas(MyGcmListenerService.this);

            // Keeps at most 40 public messages: after reversing, entries from index 40 upward are
            // deleted, walking from the end. With 43 rows, indices 42, 41 and 40 are removed; with
            // exactly 40 the loop does nothing. Which rows survive depends on the order listaTodas
            // returns.
            if (listMsg.size() >= 40) {

                Collections.reverse(listMsg);

                for (int i = listMsg.size() - 1; i >= 40; i--) {
                    fachada.deletaMensagemPublicaPorID(MyGcmListenerService.this, listMsg.get(i).getMsgpbId());
                }
            }

            updateMyActivity(MyGcmListenerService.this);
        }

    }

    /**
     * Atualiza a lista de mensagens na tela quando nova mensagem chegar
     *
     * @param context Contexto
     */
    private static void updateMyActivity(Context context) {

        // Broadcast carrying only the action name atualizaView and no data; any receiver
        // registered for that action gets it.
        Intent intent = new Intent("atualizaView");
        context.sendBroadcast(intent);

    }


    /**
     * Cria a notificacao para ser exibida
     *
     * @param msg Mensagem para ser exibida
     */
    private void sendNotification(String msg) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The raw JSON payload is handed to TelaLogin as the "message" extra.
        Intent myintent = new Intent(MyGcmListenerService.this, TelaLogin.class);
        myintent.putExtra("message", msg);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer message
        // replaces the extra of an earlier notification that was not opened.
        PendingIntent contentIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0,
                myintent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyGcmListenerService.this)
                .setSmallIcon(Utils.getNotificationIcon())
                .setSound(alarmSound)
                .setContentTitle(getString(R.string.app_name))
                .setColor(Color.parseColor("#0089C4"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.uma_nova_mensagem_chegou)))
                .setContentText(getString(R.string.recebeu_uma_mensagem));

        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setAutoCancel(true);

        // The refresh broadcast goes out before the notification is posted, so the list updates
        // whether or not the user taps it.
        updateMyActivity(MyGcmListenerService.this);

        mBuilder.setContentIntent(contentIntent);
        // A fixed notification id means each new message replaces the previous notification
        // instead of adding another.
        mNotificationManager.notify(Constantes.NOTIFICATION_ID, mBuilder.build());
    }
}
