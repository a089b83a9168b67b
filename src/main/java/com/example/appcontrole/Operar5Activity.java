/*
 * Remote-control screen that turns button presses into a command packet and shows the device's
 * reply as button border colors and an error label. The touch and click listeners only change six
 * int flags. atualizaString packs those flags into a bit field and sends it, and a 200 ms Handler
 * loop calls it again and again so the device keeps getting the current state. Replies come in
 * through Server on port 6554 and reach handleMessage on the main thread, which resets the silence
 * counter n and hands the text to atualiza. Fifteen ticks with no reply stop the loop and open a
 * dialog, and in demo mode no sending, listening or polling runs.
 */
package com.example.appcontrole;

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

public class Operar5Activity extends AppCompatActivity implements Handler.Callback{
    SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate from the "demo" preference; when true, no packet is sent, no Server is
     * started and the poll loop is never posted.
     */
    boolean demo;
    Server ser;
    FitButton btsobefre, btdescefre, btsobeeixo, btdesceeixo, btliga1, btliga2, btdesliga1, btdesliga2;
    TextView txerro;
    /**
     * Poll ticks since the last reply; the runnable increments it, while handleMessage and the
     * dialog's OK button set it back to 0.
     */
    int n=0;
    /**
     * The connection alert. While it shows, only its OK button restarts polling.
     */
    AlertDialog alerta;
    /**
     * Command flags, each kept at 0 or 1 and turned into bits only by atualizaString; the touch
     * handler keeps each up/down pair from being 1 at the same time.
     */
    int sobefresa =0;
    int descefresa =0;
    int sobeeixo=0;
    int desceeixo=0;
    int liga1=0;
    int liga2=0;

    /**
     * Shared touch handler for the four jog buttons: a press, and for held buttons a release or
     * cancel, sends a packet at once instead of waiting for the next poll tick.
     */
    private View.OnTouchListener pressionado = (v, event) -> {
        switch (v.getId())
        {
            case R.id.btsobefre5:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    sobefresa=1;
                    descefresa=0;
                    atualizaString();
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    sobefresa=0;
                    atualizaString();
                    return true;
                }
            case R.id.btdescefre5:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    sobefresa=0;
                    // Unlike the other three, this button latches: each press flips descefresa and
                    // release is ignored, so one press starts it and the next press stops it.
                    if (descefresa==0){descefresa=1;} else {descefresa=0;}
                    atualizaString();
                    return true;
                }
                break;
            case R.id.btsobeeixo5:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    sobeeixo=1;
                    desceeixo=0;
                    atualizaString();
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    sobeeixo=0;
                    atualizaString();
                    return true;
                }
            case R.id.btdesceeixo5:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    sobeeixo=0;
                    desceeixo=1;
                    atualizaString();
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    desceeixo=0;
                    atualizaString();
                    return true;
                }

        }
        return false;
    };

    public Handler mainHandler = new Handler(this);

    private Handler handler = new Handler();
    /**
     * Poll loop on the main looper: each tick resends the current flags and reschedules itself,
     * until n reaches 15 with no reply (15 × 200 ms) and it shows the alert instead of
     * rescheduling.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (n == 15) //3 segundos
            {
                handler.removeCallbacks(runnable);
                alerta();

            } else {
                atualizaString();
                handler.postDelayed(this, 200);
            }
            // Also runs after the alert is raised, leaving n at 16 until OK sets it back to 0.
            n++;

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operar5);

        // SCREEN KEEP ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Turns off the main thread's StrictMode checks, so blocking calls such as network I/O on
        // the main thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);

        demo = sharedPreferences.getBoolean("demo", false);

        btsobefre = findViewById(R.id.btsobefre5);
        btdescefre = findViewById(R.id.btdescefre5);
        btsobeeixo = findViewById(R.id.btsobeeixo5);
        btdesceeixo = findViewById(R.id.btdesceeixo5);
        btliga1 = findViewById(R.id.btliga1);
        btliga2 = findViewById(R.id.btliga2);
        btdesliga1 = findViewById(R.id.btdes1);
        btdesliga2 = findViewById(R.id.btdes2);
        txerro = findViewById(R.id.txerro5);

        btsobefre.setOnTouchListener(pressionado);
        btdescefre.setOnTouchListener(pressionado);
        btsobeeixo.setOnTouchListener(pressionado);
        btdesceeixo.setOnTouchListener(pressionado);

        // The on/off buttons only set the flag; the new value reaches the device with the next
        // poll tick, up to 200 ms later, and never in demo mode.
        btliga1.setOnClickListener(v -> liga1=1);

        btdesliga1.setOnClickListener(v -> liga1=0);

        btliga2.setOnClickListener(v -> liga2=1);

        btdesliga2.setOnClickListener(v -> liga2=0);


    }

    public void atualizaString()
    {

        if (!demo) {


            // Each flag gets its own bit position: 0 to 3 for the jog buttons and 8 and 10 for the
            // two switches, the same positions atualiza reads back from the reply.
            final BitsPacote b = new BitsPacote();
            int bits = 0;
            bits = b.bitWrite(bits, 0, sobefresa == 1);
            bits = b.bitWrite(bits, 1, descefresa == 1);
            bits = b.bitWrite(bits, 2, sobeeixo == 1);
            bits = b.bitWrite(bits, 3, desceeixo == 1);
            bits = b.bitWrite(bits, 8, liga1 == 1);
            bits = b.bitWrite(bits, 10, liga2 == 1);

            String dado = "10,10," + bits + ",1,C";
            // A new Client is made for every packet, so each poll tick and each touch starts its
            // own send.
            Client client = new Client(dado);
            client.start(); //envia o dado

        }

    }

    /**
     * Runs on the main thread because mainHandler was created with the activity; Server supplies
     * the reply text as msg.obj, and resetting n is what keeps the poll loop from timing out while
     * replies keep coming.
     */
    public boolean handleMessage(Message msg) {
        n=0;
        String data = (String) msg.obj;
        atualiza(data); //atualiza a porra toda..
        return false;
    }

    int toInt(String x)
    {
        return Integer.parseInt(x);
    }

    public void trocaCor(FitButton but, int cor)
    {
        but.setBorderColor(cor);
    }

    public void atualiza(String data) //atualiza apenas os botoes de comando quando pede a string de status
    {
        // A status reply needs at least five comma-separated fields starting "20,20": field 3
        // holds status bits in the command's bit positions, and field 4 holds an error code. A
        // reply whose first field is "999" only shows the communication error, and any other text
        // is ignored.
        String[] separa = data.split(",");
        if ((separa.length > 4) && (separa[0].equals("20")) && (separa[1].equals("20") ))
        {

            final BitsPacote b = new BitsPacote();

            int x;
            try {
                x = toInt(separa[3].trim());
            } catch (NumberFormatException e) {
                // An unparsable status field drops the whole update, so the earlier colors and
                // error text stay as they were.
                return;
            }
            if (b.getBit(x, 0)) {
               trocaCor(btsobefre, Color.GREEN);
            } else {
               trocaCor(btsobefre, Color.WHITE);
            }

            if (b.getBit(x, 1)) {
                trocaCor(btdescefre, Color.GREEN);
            } else {
                trocaCor(btdescefre, Color.WHITE);
                }

            if (b.getBit(x, 2)) {
                trocaCor(btsobeeixo, Color.GREEN);
            } else {
                trocaCor(btsobeeixo, Color.WHITE);
            }

            if (b.getBit(x, 3)) {
                trocaCor(btdesceeixo, Color.GREEN);
            } else {
                trocaCor(btdesceeixo, Color.WHITE);
            }

            // For each switch, on shows its on button green and its off button white; off shows
            // the on button white and the off button red.
            if (b.getBit(x, 8)) {
                trocaCor(btliga1, Color.GREEN);
                trocaCor(btdesliga1, Color.WHITE);
            } else {
                trocaCor(btliga1, Color.WHITE);
                trocaCor(btdesliga1, Color.RED);
            }

            if (b.getBit(x, 10)) {
                trocaCor(btliga2, Color.GREEN);
                trocaCor(btdesliga2, Color.WHITE);
            } else {
                trocaCor(btliga2, Color.WHITE);
                trocaCor(btdesliga2, Color.RED);
            }

            try {
                x = toInt(separa[4].trim()); //ERRO
            } catch (NumberFormatException e) {
                return;
            }
            // Codes 1 to 4 each set their own message; zero or below hides the label.
            if (x>0)
            {
                txerro.setVisibility(View.VISIBLE);
                if (x==1)
                {
                    txerro.setText("VOLTAGEM BAIXA!");
                }
                else
                if (x==2)
                {
                    txerro.setText("VOLTAGEM ALTA!");
                }
                else
                if (x==3)
                {
                    txerro.setText("ERRO COMUNICA\u00C7\u00C3O[3]!");
                }
                else
                if (x==4)
                {
                    txerro.setText("CURTO NA PLACA!");
                }
            }
            else
            {
                txerro.setVisibility(View.INVISIBLE);
            }
        }
        else if (separa[0].equals("999"))
        {
            txerro.setVisibility(View.VISIBLE);
            txerro.setText("ERRO COMUNICA\u00C7\u00C3O[999]!");
        }

    }

    private void alerta()
    {
        // Cannot be closed with back or an outside touch; FECHAR ends the activity, and OK resumes
        // polling after 500 ms with n reset.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ERRO DE CONEX\u00C3O\n\nVerifique o wi-fi e a balan\u00E7a. Pressione ok para continuar.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                    n = 0;
                    handler.postDelayed(runnable, 500);
                })
                .setNegativeButton("FECHAR", (dialog, id) -> finish());
        alerta = builder.create();
        alerta.show();
        // The dialog's buttons exist only after show(), so their colors are set afterwards.
        alerta.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.CYAN);
        alerta.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.CYAN);

    }

    @Override
    protected void onResume() {

        if (!demo) {
            try {
                // A new Server binds port 6554 on every resume; if binding fails the error is only
                // printed, no replies arrive, and the poll loop times out into the alert.
                ser = new Server(6554, mainHandler);
                ser.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Polling is not restarted while the alert is showing, so coming back to the screen
            // does not send packets behind it.
            if (alerta == null || !alerta.isShowing()) {
                handler.postDelayed(runnable, 200);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!demo) {
            try {
                if (ser != null) {
                    // Closing the socket makes the blocked receive in Server throw, which ends its
                    // thread and frees the port for the next onResume.
                    ser.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    public void sair5(View v){
        finish();
    }

}
