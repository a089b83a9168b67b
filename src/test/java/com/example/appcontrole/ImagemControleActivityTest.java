/*
 * Checks the model choice screen. It shows a first-use alert and three slider pages whose captions
 * Controle 1 to 3 come with their own drawables. Pressing OK on page index 1 saves controle 2,
 * shows a toast, finishes the screen and keeps the alert from showing on the next opening.
 */
package com.example.appcontrole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ImagemControleActivityTest extends AppTest {

    @Test
    public void escolhaDoModeloGuardaAPagina() {
        ImagemControleActivity tela = abre(ImagemControleActivity.class);
        assertEquals("ATENÇÃO\nSelecione o seu modelo de controle!", mensagem());
        botao(DialogInterface.BUTTON_POSITIVE);

        SliderView slider = tela.findViewById(R.id.imageSlider);
        int[] figuras = {R.drawable.controle2, R.drawable.controle4, R.drawable.controle5};
        for (int i = 0; i < 3; i++) {
            slider.setCurrentItem(i);
            idle();
            boolean mostra = false;
            // The pager keeps neighbouring pages as children too, so each child is searched for
            // the page whose caption matches the current index. mostra stays false if none does.
            for (int c = 0; c < slider.getChildCount(); c++) {
                View pagina = slider.getChildAt(c);
                if (("Controle " + (i + 1)).contentEquals(((TextView) pagina.findViewById(R.id.tv_slider)).getText()))
                    mostra = figuras[i] == shadowOf(((ImageView) pagina.findViewById(R.id.iv_slider)).getDrawable()).getCreatedFromResId();
            }
            assertTrue(mostra);
        }
        slider.setCurrentItem(1);
        clica(tela, "OK");
        // Page index 1 is saved as controle 2, matching its caption Controle 2.
        assertEquals(2, prefs().getInt("controle", 0));
        assertEquals("Controle 2 selecionado.", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());

        abre(ImagemControleActivity.class);
        assertNull(mensagem());
    }
}
