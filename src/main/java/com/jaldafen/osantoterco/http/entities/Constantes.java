/*
 * Collects fixed values shared across the app as static finals on a class that cannot be
 * instantiated: base URLs, key strings, integer codes, directory paths and ad unit ids.
 */
package com.jaldafen.osantoterco.http.entities;

/**
 * Classe de constantes da aplicação
 */

public class Constantes {
    public static final boolean DEBUG = false;
    public static final String BASE_URL = "http://appserver.example/";
    /**
     * Points at the Android emulator's alias for the host machine, so requests made from the
     * emulator reach a server running on the development computer.
     */
    public static final String DEBUG_BASE_URL = "http://10.0.2.2/";
    /**
     * Unlike the two base URLs above, this one has no trailing slash, so any path appended to it
     * must start with one.
     */
    public static final String BASE_VERSIONS_URL = "http://versions.appserver.example";
    public static final String PUBLIC_NAME = "santoterco/";
    public static final String USER_PERSIST = "usuario";
    public static final String IMAGES = "images";
    public static final int STATUS_SUCCESS = 200;
    public static final int SELECT_PHOTO = 100;
    public static final int PIC_CROP = 101;
    public static final String DIRECTORY_NAME = "/O Santo Terço";
    /**
     * Resolves to "/O Santo Terço/images", built from the two constants above.
     */
    public static final String DIRETORIO_IMAGES = Constantes.DIRECTORY_NAME + "/" + Constantes.IMAGES;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String CADASTRAR_MODE = "cadastrar";
    public static final String ATUALIZA_VIEW = "atualizaView";
    /**
     * Holds the same string as USER_PERSIST, so both constants name the same key.
     */
    public static final String USUARIO_PERSIST = "usuario";
    public static final String IS_LOGADO_PERSIST = "isLogado";
    public static final int NOTIFICATION_ID = 1;
    public static final String URL_TERCO_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.jaldafen.osantoterco";
    public static final String MY_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/6300978111";
    public static final String MY_AD_UNIT_ID_TELA_MSG = "YOUR_MSG_SCREEN_AD_UNIT_ID";
    public static final String MY_AD_MAIN_SCREEN_UNIT_ID = "YOUR_MAIN_SCREEN_AD_UNIT_ID";
    public static final String MY_AD_PEDIDOS_SCREEN_UNIT_ID = "YOUR_MSG_SCREEN_AD_UNIT_ID";

    public static final String MY_INTERSTICIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String MY_INTERSTICIAL_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/1033173712";
    public static final String MY_INTERSTICIAL_TELA_TERCO_AD_UNIT_ID = "YOUR_TERCO_SCREEN_INTERSTITIAL_AD_UNIT_ID";

    private Constantes() {}
}
