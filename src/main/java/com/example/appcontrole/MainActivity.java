/*
 * Launcher screen that asks for Wi-Fi, network and location permissions, warns when location is
 * off, and sends the user to settings, the model picker or one of three operating screens.
 * operar() reads "controle", "demo" and "rede" from the "prefs" SharedPreferences written by
 * AjustesActivity and ImagemControleActivity. It checks them in a fixed order before opening
 * Operar2Activity, Operar4Activity or Operar5Activity. The connection test compares the current
 * Wi-Fi SSID with marca plus the saved network number.
 */
package com.example.appcontrole;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.nikartm.button.FitButton;
import com.isupatches.wisefy.WiseFy;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Prefix of the expected SSID; with the default network number the name checked is
     * "GELGAS0000".
     */
    public static String marca = "GELGAS";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FitButton bt_ajuste = findViewById(R.id.bt_ajuste);
        // A short tap opens settings without the numbering section; the long press below passes
        // true to show it.
        bt_ajuste.setOnClickListener(v -> ajustes(false));
        bt_ajuste.setOnLongClickListener(v -> {
            ajustes(true);
            // consume the long press so the normal click does not fire too
            return true;
        });


        // Both listener callbacks are empty, so the screen carries on the same way whether the
        // permissions are granted or refused.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
            }
        }).check();

        // Runs right after the permission request is issued, without waiting for its result.
        gpsOn();
    }


    boolean isConnected() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        String ssid = marca + sharedPreferences.getString("rede", "0000");

        final WiseFy wiseFy = new WiseFy.Brains(this).getSmarts();

        try {
            // Sleeps one second on the calling thread before asking WiseFy; since operar calls
            // this from a click, the UI is blocked for that second.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return wiseFy.isDeviceConnectedToSSID(ssid);
    }

    void gpsOn() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // An exception from either provider query leaves that flag false, so the provider
            // counts as disabled.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }


        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }


        // The prompt appears only when both providers are off; one active provider is enough to
        // skip it.
        if (!gps_enabled && !network_enabled)
            alertaLocalizacao();
    }


    public void alertaLocalizacao() {

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setMessage("ATENÇÃO\nAtive a localização.");

        alerta.setPositiveButton("Ok", (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        alerta.setNegativeButton("Cancelar", null);

        AlertDialog alert = alerta.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.CYAN);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.CYAN);
    }


    public void operar(View view) {

        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        int controle = sharedPreferences.getInt("controle", 0);
        boolean demo = sharedPreferences.getBoolean("demo", false);

        // Demo mode is tested first and skips every other check, including the network number and
        // connection; with controle still 0, the dialog's OK matches no case and opens nothing.
        if (demo)
            alertaDemo(controle);

        else if (controle < 1) {
            startActivity(new Intent(this, ImagemControleActivity.class));

        } else if (is3gOn() && Build.VERSION.SDK_INT < 29)
            alerta("Desligue os dados móveis!");


        else {
            String rede = sharedPreferences.getString("rede", "0000");

            // An unconfigured network number sends the user to settings instead of testing the
            // connection.
            if (rede.equals("0000"))
                ajustes(false);

            else if (isConnected()) {

                if (Build.VERSION.SDK_INT >= 29) {
                    alerta(controle, "Não esqueça de desligar os dados móveis!");

                } else {
                    // Values 1, 2 and 3 match the slider pages in ImagemControleActivity; any
                    // other value opens nothing.
                    switch (controle) {
                        case 1:
                            startActivity(new Intent(this, Operar2Activity.class));
                            break;

                        case 2:
                            startActivity(new Intent(this, Operar4Activity.class));
                            break;

                        case 3:
                            startActivity(new Intent(this, Operar5Activity.class));
                            break;
                    }
                }
            } else
                alerta("O aparelho não está conectado ao equipamento! Ative a localização, verifique se o Wifi está disponível e se não há outro aparelho conectado ao equipamento.\nRede Wifi: " + marca + rede + "\nSenha: 1234567890");
        }
    }


    boolean is3gOn() {
        boolean is3g = false;
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first mobile-type network found decides the result and the loop stops there; with no
        // such network the method returns false.
        for (Network network : connMgr.getAllNetworks()) {
            NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                is3g = networkInfo.isConnected();
                break;
            }
        }
        return is3g;
    }


    public void alerta(String msg) {

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setMessage("ATENÇÃO\n" + msg);
        alerta.setPositiveButton("OK", null);

        AlertDialog alert = alerta.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.CYAN);
    }


    public void alertaDemo(int controle) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setMessage("ATENÇÃO\nO modo demonstração está ativado! A máquina não responderá os comandos. Para desativar entre no menu de ajustes.");
        alerta.setPositiveButton("OK", (dialog, which) -> {
            switch (controle) {
                case 1:
                    startActivity(new Intent(this, Operar2Activity.class));
                    break;

                case 2:
                    startActivity(new Intent(this, Operar4Activity.class));
                    break;

                case 3:
                    startActivity(new Intent(this, Operar5Activity.class));
                    break;
            }
        });

        AlertDialog alert = alerta.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.CYAN);
    }


    /**
     * Routes the same way as alertaDemo, but adds a VOLTAR button that only dismisses the dialog
     * without opening any screen.
     */
    public void alerta(int controle, String msg) {

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setMessage("ATENÇÃO\n" + msg);
        alerta.setPositiveButton("OK", (dialog, which) -> {
            switch (controle) {
                case 1:
                    startActivity(new Intent(this, Operar2Activity.class));
                    break;

                case 2:
                    startActivity(new Intent(this, Operar4Activity.class));
                    break;

                case 3:
                    startActivity(new Intent(this, Operar5Activity.class));
                    break;
            }
        });

        alerta.setNegativeButton("VOLTAR", null);
        AlertDialog alert = alerta.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.CYAN);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.CYAN);
    }


    public void ajustes(boolean controle) {
        Intent intent = new Intent(this, AjustesActivity.class);
        // The flag travels as the "ajuste_controle" extra that AjustesActivity reads in onCreate.
        intent.putExtra("ajuste_controle", controle);
        startActivity(intent);
    }


    public void sairmain(View view) {
        // finishAffinity closes this activity together with the activities below it in the task
        // that share its affinity.
        finishAffinity();
    }


}
