/*
 * Shows a grid of colour swatches and passes the tapped colour to the hosting MainActivity as the
 * pen colour. onCreateView first fills colors through CreateColors, then builds one
 * PenColorImageButton per entry. Each button carries its own colour value, so the shared click
 * handler SelectPenColor reads the value from the clicked view and needs no index. The host comes
 * from onAttach or setParent and is used only when a swatch is picked.
 */
package com.dravenex.virtualboard;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatImageButton;

public class DialogPenColor extends DialogFragment {
    /**
     * Assigned by casting the attaching context, so the dialog must be attached to a MainActivity
     * or onAttach throws ClassCastException.
     */
    private MainActivity parent;
    private int[] colors;
    private int cols, rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide the dialog title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_pen_color, container, false);

        v.findViewById(R.id.btn_close_pen_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                getDialog().dismiss();
            }
        });

        // Create colors.
        cols = 6;
        rows = 8;
        // Allocated with rows*cols slots before CreateColors writes into it; 8*6 gives 48 slots,
        // one for each code in CreateColors.
        colors = new int[rows * cols];
        CreateColors();


        TableLayout tl = v.findViewById(R.id.table);
        // Runs across rows without resetting, so the button at row i and column j reads
        // colors[i*cols+j]; row 1, column 2 reads colors[8].
        int ci = 0;
        for(int i=0; i<rows; i++){
            TableRow tr = new TableRow(v.getContext());
            for(int j=0; j<cols; j++){
                PenColorImageButton b = new PenColorImageButton(v.getContext());
                b.setPadding(1,1,1,1);
                b.setImageResource(R.mipmap.color);
                b.setColor(colors[ci]);
                // Tints the one shared image with the button's colour, so every swatch uses the
                // same resource.
                b.setColorFilter(b.getColor());
                // Removes the default button background so only the tinted image shows.
                b.setBackgroundColor(Color.TRANSPARENT);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        SelectPenColor(v);
                    }
                });
                tr.addView(b);
                ci++;
            }
            tl.addView(tr);
        }



        return v;
    }


    private void SelectPenColor(View view){
        PenColorImageButton b = (PenColorImageButton)view;
        int color = b.getColor();

        // Forwards the int that Color.parseColor produced, then closes the dialog.
        parent.setPenColor(color);
        getDialog().dismiss();
    }

    private void CreateColors(){
        String[] color_codes = new String[]{
            "#000000", "#333333", "#666666", "#999999", "#cccccc", "#ffffff",
            "#0000ff", "#0066ff", "#0099ff", "#00ccff", "#0000cc", "#cc0000",
            "#ff0000", "#ff6600", "#ff9900", "#ffcc00", "#000099", "#990000",
            "#ffff00", "#cccc00", "#999900", "#666600", "#000066", "#660000",
            "#00ff00", "#00cc00", "#009900", "#006600", "#6666ff", "#654321",
            "#00ffff", "#00cccc", "#009999", "#006666", "#e5dcbc", "#553311",
            "#ff00ff", "#ff66ff", "#ff99ff", "#ffccff", "#ffeeff", "#f52887",
            "#9900ff", "#9966ff", "#9999ff", "#99ccff", "#fabc02", "#8ffe09"
        };

        // Writes one colour per code. colors must already have at least color_codes.length slots
        // or this throws ArrayIndexOutOfBoundsException, and parseColor throws
        // IllegalArgumentException on a malformed code.
        for(int i=0; i<color_codes.length;i++){
            colors[i] = Color.parseColor(color_codes[i]);
        }
    }


    @Override
    public void onAttach(Context c){
        super.onAttach(c);
        parent = (MainActivity)c;
    }

    public void setParent(MainActivity m){
        parent = m;
    }


    /**
     * Image button that stores the colour it displays, which the click handler reads back.
     */
    public static class PenColorImageButton extends AppCompatImageButton {

        private int color;

        public PenColorImageButton(Context c) {
            super(c);
        }

        public void setColor(int color){
            this.color = color;
        }

        public int getColor(){
            return color;
        }
    }
}
