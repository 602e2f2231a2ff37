/*
 * Starts the app on this host, as a phone's launcher would: boots Robolectric, starts the stand-in
 * server and points the JVM's HTTP proxy at it, launches the launcher activity that the manifest
 * names, prints the texts on its screen and writes a screenshot to target/tela-inicial.png.
 *
 * Run: mvn -q test -Dtest=IniciaApp -Dsurefire.failIfNoSpecifiedTests=false
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servidor.ServidorStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciaApp {

    @Test
    public void inicia() throws Exception {
        Properties config = new Properties();
        try (Reader leitor = Files.newBufferedReader(Paths.get("stubs/servidor/servidor.properties"))) {
            config.load(leitor);
        }
        config.setProperty("porta", "0");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(new ServidorStub(config).inicia()));

        Context contexto = RuntimeEnvironment.getApplication();
        Intent inicio = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        Class<? extends Activity> tela = Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class);
        View raiz = Robolectric.buildActivity(tela, inicio).setup().get().getWindow().getDecorView();

        imprimeTextos(raiz);
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        try (FileOutputStream saida = new FileOutputStream("target/tela-inicial.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela gravada em target/tela-inicial.png");
    }

    private static void imprimeTextos(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimeTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
