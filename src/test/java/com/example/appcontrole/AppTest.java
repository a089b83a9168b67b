package com.example.appcontrole;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.nikartm.button.FitButton;
import com.karumi.dexter.Dexter;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import maquina.Maquina;

/**
 * The phone for the tests: the app's activities as Android starts them, its saved settings, its
 * dialogs, and the machine's stand-in answering on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> abertas = new ArrayList<>();
    Maquina maquina;

    @Before
    public void inicio() {
        // Dexter keeps its "request ongoing" flag in a static instance from one test to the next.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void fim() {
        // pausing closes the screen's Server, which frees port 6554
        for (ActivityController<?> c : abertas)
            c.pause().stop().destroy();
        if (maquina != null)
            maquina.close();
    }

    void ligaMaquina() throws Exception {
        maquina = new Maquina();
        maquina.start();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
    }

    /** Starts a screen in front; as on a phone, the one that was in front is paused. */
    <T extends Activity> T abre(Class<T> tela, Intent intent) {
        for (ActivityController<?> c : abertas)
            c.pause().stop();
        abertas.clear();
        ActivityController<T> c = Robolectric.buildActivity(tela, intent).setup();
        abertas.add(c);
        idle();
        return c.get();
    }

    <T extends Activity> T abre(Class<T> tela) {
        return abre(tela, new Intent(app, tela));
    }

    /** The screen in front is left and comes back, as when the phone's screen turns off and on. */
    void volta() {
        for (ActivityController<?> c : abertas)
            c.pause().stop().restart().start().resume();
        idle();
    }

    /** Opens the screen that from asked for last, as Android would. */
    Activity abreSeguinte(Activity from, Class<? extends Activity> esperada) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(esperada.getName(), intent.getComponent().getClassName());
        return abre(esperada, intent);
    }

    /** Clicks the control that shows that text, as a user would. */
    static void clica(Activity tela, String texto) {
        List<View> views = new ArrayList<>(List.of(tela.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) {
                v.performClick();
                idle();
                return;
            }
            if (v instanceof ViewGroup)
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++)
                    views.add(((ViewGroup) v).getChildAt(j));
        }
        throw new AssertionError("no control shows " + texto);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the main looper until the replies that arrive by UDP make it true, for up to 3 s. */
    static boolean espera(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 300 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        return condicao.getAsBoolean();
    }

    static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    static String mensagem() {
        Dialog d = dialogo();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void botao(int qual) {
        ((AlertDialog) dialogo()).getButton(qual).performClick();
        idle();
    }

    static int borda(FitButton bt) {
        return shadowOf((GradientDrawable) bt.getBackground()).getStrokeColor();
    }
}
