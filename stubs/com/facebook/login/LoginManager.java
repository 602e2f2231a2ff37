/*
 * Stand-in for Facebook's LoginManager (a sign-in service, not rebuilt here). This app never opens
 * a Facebook session through it, so logging out has no session to close.
 */
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
