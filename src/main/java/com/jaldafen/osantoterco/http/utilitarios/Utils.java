package com.jaldafen.osantoterco.http.utilitarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.http.entities.Constantes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers shared by the screens, the services and the rest controllers: server addresses, the
 * device's state, dialogs, dates and the ad unit ids.
 */
public class Utils {

    /**
     * Format of the dates the server sends, and the one shown on screen.
     */
    private static final String FORMATO_SERVIDOR = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMATO_TELA = "dd/MM/yyyy HH:mm";

    public static String getBaseUrl() {
        return Constantes.DEBUG ? Constantes.DEBUG_BASE_URL : Constantes.BASE_URL;
    }

    public static OkHttpClient getOkHttpClient() {
        return new OkHttpClient();
    }

    /**
     * Folder of the users' pictures on the server; each one is named after the user's email plus
     * ".png".
     */
    public static String getPictureUrl() {
        return getBaseUrl() + Constantes.PUBLIC_NAME + Constantes.IMAGES;
    }

    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.app_name));
        progressDialog.setMessage(context.getString(R.string.por_favor_aguarde));
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * The store's current version, read from the version server; a failed request or an
     * unreadable reply reaches the caller as an IOException.
     */
    public static String currentVersion(Context context) throws IOException {
        URL url = new URL(Constantes.BASE_VERSIONS_URL + "/rest.php?action=getVersionById&id=1");
        HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
        try {
            String resposta = new Utils().readStream(conexao.getInputStream());
            return String.valueOf(new JSONArray(resposta).getJSONObject(0).getInt("value"));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            conexao.disconnect();
        }
    }

    public int getLocalCurrentVersion(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
            throw new IllegalStateException(e);
        }
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_chat_bubble_yellow_24px;
    }

    /**
     * Offers Google's fix when Play services are missing but can be installed or updated.
     */
    public boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode,
                        Constantes.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    public boolean isInternetconnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void cancelaNotificacao(Context context, int idNotificacao) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(idNotificacao);
    }

    public void playNotificationSound(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Turns a server date such as "2024-05-01 18:30:00" into "01/05/2024 18:30"; text in any
     * other form is shown as it came.
     */
    public String formatDate(String data) {
        try {
            return new SimpleDateFormat(FORMATO_TELA, Locale.US)
                    .format(new SimpleDateFormat(FORMATO_SERVIDOR, Locale.US).parse(data));
        } catch (ParseException e) {
            return data;
        }
    }

    public String trim(String txt) {
        return txt.trim();
    }

    /**
     * Reads the whole stream as UTF-8 text; what was read before a failure is returned.
     */
    public String readStream(InputStream inputStream) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int lidos;
            while ((lidos = inputStream.read(buffer)) != -1) {
                saida.write(buffer, 0, lidos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(saida.toByteArray(), StandardCharsets.UTF_8);
    }

    public void showMessageDialog(Context context, String message) {
        showMessageDialog(context, message, null);
    }

    public void showMessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * 1 is the main screen's banner, 2 the prayer requests' one, any other the messages' one.
     */
    public String getAdsBanner(int adsType) {
        if (Constantes.DEBUG) {
            return Constantes.MY_AD_UNIT_ID_TEST;
        }
        switch (adsType) {
            case 1:
                return Constantes.MY_AD_MAIN_SCREEN_UNIT_ID;
            case 2:
                return Constantes.MY_AD_PEDIDOS_SCREEN_UNIT_ID;
            default:
                return Constantes.MY_AD_UNIT_ID_TELA_MSG;
        }
    }

    public String getAdsBannerTelaMensagem() {
        return Constantes.DEBUG ? Constantes.MY_AD_UNIT_ID_TEST : Constantes.MY_AD_UNIT_ID_TELA_MSG;
    }

    public String getAdsIntersticial() {
        return Constantes.DEBUG ? Constantes.MY_INTERSTICIAL_AD_UNIT_ID_TEST : Constantes.MY_INTERSTICIAL_AD_UNIT_ID;
    }

    public String getAdsIntersticialTerco() {
        return Constantes.DEBUG ? Constantes.MY_INTERSTICIAL_AD_UNIT_ID_TEST
                : Constantes.MY_INTERSTICIAL_TELA_TERCO_AD_UNIT_ID;
    }

    /**
     * Deletes the app's stored objects (the user, the login and token flags).
     */
    public void clearApplicationData(Context context) {
        File[] arquivos = context.getFilesDir().listFiles();
        if (arquivos != null) {
            for (File arquivo : arquivos) {
                arquivo.delete();
            }
        }
    }
}
