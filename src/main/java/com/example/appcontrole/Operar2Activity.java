/*
 * Runs a press-and-hold control panel of eight buttons that exchanges short comma-separated text
 * messages with a remote unit. Touches set 0/1 flags, and atualizaString packs them into one
 * integer and sends it through a new Client. A repeating runnable resends the same state every 200
 * ms while the screen is resumed. Replies come through the Server started in onResume, are passed
 * to mainHandler, and atualiza turns them into border colours and an error line. Each reply resets
 * the counter n, so the connection alert appears only when replies stop; with the demo preference
 * set, nothing is sent, received or scheduled.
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

public class Operar2Activity extends AppCompatActivity implements Handler.Callback {

    FitButton btsobefre,btdescefre,btsoberod,btdescerod,btsobec1,btdescec1,btsobec2,btdescec2;

    /**
     * The order matches the bit order in atualizaString, so bit i of a reply colours the button
     * whose flag was written to bit i.
     */
    FitButton buttons[];

    TextView txerro;

    SharedPreferences sharedPreferences;

    Server ser;

    /**
     * Read once in onCreate; when true, atualizaString sends nothing, and onResume and onPause
     * skip the server and the loop.
     */
    boolean demo;

    /**
     * Each flag is 0 or 1, and each DOWN clears the opposite flag of its pair, so up and down are
     * never both 1 after a press.
     */
    int sobefresa,descefresa,soberodado,descerodado,sobec1,descec1,sobec2,descec2;


    /**
     * Counts loop ticks since the last reply: handleMessage sets it to 0, and the runnable adds
     * one per tick and stops at 6.
     */
    int n;

    /** The connection alert; while it shows, only its OK button restarts the loop. */
    AlertDialog al;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operar2);

        // A screen turning off would pause the activity, and onPause stops the server and the
        // loop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Lifts StrictMode checks for this thread, so blocking calls made on the main thread are
        // neither reported nor penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                permitAll().build();
        StrictMode.setThreadPolicy(policy);

        sharedPreferences = getSharedPreferences("prefs",MODE_PRIVATE);
        demo = sharedPreferences.getBoolean("demo",false);

        txerro = findViewById(R.id.txerro2);

        btsobefre = findViewById(R.id.btsobefre);
        btdescefre = findViewById(R.id.btdescefre);
        btsoberod = findViewById(R.id.btsoberod);
        btdescerod = findViewById(R.id.btdescerod);
        btsobec1 = findViewById(R.id.btsobec1);
        btdescec1 = findViewById(R.id.btdescec1);
        btsobec2 = findViewById(R.id.btsobec2);
        btdescec2 = findViewById(R.id.btdescec2);

        buttons = new FitButton[]{btsobefre,btdescefre,btsoberod,btdescerod,btsobec1,btdescec1,btsobec2,btdescec2};

        // All eight buttons share one listener, which tells them apart by view id.
        btsobefre.setOnTouchListener(pressionado);
        btdescefre.setOnTouchListener(pressionado);
        btsoberod.setOnTouchListener(pressionado);
        btdescerod.setOnTouchListener(pressionado);
        btsobec1.setOnTouchListener(pressionado);
        btdescec1.setOnTouchListener(pressionado);
        btsobec2.setOnTouchListener(pressionado);
        btdescec2.setOnTouchListener(pressionado);

    }

    /**
     * Most buttons act only while held: DOWN sets the flag, and UP or CANCEL clears it. Each
     * change is sent at once instead of waiting for the next tick.
     */
    private View.OnTouchListener pressionado = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()){

                case R.id.btsobefre:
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

                // Unlike the others, this button is a toggle: each DOWN flips descefresa and UP is
                // ignored, so it stays on after release until pressed again. It still clears
                // sobefresa.
                case R.id.btdescefre:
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

                case R.id.btsoberod:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        soberodado=1;
                        descerodado=0;
                        atualizaString();
                        return true;
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        soberodado=0;
                        atualizaString();
                        return true;
                    }

                case R.id.btdescerod:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        descerodado=1;
                        soberodado=0;
                        atualizaString();
                        return true;
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        descerodado=0;
                        atualizaString();
                        return true;
                    }

                case R.id.btsobec1:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        descec1=0;
                        sobec1=1;
                        atualizaString();
                        return true;
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sobec1=0;
                        atualizaString();
                        return true;
                    }

                case R.id.btsobec2:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        descec2=0;
                        sobec2=1;
                        atualizaString();
                        return true;
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sobec2=0;
                        atualizaString();
                    return true;
                    }

                case R.id.btdescec1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    descec1=1;
                    sobec1=0;
                    atualizaString();
                    return true;
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    descec1=0;
                    atualizaString();
                    return true;
                }

                case R.id.btdescec2:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    descec2=1;
                    sobec2=0;
                    atualizaString();
                    return true;
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    descec2=0;
                    atualizaString();
                    return true;
                }
            }

            return false;
        }
    };



    /**
     * Flags go to bits 0 to 7 in the order fresa up/down, rodado up/down, c1 up/down, c2 up/down.
     * The message is "10,10,<bits>,1,C". A new Client is created and started on every call, both
     * from touches and from each loop tick.
     */
    public void atualizaString() {
        if (!demo) {

            BitsPacote b = new BitsPacote();
            int bits = 0;
            bits = b.bitWrite(bits, 0, (sobefresa == 1));
            bits = b.bitWrite(bits, 1, (descefresa == 1));
            bits = b.bitWrite(bits, 2, (soberodado == 1));
            bits = b.bitWrite(bits, 3, (descerodado == 1));
            bits = b.bitWrite(bits, 4, (sobec1 == 1));
            bits = b.bitWrite(bits, 5, (descec1 == 1));
            bits = b.bitWrite(bits, 6, (sobec2 == 1));
            bits = b.bitWrite(bits, 7, (descec2 == 1));

            Client cl = new Client("10,10," + bits + "," + 1 + ",C");
            cl.start();

        }
    }



    /**
     * Built while the activity is constructed on the main thread, so messages handed to it, such
     * as those from the Server given it in onResume, run where views may be changed.
     */
    public Handler mainHandler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        String valor = (String) msg.obj;
        // A reply shows the link is alive, so the missed-tick count restarts before the reply is
        // displayed.
        n=0;
        atualiza(valor);

        return false;
    }

    /**
     * Throws NumberFormatException for text that is not a plain integer, and atualiza does not
     * catch it.
     */
    int toInt(String x){
        return Integer.parseInt(x);
    }

    public void trocaCor(FitButton but,int cor){
                     but.setBorderColor(cor);
    }

    /**
     * A reply starting with "20,20" must have at least five fields. Field 3 is the bitmask of lit
     * buttons, field 4 is an error code, and field 2 is not read. For example, "20,20,0,0,2"
     * colours the buttons from mask 0 and shows "VOLTAGEM ALTA!". Replies starting with anything
     * other than "20,20" or "999" change nothing.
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


            x = toInt(sep[4]);
            // Codes above 4 make the line visible but keep its previous text; 0 or a negative code
            // hides it.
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
            // A first field of 999 shows a communication error and leaves the button colours as
            // they were.
            txerro.setVisibility(View.VISIBLE);
            txerro.setText("ERRO COMUNICAÇÃO[999]!");
        }


    }


    private Handler handler = new Handler();
    // Resends the state every 200 ms; after 6 ticks without a reply, shows the connection alert
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // From a fresh start, the first tick runs 500 ms after posting. Ticks raise n to 1
            // through 6 and send at 500, 700 … 1500 ms. At 1700 ms n is 6, so the alert opens and
            // nothing is reposted.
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
        // The dialog is not cancelable, so back or an outside touch cannot dismiss it. The loop
        // stays stopped until OK or FECHAR is pressed.
        builder.setCancelable(false);

        builder.setPositiveButton(
                "OK",
                (dialog, id) -> {
                    // Restarts both the count and the loop with the same 500 ms delay used in
                    // onResume.
                    n = 0;
                    handler.postDelayed(runnable, 500);
                });
        builder.setNegativeButton(
                "FECHAR",
                (dialog, id) -> finish());


        al = builder.create();
        al.show();
        // getButton gives the dialog's buttons only once it has been shown, which is why the
        // colours are set after show.
        al.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.CYAN);
        al.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.CYAN);


    }

    @Override
    protected void onResume() {

        if (!demo) {
            try {
                // A new Server on port 6554 is created on every resume and closed in onPause. A
                // failure to open it is only logged.
                ser = new Server(6554, mainHandler);
                ser.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // While the alert is showing, the loop is left stopped, so returning to the screen
            // does not start a second loop alongside the one the OK button will start.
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
            // Stops the loop, so no packets go out while the activity is paused.
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    public void sair2(View v){
        // onPause then closes the server and stops the loop.
        finish();
    }
}
