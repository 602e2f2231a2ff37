/*
 * Gives the rest of the app one entry point for file persistence, JSON parsing, database access
 * for reserved and public messages, settings, dialogs, ad identifiers, image handling and version
 * lookups, by forwarding each call to a helper or DAO. Fachada holds no fields: most instance
 * methods build a fresh Utils, ImagensUtility, DAO or banco object on the passed Context and
 * return its result unchanged, so instances can be created freely, as the messaging service does
 * once per received message. Exceptions from the helpers, such as IOException and JSONException,
 * are not caught here and reach the caller.
 */
package com.jaldafen.osantoterco.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.jaldafen.osantoterco.http.dao.Configuracao;
import com.jaldafen.osantoterco.http.dao.ConfiguracaoDao;
import com.jaldafen.osantoterco.http.dao.MensagemPublicaDao;
import com.jaldafen.osantoterco.http.dao.MsgApoioBanco;
import com.jaldafen.osantoterco.http.dao.MsgApoioDao;
import com.jaldafen.osantoterco.http.dao.MsgPublicaBanco;
import com.jaldafen.osantoterco.http.dao.Persistencia;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.MensagemReservada;
import com.jaldafen.osantoterco.http.utilitarios.BitmapUtility;
import com.jaldafen.osantoterco.http.utilitarios.ImagensUtility;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;

import org.json.JSONException;

public class Fachada {

    /**
     * Shows msg as a long-duration toast; it must be called on a thread that can show UI, because
     * Toast needs a Looper.
     */
    public void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Hands obj and the file name to the Persistencia instance returned by getInstance; an
     * IOException from writing propagates, so the caller decides whether a failed save matters.
     */
    public void salva(Context context, Object obj, String nomeArquivo)
            throws IOException {

        Persistencia persistencia = Persistencia.getInstance();
        persistencia.salva(context, obj, nomeArquivo);
    }

    /**
     * Returns whatever Persistencia stored under nomeArquivo as a plain Object, so the caller must
     * cast it to the saved type, as the messaging service does with User for "usuario"; read and
     * class-resolution failures are thrown, not swallowed.
     */
    public Object load(Context context, String nomeArquivo)
            throws OptionalDataException, ClassNotFoundException, IOException {
        Persistencia persistencia = Persistencia.getInstance();
        return persistencia.load(context, nomeArquivo);
    }

    /**
     * Parses a JSON string into a MensagemPublica through a new MensagemPublicaDao; malformed JSON
     * surfaces as JSONException.
     */
    public MensagemPublica jsonToMensagemPublica(String message)
            throws JSONException {

        MensagemPublicaDao msgDao = new MensagemPublicaDao();
        return msgDao.jsonToMensagemPublica(message);
    }

    public String readStream(InputStream inputStream) {

        Utils util = new Utils();
        return util.readStream(inputStream);

    }

    public boolean checkPlayServices(Activity activity) {
        Utils util = new Utils();
        return util.checkPlayServices(activity);
    }

    /**
     * Builds a MensagemReservada from the JSON through MsgApoioDao; the messaging service calls it
     * for payloads containing msgrvId.
     */
    public MensagemReservada jsonToMensagemApoio(String message)
            throws JSONException {

        MsgApoioDao dao = new MsgApoioDao();
        return dao.jsonToMensagemApoio(message);
    }

    public boolean isInternetconnected(Context context) {
        Utils util = new Utils();
        return util.isInternetconnected(context);
    }

    public void cancelaNotificacao(Context context, int idNotificacao) {
        Utils utils = new Utils();
        utils.cancelaNotificacao(context, idNotificacao);
    }

    public void playNotificationSound(Context context) {
        Utils utils = new Utils();
        utils.playNotificationSound(context);
    }

    /**
     * Reserved-message persistence: each of these methods constructs a new MsgApoioBanco on the
     * given Context, so no DAO object is kept between calls and the Context must be valid when the
     * call is made.
     */
    public void insert(Context context, MensagemReservada mensagemReservada) {
        MsgApoioBanco dao = new MsgApoioBanco(context);
        dao.insert(mensagemReservada);
    }

    public void altera(Context context, MensagemReservada mensagemReservada) {
        MsgApoioBanco dao = new MsgApoioBanco(context);
        dao.altera(mensagemReservada);
    }

    public String formatDate(String data) {
        Utils util = new Utils();
        return util.formatDate(data);
    }

    /**
     * Removes stored reserved messages matched by sender id and user id, passed to MsgApoioBanco
     * in that order.
     */
    public void deletaMensagemReservadaPorRemetente(Context context,
                                                    int idRemetente, int idUsuario) {
        MsgApoioBanco dao = new MsgApoioBanco(context);
        dao.deletaMensagemReservadaPorRemetente(idRemetente, idUsuario);
    }

    /**
     * Returns the conversation between one sender and one receiver as built by MsgApoioBanco;
     * ordering and empty results come from that class.
     */
    public ArrayList<MensagemReservada> listaPorRemetenteEReceptor(
            Context context, int idRemetente, int idReceptor) {
        MsgApoioBanco dao = new MsgApoioBanco(context);
        return dao.listaPorRemetenteEReceptor(idRemetente, idReceptor);
    }

    public ArrayList<MensagemReservada> listaPorRemetenteDiferenteDe(
            Context context, int idRemetente) {
        MsgApoioBanco dao = new MsgApoioBanco(context);
        return dao.listaPorRemetenteDiferenteDe(idRemetente);
    }

    public ArrayList<MensagemReservada> listaTodas(Context context) {
        MsgApoioBanco dao = new MsgApoioBanco(context);
        return dao.listaTodas();
    }

    /**
     * Marks the messages of one conversation as shown, keyed by the same sender and receiver pair
     * used for listing.
     */
    public void mudaStatusExibidaParaTodasDaConversa(Context context,
                                                    int idRemetente, int idReceptor) {
        MsgApoioBanco dao = new MsgApoioBanco(context);
        dao.mudaStatusExibidaParaTodasDaConversa(idRemetente, idReceptor);
    }

    public String trim(String txt){
        Utils util = new Utils();
        return util.trim(txt);
    }

    /**
     * Parses the separate rezeiPorVc payload, which the messaging service applies with
     * alteraMsgPublicaRezeiPorVc to an existing row instead of inserting a new one.
     */
    public MensagemPublica jsonToMensagemPublicaRezeiPorVc(String message) throws JSONException {
        MensagemPublicaDao dao = new MensagemPublicaDao();
        return dao.jsonToMensagemPublicaRezeiPorVc(message);
    }

    /**
     * Public-message persistence mirrors the reserved-message methods but goes through
     * MsgPublicaBanco, again creating a new instance for every call.
     */
    public void insertMsgPublica(Context context, MensagemPublica mensagemPublica) {
        MsgPublicaBanco dao = new MsgPublicaBanco(context);
        dao.insert(mensagemPublica);
    }

    public ArrayList<MensagemPublica> listaTodasMsgPublicas(Context context) {
        MsgPublicaBanco dao = new MsgPublicaBanco(context);
        return dao.listaTodas();
    }

    public void alteraMsgPublica(Context context, MensagemPublica mensagemPublica) {
        MsgPublicaBanco dao = new MsgPublicaBanco(context);
        dao.altera(mensagemPublica);
    }

    public void alteraMsgPublicaRezeiPorVc(Context context, MensagemPublica mensagemPublica) {
        MsgPublicaBanco dao = new MsgPublicaBanco(context);
        dao.alteraRezeiPorVc(mensagemPublica);
    }

    /**
     * Deletes one public message by id; the messaging service uses it to cut the stored list down
     * to 40 entries.
     */
    public void deletaMensagemPublicaPorID(Context context, int idMsgPb) {
        MsgPublicaBanco dao = new MsgPublicaBanco(context);
        dao.deletaMensagemPublicaPorID(idMsgPb);
    }

    /**
     * Reads the Configuracao settings through a new ConfiguracaoDao; the messaging service reads
     * getNotificacaoMsgs from the result to decide whether to notify.
     */
    public Configuracao getConfig(Context context) {
        ConfiguracaoDao dao = new ConfiguracaoDao(context);
        return dao.getConfig();
    }

    public void salvaConfig(Context context, Configuracao config) {
        ConfiguracaoDao dao = new ConfiguracaoDao(context);
        dao.salvaConfig(config);
    }

    public void showMessageDialog(Context context, String message) {
        Utils util = new Utils();
        util.showMessageDialog(context, message);
    }

    /**
     * Same dialog as the two-argument overload, with listener passed on to handle the button
     * click.
     */
    public void showMessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        Utils util = new Utils();
        util.showMessageDialog(context, message, listener);
    }

    /**
     * The ad-identifier getters only forward to Utils; adsType selects which banner id Utils
     * returns.
     */
    public String getAdsBanner(int adsType) {
        Utils utils = new Utils();
        return utils.getAdsBanner(adsType);
    }

    public String getAdsBannerTelaMensagem() {
        Utils utils = new Utils();
        return utils.getAdsBannerTelaMensagem();
    }

    public String getAdsIntersticial() {
        Utils utils = new Utils();
        return utils.getAdsIntersticial();
    }

    public String getAdsIntersticialTerco() {
        Utils utils = new Utils();
        return utils.getAdsIntersticialTerco();
    }

    /**
     * Each image helper creates a new ImagensUtility; saveImage and loadFromSdCard key the stored
     * image by both email and idFacebook, so the same pair must be given to load what was saved.
     */
    public Intent getPickImageIntent(Context context){
        ImagensUtility image = new ImagensUtility();
        return image.getPickImageIntent(context);
    }

    public final Bitmap redimensionaImagemPerfil(Activity activity, Bitmap bitmap){
        ImagensUtility image = new ImagensUtility();
        return image.redimensionaImagemPerfil(activity, bitmap);
    }

    public final Bitmap adicionaBordaBranca(Bitmap bmp, int borderSize){
        ImagensUtility image = new ImagensUtility();
        return image.adicionaBordaBranca(bmp, borderSize);
    }

    public final void saveImage(Bitmap finalBitmap, String email, String idFacebook){

        ImagensUtility image = new ImagensUtility();
        image.saveImage(finalBitmap, email, idFacebook);

    }

    public final Bitmap loadFromSdCard(String email, String idFacebook){

        ImagensUtility image = new ImagensUtility();
        return image.loadFromSdCard(email, idFacebook);

    }

    /**
     * Static, so a Bitmap can be turned into bytes without a Fachada instance; it forwards to the
     * static BitmapUtility method.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap){

        return BitmapUtility.bitmapToBytes(bitmap);
    }

    /**
     * currentVersion and getVersionName call static Utils methods while getLocalCurrentVersion
     * uses a Utils instance; only currentVersion can throw IOException to the caller.
     */
    public String currentVersion(Context context) throws IOException {

        return Utils.currentVersion(context);

    }

    public int getLocalCurrentVersion(Context context) {
        Utils utils = new Utils();
        return utils.getLocalCurrentVersion(context);
    }
    public String getVersionName(Context context){

        return Utils.getVersionName(context);
    }
}
