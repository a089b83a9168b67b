package com.example.appcontrole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.nikartm.button.FitButton;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class OperarActivityTest extends AppTest {

    private static final List<Class<? extends Activity>> TELAS = List.of(Operar2Activity.class, Operar4Activity.class, Operar5Activity.class);

    /**
     * Each send runs on a thread of its own, so a packet can overtake an older one: each step
     * waits until the packets sent before it are gone.
     */
    private static void enviados() throws InterruptedException {
        for (int i = 0; i < 300 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof Client && t.isAlive()); i++)
            Thread.sleep(10);
    }

    private static void toca(FitButton bt, int acao) throws InterruptedException {
        enviados();
        bt.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, 0, 0, 0));
        idle();
    }

    /** True when, of todos, the buttons in verdes have a green border and the rest a white one. */
    private static boolean cores(List<FitButton> todos, FitButton... verdes) {
        for (FitButton bt : todos)
            if (borda(bt) != (List.of(verdes).contains(bt) ? Color.GREEN : Color.WHITE))
                return false;
        return true;
    }

    /**
     * Held buttons: the touch goes to the machine at once, and its reply colours the button. The
     * output stops when the finger lifts or the system cancels the gesture.
     */
    private static void segura(List<FitButton> todos, List<FitButton> momentaneos) throws Exception {
        for (FitButton bt : momentaneos)
            for (int solta : new int[]{MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
                toca(bt, MotionEvent.ACTION_DOWN);
                assertTrue(espera(() -> cores(todos, bt)));
                toca(bt, solta);
                assertTrue(espera(() -> cores(todos)));
            }
    }

    /**
     * btdescefre latches: each touch turns it on or off, and releasing it changes nothing, nor
     * lets go of the button held with another finger.
     */
    private static void trava(List<FitButton> todos, FitButton descefre, FitButton segurado) throws Exception {
        toca(segurado, MotionEvent.ACTION_DOWN);
        toca(descefre, MotionEvent.ACTION_DOWN);
        assertTrue(espera(() -> cores(todos, descefre, segurado)));
        toca(descefre, MotionEvent.ACTION_UP);
        enviados();
        Thread.sleep(100);
        idle();
        assertTrue(cores(todos, descefre, segurado));
        toca(descefre, MotionEvent.ACTION_DOWN);
        assertTrue(espera(() -> cores(todos, segurado)));
        toca(segurado, MotionEvent.ACTION_UP);
    }

    /** On/off pairs: a click goes out with the next tick (the first, up to 500 ms after the start). */
    private static void liga(FitButton liga, FitButton desliga) throws Exception {
        enviados();
        liga.performClick();
        ticks(3);
        assertTrue(espera(() -> borda(liga) == Color.GREEN && borda(desliga) == Color.WHITE));
        enviados();
        desliga.performClick();
        ticks(3);
        assertTrue(espera(() -> borda(liga) == Color.WHITE && borda(desliga) == Color.RED));
    }

    private static void sai(Activity tela) {
        clica(tela, "SAIR");
        assertTrue(tela.isFinishing());
    }

    @Test
    public void operar2ComAMaquina() throws Exception {
        ligaMaquina();
        Operar2Activity a = abre(Operar2Activity.class);
        List<FitButton> todos = List.of(a.buttons);
        segura(todos, List.of(a.btsobefre, a.btsoberod, a.btdescerod, a.btsobec1, a.btdescec1, a.btsobec2, a.btdescec2));
        trava(todos, a.btdescefre, a.btsoberod);
        sai(a);
    }

    @Test
    public void operar4ComAMaquina() throws Exception {
        ligaMaquina();
        Operar4Activity a = abre(Operar4Activity.class);
        List<FitButton> todos = List.of(a.buttons);
        segura(todos, List.of(a.btsobefre, a.btsobeeixo, a.btdesceeixo, a.btsobecomp, a.btdescecomp));
        trava(todos, a.btdescefre, a.btsobeeixo);
        liga(a.btliga, a.btdesliga);
        sai(a);
    }

    @Test
    public void operar5ComAMaquina() throws Exception {
        ligaMaquina();
        Operar5Activity a = abre(Operar5Activity.class);
        List<FitButton> todos = List.of(a.btsobefre, a.btdescefre, a.btsobeeixo, a.btdesceeixo);
        segura(todos, List.of(a.btsobefre, a.btsobeeixo, a.btdesceeixo));
        trava(todos, a.btdescefre, a.btsobeeixo);
        liga(a.btliga1, a.btdesliga1);
        liga(a.btliga2, a.btdesliga2);
        sai(a);
    }

    @Test
    public void semRespostaMostraErroDeConexao() {
        String erro = "ERRO DE CONEXÃO\n\nVerifique o wi-fi e a balança. Pressione ok para continuar.";
        int[] limite = {6, 6, 15};
        for (int i = 0; i < 3; i++) {
            Activity a = abre(TELAS.get(i));
            ticks(limite[i] + 3);
            assertEquals(erro, mensagem());
            // coming back to the screen while the alert shows neither opens another nor restarts the loop
            Dialog alerta = dialogo();
            volta();
            ticks(limite[i] + 3);
            assertSame(alerta, dialogo());
            // OK sends again 500 ms later, then once a tick
            botao(DialogInterface.BUTTON_POSITIVE);
            ticks(limite[i] + 2);
            assertNull(mensagem());
            ticks(1);
            assertEquals(erro, mensagem());
            botao(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void demonstracaoNaoEnviaNemVigia() throws Exception {
        ligaMaquina();
        prefs().edit().putBoolean("demo", true).commit();
        for (Class<? extends Activity> tela : TELAS) {
            FitButton btsobefre = ReflectionHelpers.getField(abre(tela), "btsobefre");
            toca(btsobefre, MotionEvent.ACTION_DOWN);
            Thread.sleep(100);
            ticks(20);
            assertEquals(Color.WHITE, borda(btsobefre));
            assertNull(mensagem());
        }
    }

    @Test
    public void codigosDeErroDaResposta() {
        String[][] casos = {{"1", "VOLTAGEM BAIXA!"}, {"2", "VOLTAGEM ALTA!"}, {"3", "ERRO COMUNICAÇÃO[3]!"},
                {"4", "CURTO NA PLACA!"}};
        for (Class<? extends Activity> tela : TELAS) {
            Activity a = abre(tela);
            TextView txerro = ReflectionHelpers.getField(a, "txerro");
            for (String[] caso : casos) {
                responde(a, "20,20,1,0," + caso[0]);
                assertEquals(View.VISIBLE, txerro.getVisibility());
                assertEquals(caso[1], txerro.getText().toString());
            }
            responde(a, "20,20,1,0,0");
            assertEquals(View.INVISIBLE, txerro.getVisibility());
            responde(a, "999,1");
            assertEquals(View.VISIBLE, txerro.getVisibility());
            assertEquals("ERRO COMUNICAÇÃO[999]!", txerro.getText().toString());
        }
    }

    /** Hands a reply to the screen as its Server does. */
    private static void responde(Activity a, String resposta) {
        ((Handler) ReflectionHelpers.getField(a, "mainHandler")).obtainMessage(1, resposta).sendToTarget();
        idle();
    }

    @Test
    public void operar5IgnoraRespostaCurtaOuNaoNumerica() {
        Operar5Activity a = abre(Operar5Activity.class);
        responde(a, "20,20,1,1,1");
        for (String resposta : new String[]{"20,20,1", "20,20,1,x,0", "20,20,1,1,x"}) {
            responde(a, resposta);
            assertEquals(resposta, Color.GREEN, borda(a.btsobefre));
        }
        assertEquals("VOLTAGEM BAIXA!", a.txerro.getText().toString());
        assertEquals(View.VISIBLE, a.txerro.getVisibility());
    }
}
