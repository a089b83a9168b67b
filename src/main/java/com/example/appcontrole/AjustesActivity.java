/*
 * Settings screen that keeps the equipment's Wi-Fi network number and a demo flag in the "prefs"
 * SharedPreferences, shows help dialogs and sends a control-number command through a Client
 * thread. Each onResume creates a Server on port 6554 that is given mainHandler, and onPause
 * closes it. Messages delivered to mainHandler arrive in handleMessage on the main thread, which
 * confirms a saved address with a toast.
 */
package com.example.appcontrole;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AjustesActivity extends AppCompatActivity implements Handler.Callback{

    EditText etrede, etendereco;
    SharedPreferences sharedPreferences;
    RadioGroup radios;
    RadioButton r1, r2;
    Server ser;
    /**
     * Built with this activity as callback, so every message posted here is handled by
     * handleMessage.
     */
    public Handler mainHandler = new Handler(this);
    /**
     * Comes from the "ajuste_controle" extra (false when absent). It reveals the control-number
     * layout and selects the longer help text.
     */
    boolean blong;
    ToggleButton tg_demo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);
        sharedPreferences = getSharedPreferences("prefs",MODE_PRIVATE);
        blong = getIntent().getBooleanExtra("ajuste_controle",false);

        if (blong){
            LinearLayout linearLayout = findViewById(R.id.layout_num);
            linearLayout.setVisibility(View.VISIBLE);
        }

        FloatingActionButton fab = findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(v -> alerta());

        etrede = findViewById(R.id.etrede);
        tg_demo = findViewById(R.id.tg_demo);
        // "0000" is returned when no network was ever saved, and is treated below as the
        // first-access marker.
        String rede = sharedPreferences.getString("rede","0000");

        if (rede.equals("0000"))
            alerta("Este deve ser seu primeiro acesso!\nAltere o número da rede e clique em salvar.\nDepois conecte-se ao Wifi do equipamento usando a senha: 1234567890");

        // The listener is attached before the saved state is restored. If the stored value differs
        // from the button's initial state, setChecked fires it and the same value is written back.
        tg_demo.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("demo", isChecked);
            editor.apply();
        });
        tg_demo.setChecked(sharedPreferences.getBoolean("demo", false));
        etrede.setText(rede);

        radios = findViewById(R.id.myRadioGroup);
        r1 = findViewById(R.id.r1);
        r2 = findViewById(R.id.r2);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // The cast assumes the sender always puts a String in obj.
        String data = (String) msg.obj;

        if(data != null) {
            String separa[] = data.split(",");

            // A reply such as "20,20,2" shows "Endereço nº 2 salvo.". Other replies are ignored.
            if (separa[0].equals("20") && separa[1].equals("20"))
                Toast.makeText(this, "Endereço nº "+separa[2]+" salvo.", Toast.LENGTH_SHORT).show();

        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }


    public void alerta(){

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle("AJUDA");

        if (blong)
            alerta.setMessage("Nº DA REDE WIFI: digite apenas os nº da rede wifi do equipamento. Ex: para EQUIP0001 digite 0001\n\n" +
                    "AJUSTAR Nº CONTROLE: digite o novo nº controle. (para +1 controle na propriedade)\n\n" +
                    "TROCAR MODELO CONTROLE: escolha o modelo de controle que usará para operar o equipamento.");

        else
            alerta.setMessage("Nº DA REDE WIFI: digite apenas os nº da rede wifi do equipamento. Ex: para EQUIP0001 digite 0001\n\n" +
                    "TROCAR MODELO CONTROLE: escolha o modelo de controle que usará para operar o equipamento.");

        alerta.setPositiveButton("FECHAR (X)", (dialogInterface, i) -> {});

        AlertDialog alert = alerta.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.CYAN);
    }


    public void salvarede(View view) {

        // The blank check uses trimmed text, but the untrimmed text is stored, so " 0001" is saved
        // with its space.
        if (etrede.getText().toString().trim().length()>0){

            String n = etrede.getText().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("rede", n);
            editor.apply();

            Toast.makeText(this, "Nº de rede salvo.", Toast.LENGTH_SHORT).show();

        }else
            etrede.setError("Preencha o campo");
    }


    public void alerta(String msg) {

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setMessage("ATENÇÃO\n" + msg);
        alerta.setPositiveButton("OK", null);

        AlertDialog alert = alerta.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.CYAN);
    }


    public void enviaendereco(View view) {
        int selectedId = radios.getCheckedRadioButtonId();
        // Selecting r1 yields "20,20,1,1,C". Any other state, including no selection (-1), yields
        // "20,20,2,1,C".
        String endereco = "20,20,";
        if (selectedId == r1.getId())
            endereco = endereco + 1;

        else
            endereco = endereco + 2;

        endereco = endereco + ",1,C";

        // A new Client thread is started on every click.
        Client cliente = new Client(endereco);
        cliente.start();
    }


    public void mudarcontrole(View view) {
        startActivity(new Intent(this, ImagemControleActivity.class));
    }


    public void sairajustes(View view) {
        finish();
    }


    @Override
    protected void onResume() {
        try {
            // A failure is only logged. The screen stays usable but receives no replies.
            ser = new Server(6554, mainHandler);
            ser.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        try {
            // ser is null if the activity pauses before any server was created.
            if (ser != null)
                ser.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
