/*
 * Stand-in for the FitButton library, which the registry does not serve: a button that shows its
 * text on a dark face inside a border whose colour setBorderColor sets.
 */
package com.github.nikartm.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FitButton extends AppCompatButton {

    private static final int BORDA = 6;

    private final GradientDrawable fundo = new GradientDrawable();

    public FitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        fundo.setColor(Color.DKGRAY);
        fundo.setStroke(BORDA, Color.WHITE);
        setBackground(fundo);
        setTextColor(Color.WHITE);
    }


    public void setBorderColor(int color) {
        fundo.setStroke(BORDA, color);
    }
}
