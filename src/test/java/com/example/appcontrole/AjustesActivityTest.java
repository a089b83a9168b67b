/*
 * Drives the settings screen as a user would, opening it from the main screen's settings button.
 * The tests check the first-use alert and saving the network number and demo flag to the
 * preferences. They also check that the help text differs between a short and a long press, that
 * the model switch opens the choice screen, and that the controller address goes to the machine on
 * loopback and comes back.
 */
package com.example.appcontrole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AjustesActivityTest extends AppTest {

    /** Opens settings from the main screen's settings button, by a short or a long press. */
    private AjustesActivity ajustes(boolean longo) {
        MainActivity main = abre(MainActivity.class);
        View bt = main.findViewById(R.id.bt_ajuste);
        // A long press opens the screen with the controller-number row visible, while a short
        // press leaves it gone, as the tests below check.
        if (longo)
            bt.performLongClick();
        else
            bt.performClick();
        return (AjustesActivity) abreSeguinte(main, AjustesActivity.class);
    }

    @Test
    public void ajustesSalvaRedeEDemonstracao() {
        AjustesActivity ajustes = ajustes(false);
        assertTrue(mensagem().startsWith("ATENÇÃO\nEste deve ser seu primeiro acesso!"));
        botao(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, ajustes.findViewById(R.id.layout_num).getVisibility());

        EditText etrede = ajustes.findViewById(R.id.etrede);
        // A blank entry is refused with a field error and leaves the preference unset, so the
        // default 0000 is read back.
        etrede.setText(" ");
        clica(ajustes, "SALVAR");
        assertEquals("Preencha o campo", etrede.getError().toString());
        assertEquals("0000", prefs().getString("rede", "0000"));
        etrede.setText("0001");
        clica(ajustes, "SALVAR");
        assertEquals("0001", prefs().getString("rede", null));
        assertEquals("Nº de rede salvo.", ShadowToast.getTextOfLatestToast());

        ((ToggleButton) ajustes.findViewById(R.id.tg_demo)).performClick();
        assertTrue(prefs().getBoolean("demo", false));

        // SAIR finishes the screen. Opening it again then shows no alert and reads the saved
        // number and the demo flag back into the fields.
        clica(ajustes, "SAIR");
        assertTrue(ajustes.isFinishing());

        ajustes = ajustes(false);
        assertNull(mensagem());
        assertEquals("0001", ajustes.etrede.getText().toString());
        assertTrue(ajustes.tg_demo.isChecked());
    }

    @Test
    public void ajudaCurtaELonga() {
        AjustesActivity ajustes = ajustes(false);
        ajustes.findViewById(R.id.floatingActionButton).performClick();
        // idle lets the help dialog show before its text is read. The short-press help leaves out
        // the controller-number section.
        idle();
        assertFalse(mensagem().contains("AJUSTAR Nº CONTROLE"));

        ajustes = ajustes(true);
        assertEquals(View.VISIBLE, ajustes.findViewById(R.id.layout_num).getVisibility());
        ajustes.findViewById(R.id.floatingActionButton).performClick();
        idle();
        assertTrue(mensagem().contains("AJUSTAR Nº CONTROLE"));
    }

    @Test
    public void trocarModeloAbreAEscolha() {
        AjustesActivity ajustes = ajustes(false);
        clica(ajustes, "TROCAR MODELO CONTROLE");
        abreSeguinte(ajustes, ImagemControleActivity.class);
    }

    @Test
    public void enderecoDoControleVaiAMaquinaEVoltaSalvo() throws Exception {
        // Starts the machine, so the address command gets a reply. The confirmation toast only
        // follows that UDP reply, so espera polls for it.
        ligaMaquina();
        prefs().edit().putString("rede", "0001").commit();
        AjustesActivity ajustes = ajustes(true);
        ((RadioButton) ajustes.findViewById(R.id.r1)).setChecked(true);
        clica(ajustes, "AJUSTAR Nº CONTROLE");
        assertTrue(espera(() -> "Endereço nº 1 salvo.".equals(ShadowToast.getTextOfLatestToast())));

        ((RadioButton) ajustes.findViewById(R.id.r2)).setChecked(true);
        clica(ajustes, "AJUSTAR Nº CONTROLE");
        assertTrue(espera(() -> "Endereço nº 2 salvo.".equals(ShadowToast.getTextOfLatestToast())));
    }
}
