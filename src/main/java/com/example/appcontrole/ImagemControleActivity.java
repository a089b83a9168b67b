/*
 * Model picker that shows three controller images in a slider and saves the chosen page as the
 * "controle" preference, 1 to 3, which MainActivity reads to choose the operating screen. On entry
 * it warns when no model has been saved yet, and ok() stores the current page and closes the
 * screen.
 */
package com.example.appcontrole;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.smarteist.autoimageslider.SliderView;

public class ImagemControleActivity extends AppCompatActivity {

    SliderView sliderView;
    int[] images = {R.drawable.controle2, R.drawable.controle4, R.drawable.controle5};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagem_controle);
        sliderView = findViewById(R.id.imageSlider);

        SliderAdapterExample adapter = new SliderAdapterExample(this);

        // i runs from 1 to 3 so the captions read "Controle 1" to "Controle 3", while images[i -
        // 1] picks drawables at indexes 0 to 2.
        for (int i = 1; i <= 3; i++) {
            SliderItem sliderItem = new SliderItem();

            sliderItem.setImageUrl(images[i - 1]);
            sliderItem.setDescription("Controle " + i);
            adapter.addItem(sliderItem);
        }
        sliderView.setSliderAdapter(adapter);
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        int controle = sharedPreferences.getInt("controle", 0);

        // The default 0 means no model was ever saved.
        if (controle < 1)
            alerta("Selecione o seu modelo de controle!");

    }


    public void alerta(String msg) {

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setMessage("ATENÇÃO\n" + msg);
        alerta.setPositiveButton("OK", null);

        AlertDialog alert = alerta.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.CYAN);
    }


    public void ok(View view) {

        int pos = sliderView.getCurrentPagePosition();
        // Slider positions start at zero, so adding one gives the stored value; for example the
        // third page, position 2, is saved as 3, which MainActivity maps to Operar5Activity.
        int controle = pos + 1;

        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("controle", controle);
        editor.apply();

        Toast.makeText(this, "Controle " + controle + " selecionado.", Toast.LENGTH_SHORT).show();

        finish();
    }


    @Override
    public void onBackPressed() {

        // finish() runs before the default back handling, so the picker closes without saving any
        // choice.
        finish();
        super.onBackPressed();
    }
}
