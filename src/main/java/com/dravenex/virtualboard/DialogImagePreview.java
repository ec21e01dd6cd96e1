/*
 * Shows one image file at full resolution in a dialog, with share, delete and close buttons. The
 * caller sets the file with setFile before showing, and its path is kept across recreation through
 * the saved instance state. Deleting removes the file, asks the activity's folder dialog to
 * rebuild its listing, then closes this dialog.
 */
package com.dravenex.virtualboard;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenex.arlib.utils.arMisc;

import java.io.File;

/**
 * @file 	DialogImagePreview.java
 * @brief	File Preview Dialog
 *
 * Display the image file (.png)
 * Buttons: Share, Delete, Close
 */
public class DialogImagePreview extends DialogFragment {
	private MainActivity  parent;
	private File file;

	@Override
	public void onStart() {
		System.out.println("FS: onStart");
	    super.onStart();
	    Dialog dialog = getDialog();
	    if (dialog != null)
	    {
	        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // A dialog that the system recreates, for example on rotation, gets its file back here.
	    if(savedInstanceState != null) file = new File(savedInstanceState.getString("file"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // file must already be set here, because its path is what restores the dialog.
	    outState.putString("file", file.getPath());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics metrics = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);	    
	    View view = inflater.inflate(R.layout.dialog_image_preview, container, false);
	    
        TextView heading = view.findViewById(R.id.heading);
		// file must be set before the view is built, by setFile or restored in onCreate.
		heading.setText(file.getName());

		ImageView preview = view.findViewById(R.id.image_preview_preview);
		// The image is decoded at full size, unlike the 1/16 thumbnails in the folder list;
		// decodeFile returns null for a file it cannot read, which leaves the view empty.
		Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
		preview.setImageBitmap(img);
		
		Button btn = view.findViewById(R.id.btn_share_image_preview);
	    btn.setOnClickListener(new OnClickListener() {
	          @Override
	          public void onClick(View v) {
	            SelectFileShare(v);
	          }
	        });
	    btn = view.findViewById(R.id.btn_delete_image_preview);
	    btn.setOnClickListener(new OnClickListener() {
	          @Override
	          public void onClick(View v) {
	              SelectFileDelete(v);
	          }
	        });
	    btn = view.findViewById(R.id.btn_close_image_preview);
	    btn.setOnClickListener(new OnClickListener() {
	          @Override
	          public void onClick(View v) {
	              getDialog().dismiss();
	          }
	        });
	    
	    return view;
	}

	private void SelectFileShare(View view)
	{
        // The file is always shared as image/png, matching the .png files that open this preview.
        if(!parent.createIntent(R.string.share_file_, file.getAbsolutePath(), "image/png", Intent.ACTION_SEND, true)) arMisc.Toast(parent, R.string.share_file_error, true);
	}

	private void SelectFileDelete(View view)
	{
		String title = getResources().getString(R.string.delete_file);
		String msg   = getResources().getString(R.string.delete_file_msg);
		msg         += "\n\nFile: " + file.getName();

        arMisc.YesNoDialog(parent, title, msg, getResources().getString(R.string.yes), getResources().getString(R.string.cancel), R.mipmap.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    file.delete();
                    // The listing is rebuilt before dismissing so the deleted file disappears from
                    // it; this relies on the activity's dialog_folder_show being the visible
                    // folder dialog, which a recreated DialogFolderShow sets.
                    parent.dialog_folder_show.UpdateDialog(null);
                    dismiss();
                }
            });
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MainActivity.
		parent = (MainActivity)activity;
	}
	
	public void setFile(File path)
	{
		file = path;
	}
	
	public void setParent(MainActivity par)
	{
		parent = par;
	}
}
