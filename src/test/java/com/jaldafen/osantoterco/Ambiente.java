package com.jaldafen.osantoterco;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.rest.UserAPI;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What the tests share: a wait for the answers of the app's network calls, which come on other
 * threads, and users signed up on the test's server.
 */
public final class Ambiente {

    private Ambiente() {
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most. The clock moves on
     * with it, for the delayed messages of other threads' loopers (Picasso's dispatcher).
     */
    public static void espera(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("a condição não se cumpriu");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static UserAPI userAPI() {
        return new Retrofit.Builder().baseUrl(Utils.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(UserAPI.class);
    }

    /**
     * Signs the user up on the server with the given name and, when guardado, stores it as
     * logged in, as the sign-up and profile screens do.
     */
    public static User cadastra(String email, String nome, boolean guardado) throws Exception {
        User user = userAPI().postUser(new User(email, "segredo")).execute().body();
        user.setNome(nome);
        user = userAPI().putUser(user.getId(), user).execute().body();
        if (guardado) {
            Context contexto = RuntimeEnvironment.getApplication();
            new Fachada().salva(contexto, user, "usuario");
            new Fachada().salva(contexto, true, "isLogado");
        }
        return user;
    }
}
