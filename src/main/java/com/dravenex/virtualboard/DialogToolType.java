/*
 * Lets the user pick a drawing tool (hand, line, rectangle or circle) from a row of four buttons,
 * and maps a tool type to its small action-bar icon. Four parallel arrays indexed alike link each
 * Screen tool constant to its large dialog icon, its bar icon and its toast message. A click sets
 * the tool on the host, refreshes the host's action bar, shows the matching toast and closes the
 * dialog. getIconBarResID reads only the arrays, so it works before any view has been created.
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
import com.dravenex.virtualboard.drawing.Screen;

public class DialogToolType extends DialogFragment {
    private MainActivity parent;
    /**
     * The order here fixes each tool's position in res_ids, bar_ids and toast_ids; all four arrays
     * must change together.
     */
    private int[] types = new int[]{
            Screen.TOOL_TYPE_HAND, Screen.TOOL_TYPE_LINE,
            Screen.TOOL_TYPE_RECTANGLE, Screen.TOOL_TYPE_CIRCLE
    };

    private int[] res_ids = new int[]{
            R.mipmap.tool_hand_big, R.mipmap.tool_line_big,
            R.mipmap.tool_rectangle_big, R.mipmap.tool_circle_big
    };

    private int[] bar_ids = new int[]{
            R.mipmap.tool_hand, R.mipmap.tool_line,
            R.mipmap.tool_rectangle, R.mipmap.tool_circle
    };

    private int[] toast_ids = new int[]{
            R.string.hand_selected, R.string.line_selected,
            R.string.rectangle_selected, R.string.circle_selected
    };


    private int cols, rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide the dialog title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_tool_type, container, false);

        v.findViewById(R.id.btn_close_tool_type).setOnClickListener(new View.OnClickListener() {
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
                ToolTypeImageButton b = new ToolTypeImageButton(v.getContext());
                b.setPadding(1,3,1,3);
                b.setImageResource(res_ids[ci]);
                b.setType(types[ci]);
                // Stores the button's position so the click handler can pick this tool's toast
                // string.
                b.setIndex(ci);
                b.setBackgroundColor(Color.TRANSPARENT);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        SelectToolType(v);
                    }
                });

                tr.addView(b);
                ci++;
            }
            tl.addView(tr);
        }


        return v;
    }


    private void SelectToolType(View view){
        ToolTypeImageButton b = (ToolTypeImageButton)view;
        int type = b.getType();
        parent.setToolType(type);
        // Runs after setToolType so the refreshed bar shows the new tool.
        parent.updateActionBar();
        // Chooses the message by position, so the second button (index 1) shows line_selected;
        // false asks for the short toast length.
        arMisc.Toast(parent, toast_ids[b.getIndex()], false);
        getDialog().dismiss();
    }


    /**
     * Searches types linearly and returns the bar icon at the matching position, so
     * TOOL_TYPE_RECTANGLE finds index 2 and returns tool_rectangle. A type not in the list falls
     * back to index 0, the hand bar icon.
     */
    public int getIconBarResID(int tool_type){
        for(int i=0, l=types.length; i<l; i++){
            if(types[i] == tool_type){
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
     * Image button that stores its tool type and its position in the parallel arrays.
     */
    public static class ToolTypeImageButton extends AppCompatImageButton {

        private int type;
        private int index;

        public ToolTypeImageButton(Context c) {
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
