/*
 * Lists the page background templates as rows of thumbnail, label and radio button, and applies
 * the one the user picks. Thumbnails come from res_ids, while labels and type values come from two
 * resource arrays matched to it by index. A click on a row's panel, image or radio runs
 * SelectPageBackground, which checks only that row's radio and passes the row's type to the
 * activity. The row whose type equals the value set through setCurrentBackgroundID starts checked,
 * and it defaults to Screen.DEFAULT_BG_TYPE.
 */
package com.dravenex.virtualboard;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dravenex.virtualboard.drawing.Screen;

/**
 * @file 	DialogPageBackground.java
 * @brief	Page Background types Dialog
 *
 * Contains the different types of page background templates
 */
public class DialogPageBackground extends DialogFragment {
	private MainActivity parent;

	/**
	 * Ten thumbnails; their count sets the number of rows.
	 */
	private int[] res_ids = {R.mipmap.background1, R.mipmap.background2, R.mipmap.background3, R.mipmap.background4,
			R.mipmap.background5, R.mipmap.background6, R.mipmap.background7, R.mipmap.background8,
			R.mipmap.background9, R.mipmap.background10};

	/**
	 * Background type values from resources, parallel to res_ids by index.
	 */
	private int[] types;
	/**
	 * String resource ids of the row labels.
	 */
	private int[] labels_ids;
	private String[] toast_labels;
	private RadioButton[] radios;
	private int rows;
	private int current_background_id = Screen.DEFAULT_BG_TYPE; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);	    
	    View view = inflater.inflate(R.layout.dialog_page_background, container, false);

	    Button btn = view.findViewById(R.id.btn_close_page_background);
	    btn.setOnClickListener(new OnClickListener() {
	          @Override
	          public void onClick(View v) {
	            getDialog().dismiss();
	          }
	        });

	    TypedArray labels_array = getResources().obtainTypedArray(R.array.background_type_labels);
	    labels_ids = new int[labels_array.length()];
	    // getResourceId returns the default 0 for an entry that is not a resource reference.
	    for(int j = 0; j < labels_array.length(); j++) labels_ids[j] = labels_array.getResourceId(j, 0);
	    labels_array.recycle();
	    
	    TypedArray values_array = getResources().obtainTypedArray(R.array.background_type_values);
	    types = new int[values_array.length()]; 
	    for(int j = 0; j < values_array.length(); j++) types[j] = values_array.getInt(j, 0);
	    values_array.recycle();
	    
	    TypedArray toast_labels_array = getResources().obtainTypedArray(R.array.background_type_labels);
	    toast_labels = new String[toast_labels_array.length()];
	    // Each entry becomes "Selected: " followed by the localized label.
	    for(int j = 0; j < toast_labels_array.length(); j++) toast_labels[j] = getResources().getString(R.string.selected) + ": " + getResources().getString(toast_labels_array.getResourceId(j, 0));
	    toast_labels_array.recycle();

        // Both resource arrays need at least as many entries as res_ids, or types[i] and
        // labels_ids[i] throw ArrayIndexOutOfBoundsException.
        rows = res_ids.length;
	    radios = new RadioButton[rows];
	    TableLayout table = view.findViewById(R.id.table);
	    
	    for(int i = 0; i < rows; i++) 
			{				
				TableRow row = new TableRow(view.getContext());
				
				LayoutInflater item_inflater = LayoutInflater.from(parent);
				View item = item_inflater.inflate(R.layout.dialog_page_background_item, null);
				
				LinearLayout info_panel = item.findViewById(R.id.page_background_item_layout);
				// Each clickable view in a row carries {row index, background type}: the index
				// drives the radio states, and the type goes to the activity.
				info_panel.setTag(new int[] {i, types[i]});
				info_panel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectPageBackground(v);
					}
				});
		        
	            AppCompatImageButton button = item.findViewById(R.id.page_background_item_button);
	            button.setTag(new int[] {i, types[i]});
                button.setPadding(2,2,2,2);
                button.setImageResource(res_ids[i]);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setOnClickListener(new OnClickListener() { 
                    @Override
                    public void onClick(View v) {
                    	SelectPageBackground(v);
                    }
            });

                TextView description = item.findViewById(R.id.page_background_item_label);
                description.setText(labels_ids[i]);

                RadioButton radio = item.findViewById(R.id.page_background_item_radio);
                radio.setTag(new int[] {i, types[i]});
                // The initial check compares type values, not row indices; if no type matches,
                // every radio starts unchecked.
                if(types[i] == current_background_id) radio.setChecked(true);
                else radio.setChecked(false);
                radio.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectPageBackground(v);
					}
				});
                
                // Kept so UpdateDialog can set every row's radio.
                radios[i] = radio;
				
                row.addView(item);

				table.addView(row);
			}
	    
	    return view;
	}
	
	private void UpdateDialog(int selected)
	{		
		// Every radio is set on each call, so only the chosen one ends up checked; choosing row 3
		// checks radios[3] and clears the other nine.
		for(int i = 0; i < rows; ++i) if(i == selected) radios[i].setChecked(true); else radios[i].setChecked(false);
	}
	
	private void SelectPageBackground(View view)
	{
		int[] info = (int[])view.getTag();
    	UpdateDialog(info[0]);
    	// The activity receives the background type, not the row index.
    	parent.setPageBackground(info[1]);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		parent = (MainActivity)activity;
	}
	
	/**
	 * Read only while the view is built; calling it later does not change the radios already
	 * shown.
	 */
	public void setCurrentBackgroundID(int id)
	{
		current_background_id = id;
	}

	public void setParent(MainActivity par)
	{
		parent = par;
	}
}
