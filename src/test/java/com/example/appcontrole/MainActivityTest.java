/*
 * Tests the main screen's start-up checks and its OPERAR button. At start-up, Dexter is asked for
 * permissions, and an alert shows when both location providers are off. On OPERAR, the saved
 * network number, model and demo flag decide which screen or alert follows, together with the
 * connected Wifi name and, below SDK 29, the mobile data state.
 */
package com.example.appcontrole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTest {

    /**
     * Turns the GPS and network location providers on or off separately. umProvedorLigadoBasta
     * shows that either one alone avoids the alert.
     */
    private void localizacao(boolean gps, boolean rede) {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, rede);
    }

    /**
     * Makes the phone appear connected to a Wifi network with that SSID, which the app compares
     * with MainActivity.marca followed by the saved network number.
     */
    private void wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /**
     * commit writes before returning, so the screen opened next reads these values.
     */
    private void salva(String rede, int controle, boolean demo) {
        prefs().edit().putString("rede", rede).putInt("controle", controle).putBoolean("demo", demo).commit();
    }

    /** Presses operar on a fresh main screen. */
    private MainActivity operar() {
        MainActivity main = abre(MainActivity.class);
        clica(main, "OPERAR");
        return main;
    }

    @Test
    public void inicioPedePermissoesEAvisaSemLocalizacao() {
        // With fine location denied, the app starts DexterActivity to ask for it, and that is the
        // first screen it asks for.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        localizacao(false, false);
        MainActivity main = abre(MainActivity.class);
        assertEquals(DexterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ATENÇÃO\nAtive a localização.", mensagem());
        botao(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system location settings. The second opening checks that
        // the negative button just dismisses the alert.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        abre(MainActivity.class);
        botao(DialogInterface.BUTTON_NEGATIVE);
        assertNull(mensagem());
    }

    @Test
    public void umProvedorLigadoBasta() {
        localizacao(false, true);
        abre(MainActivity.class);
        assertNull(mensagem());
        localizacao(true, false);
        abre(MainActivity.class);
        assertNull(mensagem());
    }

    @Test
    public void operarConectadoLembraDosDadosEAbreOModelo() {
        Class<?>[] telas = {Operar2Activity.class, Operar4Activity.class, Operar5Activity.class};
        // Controle 1, 2 and 3 open Operar2, Operar4 and Operar5 in that order, each after the
        // mobile-data reminder.
        wifi(MainActivity.marca + "0001");
        for (int controle = 1; controle <= 3; controle++) {
            salva("0001", controle, false);
            MainActivity main = operar();
            assertEquals("ATENÇÃO\nNão esqueça de desligar os dados móveis!", mensagem());
            botao(DialogInterface.BUTTON_POSITIVE);
            assertEquals(telas[controle - 1].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void operarSemWifiDoEquipamentoAvisaRedeESenha() {
        wifi("OutraRede");
        salva("0001", 1, false);
        MainActivity main = operar();
        // The alert gives the expected network, marca plus 0001, and its password, and no screen
        // is started.
        assertTrue(mensagem().endsWith("\nRede Wifi: " + MainActivity.marca + "0001\nSenha: 1234567890"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void operarAbaixoDoSdk29() {
        // At API 28 an alert shows while mobile data is connected. Once the shadow marks mobile
        // data disconnected, controle 2 opens Operar4. finally restores 35 so later tests run at
        // that level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            wifi(MainActivity.marca + "0001");
            salva("0001", 2, false);
            operar();
            assertEquals("ATENÇÃO\nDesligue os dados móveis!", mensagem());

            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(false);
            MainActivity main = operar();
            assertEquals(Operar4Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void operarSemConfiguracaoLevaAoQueFalta() {
        // With nothing saved, the model choice opens first. With a model but the default network
        // 0000, the settings open, with blong false.
        MainActivity main = operar();
        abreSeguinte(main, ImagemControleActivity.class);

        salva("0000", 1, false);
        main = operar();
        AjustesActivity ajustes = (AjustesActivity) abreSeguinte(main, AjustesActivity.class);
        assertFalse(ajustes.blong);
    }

    @Test
    public void operarEmDemonstracaoAvisaEAbreSemConexao() {
        // Demo mode opens Operar5 for controle 3 after its warning, even with network 0000 and no
        // Wifi set.
        salva("0000", 3, true);
        MainActivity main = operar();
        assertTrue(mensagem().startsWith("ATENÇÃO\nO modo demonstração está ativado!"));
        botao(DialogInterface.BUTTON_POSITIVE);
        abreSeguinte(main, Operar5Activity.class);
    }

    @Test
    public void sairFechaOApp() {
        MainActivity main = abre(MainActivity.class);
        // SAIR finishes the main screen.
        clica(main, "SAIR");
        assertTrue(main.isFinishing());
    }
}
