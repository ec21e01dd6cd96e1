/*
 * Shows a 2 by 6 grid of pen-width buttons and sends the chosen width to the hosting MainActivity
 * before closing. onCreateView pairs sizes[ci] with the icon res_ids[ci] for each button, so both
 * arrays must keep the same order and each hold at least rows*cols entries. Each
 * PenSizeImageButton stores its width, and SelectPenSize reads that width back from the clicked
 * view.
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

public class DialogPenSize extends DialogFragment {
    private MainActivity parent;
    private int[] sizes;
    private int[] res_ids;
    private int cols, rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide the dialog title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_pen_size, container, false);

        v.findViewById(R.id.btn_close_pen_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                getDialog().dismiss();
            }
        });

        // Create sizes.
        sizes = new int[]{ 1, 2, 4,
                8, 12, 16, 24,
                32, 38, 48, 58, 64 };

        // Icons aligned by index with sizes: index 4 holds width 12 and the icon pen_size12.
        res_ids = new int[]{
                R.mipmap.pen_size1, R.mipmap.pen_size2,
                R.mipmap.pen_size4, R.mipmap.pen_size8, R.mipmap.pen_size12,
                R.mipmap.pen_size16, R.mipmap.pen_size24, R.mipmap.pen_size32,
                R.mipmap.pen_size38, R.mipmap.pen_size48, R.mipmap.pen_size58,
                R.mipmap.pen_size64
        };

        // Six columns by two rows use exactly the 12 entries in each array; raising either count
        // reads past their ends.
        cols = 6;
        rows = 2;

        TableLayout tl = v.findViewById(R.id.table);
        // Walks both arrays row by row, so row 1, column 0 gets ci 6, which is width 24.
        int ci = 0;
        for(int i=0; i<rows; i++){
            TableRow tr = new TableRow(v.getContext());
            for(int j=0; j<cols; j++){
                PenSizeImageButton b = new PenSizeImageButton(v.getContext());
                b.setPadding(1,3,1,3);
                b.setImageResource(res_ids[ci]);
                b.setSize(sizes[ci]);
                // Removes the default button background so only the icon shows.
                b.setBackgroundColor(Color.TRANSPARENT);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        SelectPenSize(v);
                    }
                });
                tr.addView(b);
                ci++;
            }
            tl.addView(tr);
        }


        return v;
    }


    private void SelectPenSize(View view){
        PenSizeImageButton b = (PenSizeImageButton)view;
        int size = b.getSize();

        // Sends the stored width unchanged, then closes the dialog.
        parent.setPenSize(size);
        getDialog().dismiss();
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
     * Image button that stores the width it stands for, which the click handler reads back.
     */
    public static class PenSizeImageButton extends AppCompatImageButton {

        private int size;

        public PenSizeImageButton(Context c) {
            super(c);
        }

        public void setSize(int size){
            this.size = size;
        }

        public int getSize(){
            return size;
        }
    }
}
