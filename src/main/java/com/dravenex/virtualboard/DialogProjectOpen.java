/*
 * Builds one row per saved Project, showing the title, a line with the date, ID and page count, an
 * open button and a delete button. Each row carries the project ID in view tags. The item layout
 * and the open button hold the ID directly, while the delete button holds the item layout, so its
 * handler can read the ID and hide that same row. Opening passes the ID to the host's LoadProject
 * and closes the dialog. Deleting asks for confirmation first, then calls the host's DeleteProject
 * and hides the row rather than rebuilding the table.
 */
package com.dravenex.virtualboard;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dravenex.arlib.utils.arMisc;
import com.dravenex.virtualboard.drawing.Project;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Dialog listing saved projects; each row can open or delete its project. LoadProjectsList runs
 * before the dialog is shown; SortProjectsList is optional. A dialog that the system recreates,
 * for example on rotation, loads and sorts the list itself in onCreateView.
 */
public class DialogProjectOpen extends DialogFragment {
    private MainActivity parent;
    /**
     * Null until loaded. A list already set before showing is used as it is, so its order decides
     * the row order.
     */
    private ArrayList<Project> projects;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide the dialog title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_project_open, container, false);

        v.findViewById(R.id.btn_close_project_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                getDialog().dismiss();
            }
        });

        if(projects == null){
            LoadProjectsList();
            SortProjectsList();
        }

        TableLayout tl = v.findViewById(R.id.table);
        for(int i=0; i<projects.size(); i++){
            TableRow tr = new TableRow(v.getContext());

            LayoutInflater ll = LayoutInflater.from(parent);
            View t = ll.inflate(R.layout.dialog_project_open_item, null);

            // Both the row root and the item layout carry the project ID; only the item layout's
            // tag is read back, through the delete button.
            t.setTag(projects.get(i).getID());

            LinearLayout l_item = t.findViewById(R.id.project_open_item_layout);
            l_item.setTag(projects.get(i).getID());
            // Tapping anywhere on the item opens the project, the same as the open button.
            l_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    SelectProjectOpen(v);
                }
            });

            TextView tv_title = t.findViewById(R.id.project_open_item_title);
            tv_title.setText(projects.get(i).getName());

            TextView tv_descr = t.findViewById(R.id.project_open_item_description);
            // The pattern comes from a string resource; for project 7 with three pages the line
            // reads like "<formatted date> [#7] Pages: 3".
            DateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_pattern));
            Date d =  projects.get(i).getDate();
            tv_descr.setText(sdf.format(d)+" [#"+projects.get(i).getID()+"] Pages: "+projects.get(i).getPageCount());

            // Highlight the currently open project.
            if(projects.get(i).getID() == parent.screen.getProject().getID()){
                tv_title.setTypeface(null, Typeface.BOLD_ITALIC);
                tv_descr.setTypeface(null, Typeface.BOLD_ITALIC);
            }

            AppCompatImageButton b_open = t.findViewById(R.id.project_open_item_button);
            b_open.setTag(projects.get(i).getID());
            b_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    SelectProjectOpen(v);
                }
            });

            AppCompatImageButton b_delete = t.findViewById(R.id.project_delete_item_button);
            // Tagged with the item layout rather than the ID, so the handler can reach the ID and
            // hide the row.
            b_delete.setTag(l_item);
            b_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    SelectProjectDelete(v);
                }
            });
            // The currently open project cannot be deleted.
            if(projects.get(i).getID() == parent.screen.getProject().getID()){
                b_delete.setEnabled(false);
                b_delete.setImageResource(R.mipmap.delete_off);
            }


            tr.addView(t);
            tl.addView(tr);
        }


        return v;
    }

    public void LoadProjectsList(){
        // Replaces any list already held; the table is built only in onCreateView, so reloading
        // has no effect on a view that is already built.
        projects = FileSystem.getProjectsList();
    }

    /**
     * Sorts in place by name, ignoring case by upper-casing both names, so "alpha" comes before
     * "Beta". Needs a loaded list whose names are all non-null.
     */
    public void SortProjectsList(){
        Collections.sort(projects, new Comparator<Project>() {
            @Override
            public int compare(Project obj1, Project obj2) {
                return obj1.getName().toUpperCase().compareTo(
                        obj2.getName().toUpperCase()
                );
            }
        });
    }


    private void SelectProjectOpen(View view){
        // Unboxes the Integer tag that was set from getID.
        int project_id = (int)view.getTag();
        parent.LoadProject(true, project_id);
        getDialog().dismiss();
    }


    private void SelectProjectDelete(View view){
        // The delete button's tag is the item layout, and that layout's own tag is the project ID.
        final View row = (LinearLayout)view.getTag();
        final int project_id = (int)row.getTag();
        arMisc.YesNoDialog(parent,
                R.string.delete_project,
                R.string.delete_project_msg,
                R.string.yes, R.string.cancel,
                R.mipmap.delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on the confirming button. It deletes through the host and
                        // hides the row, so the rest of the list stays as it is without reloading.
                        DialogProjectOpen.this.parent.DeleteProject(project_id, true);
                        row.setVisibility(View.GONE);
                    }
                }
        );
    }


    @Override
    public void onAttach(Context c){
        super.onAttach(c);
        parent = (MainActivity)c;
    }

    public void setParent(MainActivity m){
        parent = m;
    }
}
