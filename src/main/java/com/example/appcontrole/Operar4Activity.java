/*
 * Runs a control panel that exchanges short comma-separated text messages with a remote unit. Six
 * press-and-hold buttons drive bits 0 to 5, and a latched on/off pair drives bit 8. atualizaString
 * packs the flags into one integer and sends it through a new Client, both on touches and every
 * 200 ms from a repeating runnable. Replies come through the Server started in onResume and are
 * handled on the main thread by atualiza, which colours the buttons and shows error codes. Each
 * reply resets n, so the connection alert appears only after six ticks without a reply; the demo
 * preference turns off all networking and the loop.
 */
package com.example.appcontrole;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.nikartm.button.FitButton;

public class Operar4Activity extends AppCompatActivity implements Handler.Callback{

    FitButton btsobefre,btdescefre,btsobeeixo,btdesceeixo,btsobecomp,btdescecomp,btliga,btdesliga;

    /**
     * Holds six entries in the same order as bits 0 to 5 in atualizaString. btliga and btdesliga
     * are not in it and are coloured from bit 8 instead.
     */
    FitButton buttons[];
    TextView txerro;

    SharedPreferences sharedPreferences;

    Server ser;

    /**
     * Read once in onCreate; when true, nothing is sent and onResume and onPause skip the server
     * and the loop.
     */
    boolean demo;

    /**
     * The movement flags are 0 or 1 and are cleared on release. liga is set only by the two click
     * listeners and stays until the other one is clicked.
     */
    int sobefresa,descefresa,sobeeixo,desceeixo,sobecomp,descecomp,liga;


    /**
     * Counts loop ticks since the last reply: it is reset by handleMessage and by the alert's OK
     * button.
     */
    int n;

    /** The connection alert; while it shows, only its OK button restarts the loop. */
    AlertDialog al;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operar4);

        // A screen turning off would pause the activity, and onPause stops the server and the
        // loop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Lifts StrictMode checks for this thread, so blocking calls on the main thread are
        // neither reported nor penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                permitAll().build();
        StrictMode.setThreadPolicy(policy);

        sharedPreferences = getSharedPreferences("prefs",MODE_PRIVATE);
        demo = sharedPreferences.getBoolean("demo",false);

        txerro = findViewById(R.id.txerro4);

        btsobefre = findViewById(R.id.btsobefre4);
        btdescefre = findViewById(R.id.btdescefre4);
        btsobeeixo = findViewById(R.id.btsobeeixo4);
        btdesceeixo = findViewById(R.id.btdesceeixo4);
        btsobecomp = findViewById(R.id.btsobecomp4);
        btdescecomp = findViewById(R.id.btdescecomp4);
        btliga = findViewById(R.id.btligaest4);
        btdesliga = findViewById(R.id.btdesligaest4);

        buttons = new FitButton[]{btsobefre,btdescefre,btsobeeixo,btdesceeixo,btsobecomp,btdescecomp};

        btsobefre.setOnTouchListener(pressionado);
        btdescefre.setOnTouchListener(pressionado);
        btsobeeixo.setOnTouchListener(pressionado);
        btdesceeixo.setOnTouchListener(pressionado);
        btsobecomp.setOnTouchListener(pressionado);
        btdescecomp.setOnTouchListener(pressionado);

        // A click only changes liga and sends nothing. The new value goes out with the next loop
        // tick or the next touch on a movement button.
        btliga.setOnClickListener(view -> liga=1);
        btdesliga.setOnClickListener(view -> liga=0);

    }

    private View.OnTouchListener pressionado = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()){

                case R.id.btsobefre4:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        sobefresa=1;
                        descefresa=0;
                        atualizaString();
                        return true;
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sobefresa=0;
                        atualizaString();
                        return true;
                    }

                // This button toggles: each DOWN flips descefresa and UP is ignored, so it stays
                // on after release; it also clears sobefresa.
                case R.id.btdescefre4:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        sobefresa=0;
                        if (descefresa==0){
                            descefresa=1;
                        }else {
                            descefresa=0;
                        }

                        atualizaString();
                        return true;

                    }
                    break;

                case R.id.btsobeeixo4:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        sobeeixo=1;
                        desceeixo=0;
                        atualizaString();
                        return true;
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sobeeixo=0;
                        atualizaString();
                        return true;
                    }

                case R.id.btdesceeixo4:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        desceeixo=1;
                        sobeeixo=0;
                        atualizaString();
                        return true;
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        desceeixo=0;
                        atualizaString();
                        return true;
                    }

                case R.id.btsobecomp4:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        descecomp=0;
                        sobecomp=1;
                        atualizaString();
                        return true;
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sobecomp=0;
                        atualizaString();
                        return true;
                    }

                case R.id.btdescecomp4:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        descecomp=1;
                        sobecomp=0;
                        atualizaString();
                        return true;
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        descecomp=0;
                        atualizaString();
                        return true;
                    }
            }

            return false;
        }
    };



    /**
     * Movement flags go to bits 0 to 5 and liga to bit 8, so bits 6 and 7 are always sent as 0.
     * The message is "10,10,<bits>,1,C", sent through a new Client on every call.
     */
    public void atualizaString() {
        if (!demo) {

            BitsPacote b = new BitsPacote();
            int bits = 0;
            bits = b.bitWrite(bits, 0, (sobefresa == 1));
            bits = b.bitWrite(bits, 1, (descefresa == 1));
            bits = b.bitWrite(bits, 2, (sobeeixo == 1));
            bits = b.bitWrite(bits, 3, (desceeixo == 1));
            bits = b.bitWrite(bits, 4, (sobecomp == 1));
            bits = b.bitWrite(bits, 5, (descecomp == 1));
            bits = b.bitWrite(bits, 8, (liga == 1));


            Client cl = new Client("10,10," + bits + "," + 1 + ",C");
            cl.start();

        }
    }



    /**
     * Created during construction on the main thread, so messages handed to it, including those
     * from the Server given it in onResume, run where views may be changed.
     */
    public Handler mainHandler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        String valor = (String) msg.obj;
        // A reply shows the link is alive, so the missed-tick count restarts here.
        n=0;
        atualiza(valor);

        return false;
    }

    /**
     * Throws NumberFormatException on text that is not a plain integer, and nothing here catches
     * it.
     */
    int toInt(String x){
        return Integer.parseInt(x);
    }

    public void trocaCor(FitButton but,int cor){
        but.setBorderColor(cor);
    }

    /**
     * A reply starting with "20,20" must have at least five fields: field 3 is the bitmask of lit
     * buttons, field 4 is the error code, and field 2 is not read. A reply starting with "999"
     * shows a communication error, and any other reply is ignored.
     */
    public void atualiza(String data) {

        String sep[] = data.split(",");

        if (sep[0].equals("20") && sep[1].equals("20")) {

            BitsPacote b = new BitsPacote();

            int x = toInt(sep[3]);

            for (int i=0;i<buttons.length;i++){
                if (b.getBit(x,i)){
                    trocaCor(buttons[i],Color.GREEN);
                }else {
                    trocaCor(buttons[i],Color.WHITE);
                }
            }

            // Bit 8 of the reply, the same position liga is sent in, drives the pair: on makes
            // btliga green and btdesliga white, and off makes btliga white and btdesliga red.
            if(b.getBit(x,8)){
                trocaCor(btliga,Color.GREEN);
                trocaCor(btdesliga,Color.WHITE);
            } else{
                trocaCor(btliga,Color.WHITE);
                trocaCor(btdesliga,Color.RED);
            }


            x = toInt(sep[4]);
            // For example, code 4 shows "CURTO NA PLACA!", and codes above 4 show the line with
            // its previous text. Code 0 or a negative code hides it.
            if (x > 0) {
                txerro.setVisibility(View.VISIBLE);
                if (x == 1) {
                    txerro.setText("VOLTAGEM BAIXA!");
                } else if (x == 2) {
                    txerro.setText("VOLTAGEM ALTA!");
                } else if (x == 3) {
                    txerro.setText("ERRO COMUNICAÇÃO[3]!");
                } else if (x == 4) {
                    txerro.setText("CURTO NA PLACA!");
                }
            } else {
                txerro.setVisibility(View.INVISIBLE);
            }


        } else if (sep[0].equals("999")) {
            txerro.setVisibility(View.VISIBLE);
            txerro.setText("ERRO COMUNICAÇÃO[999]!");
        }


    }


    private Handler handler = new Handler();
    // Resends the state every 200 ms; after 6 ticks without a reply, shows the connection alert
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // From a fresh start, the first tick runs 500 ms after posting, and ticks send at 500,
            // 700 … 1500 ms as n reaches 6. At 1700 ms the alert opens and nothing is reposted.
            if (n == 6) {
                handler.removeCallbacks(runnable);
                alerta();
            } else {
                n++;
                atualizaString();
                handler.postDelayed(this, 200);
            }
        }
    };

    private void alerta() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ERRO DE CONEXÃO" + "\n\nVerifique o wi-fi e a balança. Pressione ok para continuar.");
        // The dialog is not cancelable, so the loop stays stopped until OK restarts it or FECHAR
        // closes the screen.
        builder.setCancelable(false);

        builder.setPositiveButton(
                "OK",
                (dialog, id) -> {
                    n = 0;
                    handler.postDelayed(runnable, 500);
                });
        builder.setNegativeButton(
                "FECHAR",
                (dialog, id) -> finish());


        al = builder.create();
        al.show();
        // getButton gives the dialog's buttons only after show, hence the order.
        al.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.CYAN);
        al.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.CYAN);


    }

    @Override
    protected void onResume() {

        if (!demo) {
            try {
                // A new Server on port 6554 is opened on each resume and closed in onPause; a
                // failure to open it is only logged.
                ser = new Server(6554, mainHandler);
                ser.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Skips starting the loop while the alert is up, since its OK button will start it and
            // two loops would otherwise run.
            if (al == null || !al.isShowing()) {
                handler.postDelayed(runnable, 500);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!demo) {
            try {
                if (ser != null) {
                    ser.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stops the loop, so no packets are sent while the activity is paused.
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    public void sair4(View v){
        // onPause then closes the server and stops the loop.
        finish();
    }

}
