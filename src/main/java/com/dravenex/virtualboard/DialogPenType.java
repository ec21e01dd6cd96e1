/*
 * Lets the user pick the pen kind from a row of four buttons, and maps a pen kind to its small
 * action-bar icon. Four parallel arrays indexed alike link each PensHolder type to its large
 * dialog icon, its bar icon and its toast message. A click sets the pen type on the host, asks the
 * host to refresh its action bar, shows the matching toast and closes the dialog. getIconBarResID
 * reads only the arrays, so it works before any view has been created.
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

import com.dravenex.arlib.utils.arMisc;
import com.dravenex.virtualboard.drawing.PensHolder;

public class DialogPenType extends DialogFragment {
    private MainActivity parent;
    /**
     * The order here fixes each pen's position in res_ids, bar_ids and toast_ids; reordering one
     * array without the others pairs types with the wrong icons and messages.
     */
    private int[] types = new int[]{
            PensHolder.PEN_ERASER, PensHolder.PEN_BASIC,
            PensHolder.PEN_CHALK, PensHolder.PEN_MARKER
    };

    private int[] res_ids = new int[]{
            R.mipmap.type_eraser_big, R.mipmap.type_pen_big,
            R.mipmap.type_chalk_big, R.mipmap.type_marker_big
    };

    private int[] bar_ids = new int[]{
            R.mipmap.type_eraser, R.mipmap.type_pen,
            R.mipmap.type_chalk, R.mipmap.type_marker
    };

    private int[] toast_ids = new int[]{
            R.string.eraser_selected, R.string.pen_selected,
            R.string.chack_selected, R.string.marker_selected
    };

    private int cols, rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide the dialog title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_pen_type, container, false);

        v.findViewById(R.id.btn_close_pen_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                getDialog().dismiss();
            }
        });


        // One row of four buttons matches the four entries in each array.
        cols = 4;
        rows = 1;

        TableLayout tl = v.findViewById(R.id.table);
        int ci = 0;
        for(int i=0; i<rows; i++){
            TableRow tr = new TableRow(v.getContext());
            for(int j=0; j<cols; j++){
                PenTypeImageButton b = new PenTypeImageButton(v.getContext());
                b.setPadding(1,3,1,3);
                b.setImageResource(res_ids[ci]);
                b.setType(types[ci]);
                // Stores the button's position so the click handler can pick the toast string for
                // this pen.
                b.setIndex(ci);
                b.setBackgroundColor(Color.TRANSPARENT);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        SelectPenType(v);
                    }
                });

                tr.addView(b);
                ci++;
            }
            tl.addView(tr);
        }


        return v;
    }


    private void SelectPenType(View view){
        PenTypeImageButton b = (PenTypeImageButton)view;
        int type = b.getType();
        parent.setPenType(type);
        // Runs after setPenType so the refreshed bar shows the new type.
        parent.updateActionBar();
        // Chooses the message by position, so the third button (index 2) shows chack_selected;
        // false asks for the short toast length.
        arMisc.Toast(parent, toast_ids[b.getIndex()], false);
        getDialog().dismiss();
    }


    /**
     * Searches types linearly and returns the bar icon at the matching position, so PEN_CHALK
     * finds index 2 and returns type_chalk. A type not in the list falls back to index 0, the
     * eraser bar icon.
     */
    public int getIconBarResID(int pen_type){
        for(int i=0, l=types.length; i<l; i++){
            if(types[i] == pen_type){
                return bar_ids[i];
            }
        }
        return bar_ids[0];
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
     * Image button that stores its pen type and its position in the parallel arrays.
     */
    public static class PenTypeImageButton extends AppCompatImageButton {

        private int type;
        private int index;

        public PenTypeImageButton(Context c) {
            super(c);
        }

        public void setType(int type){
            this.type = type;
        }

        public void setIndex(int index){
            this.index = index;
        }

        public int getType(){
            return type;
        }

        public int getIndex(){
            return index;
        }
    }
}
