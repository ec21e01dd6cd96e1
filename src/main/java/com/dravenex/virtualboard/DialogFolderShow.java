/*
 * Lists the files of one project folder as a table of rows, each with a thumbnail or type icon,
 * name, parent path, and share and delete buttons, and lets the user step into subfolders and back
 * up to a fixed root. The caller sets the root and current paths before showing it, and both are
 * kept across recreation through the saved instance state. UpdateDialog rebuilds every row from a
 * fresh listing whenever the folder changes or after a bulk delete. Each row's views carry the
 * row's index into files as a tag, so the click handlers can find the matching File. The
 * activity's current project decides the heading and which folder allows deleting.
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
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dravenex.arlib.utils.arMisc;

import java.io.File;
import java.util.ArrayList;

/**
 * @file 	DialogFolderShow.java
 * @brief	File folder Dialog
 *
 * Show the folder content and allow to share or delete image files
 */
public class DialogFolderShow extends DialogFragment {
	/**
	 * Hosting activity, set by onAttach or setParent; it provides screen metrics, intents, toasts
	 * and the current project.
	 */
	private MainActivity  parent;
	/**
	 * Extensions passed to FileSystem.getFilesList for the listing.
	 */
	private String[] filter = {".png",".pdf",".jpeg",".jpg",".vbp"};
	/**
	 * Current listing; row tags are indices into it, so it must stay in step with the rows on
	 * screen.
	 */
	private ArrayList<File> files;
	private String root_path;
	private String current_path;
	/**
	 * Screen width in pixels; the row columns take 12%, 64%, 8% and 8% of it, which is 92% in
	 * total.
	 */
	private int   screen_w;

	@Override
	public void onStart() {
		System.out.println("FS: onStart");
	    super.onStart();
	    Dialog dialog = getDialog();
	    if (dialog != null)
	    {
	        // The window exists only once the dialog has started, so it is widened to the screen
	        // width here rather than in onCreateView.
	        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // A dialog that the system recreates, for example on rotation, gets its folders back here.
	    if(savedInstanceState != null)
	    {
	        root_path = savedInstanceState.getString("root_path");
	        current_path = savedInstanceState.getString("current_path");
	    }
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    outState.putString("root_path", root_path);
	    outState.putString("current_path", current_path);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics metrics = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screen_w = metrics.widthPixels;
		System.out.println("FS: screen_w " + screen_w);
		// A recreated dialog takes the place of the activity's new, unshown one, which the image
		// preview refreshes after a delete.
		if(savedInstanceState != null) parent.dialog_folder_show = this;

	    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);	    
	    View view = inflater.inflate(R.layout.dialog_folder_show, container, false);
	    
		Button btn;

	    btn = view.findViewById(R.id.btn_close_folder_show);
	    btn.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	getDialog().dismiss();
	        }
	    });

	    btn = view.findViewById(R.id.btn_share_all_folder_show);
	    btn.setOnClickListener(new OnClickListener() {
			@Override
	        public void onClick(View v) {
	        	SelectShareAll(v);
	        }
	    });

	    btn = view.findViewById(R.id.btn_delete_all_folder_show);
	    btn.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	SelectDeleteAll(v);
	        }
	    });

	    System.out.println("FS: onCreateView W: " + view.getWidth() + " W " + getDialog().getWindow().getDecorView().getWidth());
	    
	    UpdateDialog(view);
	    
	    return view;
	}
	
	public void UpdateDialog(View view)
	{
		// A refresh called with null, after navigating or deleting, uses the fragment's own view;
		// the argument matters only when called from onCreateView, before getView returns
		// anything.
		if(getView() != null) view = getView();
		
		TableLayout table = view.findViewById(R.id.table);
		table.removeAllViews();
		
		TextView heading = view.findViewById(R.id.heading);
		// At the project's top folder the heading is just the project name; deeper it becomes
		// "name > folder", using only the last folder name.
		if(current_path.equals(FileSystem.getAppProjectPath(parent.screen.getProject().getID()))) heading.setText(parent.screen.getProject().getName());
		else heading.setText(parent.screen.getProject().getName() + " > " + (new File(current_path)).getName());

		files = FileSystem.getFilesList(current_path, filter, true);

		// Parent folder entry when below the root
		if(files != null && !root_path.equals(current_path)) files.add(0, new File(root_path));
		
		// A null listing shows an error toast and leaves the table empty; the parent entry is
		// added only to a non-null list.
		if(files == null) arMisc.Toast(parent, R.string.open_folder_error, true);
		for(int i = 0; files != null && i < files.size(); i++) 
		{		
			TableRow row = new TableRow(view.getContext());
			LayoutInflater item_inflater = LayoutInflater.from(parent);
			View item = item_inflater.inflate(R.layout.dialog_folder_show_item, null);

			LinearLayout info_panel = item.findViewById(R.id.folder_show_item_layout);
	        // Rows alternate white for even indices and light grey for odd ones.
	        info_panel.setBackgroundColor(i % 2 == 0 ? 0xFFFFFFFF : 0xFFEEEEEE);
			// The panel's tag holds the row index; the delete handler reads it through this panel.
			info_panel.setTag(i);
			
            ImageView preview = item.findViewById(R.id.folder_show_preview);
            preview.getLayoutParams().width = (int) (screen_w  * 0.12f);

			preview.setImageResource(R.mipmap.file_generic_big);
			// The icon checks run in sequence, and each match replaces the icon set before it; the
			// generic file icon stays only when nothing matches.
			if(files.get(i).isDirectory()) preview.setImageResource(files.get(i).getPath().equals(root_path) ? R.mipmap.folder_up_big : R.mipmap.folder_big);
			if(files.get(i).getName().endsWith(".pdf")) preview.setImageResource(R.mipmap.file_pdf_big);
			if(files.get(i).getName().endsWith(".vbp")) preview.setImageResource(R.mipmap.file_vbp_big);
			if(files.get(i).getName().endsWith(".png") || files.get(i).getName().endsWith(".jpg") || files.get(i).getName().endsWith(".jpeg")) 
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 16 decodes at 1/16 of the width and height, so a 4000x3000
                // photo becomes 250x187, which keeps thumbnail memory small.
                opts.inSampleSize = 16;
				Bitmap img = BitmapFactory.decodeFile(files.get(i).getAbsolutePath(), opts);
				preview.setImageBitmap(img);				
			}

            preview.setTag(i);
	        preview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectFileOpen(v);
                    }
            });
	          
			LinearLayout fileinfo = item.findViewById(R.id.folder_show_fileinfo);
            fileinfo.getLayoutParams().width = (int) (screen_w  * 0.64f);
			
			TextView title = item.findViewById(R.id.folder_show_item_title);
			title.setText(files.get(i).getName());
			TextView description = item.findViewById(R.id.folder_show_item_description);
			description.setText("Path: " + files.get(i).getParentFile() + File.separator);
			
			fileinfo.setTag(i);
			fileinfo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectFileOpen(v);
                    }
            });

			// The entry pointing at the root is recognised by its path and shown as "<Parent>"
			// with no path line.
			if(files.get(i).getPath().equals(root_path)) 
			{
				title.setText("<Parent>");
				description.setText("");
			}

            AppCompatImageButton share_button = item.findViewById(R.id.folder_show_share_item_button);
            share_button.getLayoutParams().width = (int)(screen_w * 0.08f);
			share_button.setTag(i);
            share_button.setOnClickListener(new OnClickListener() {
                    @Override
        			public void onClick(View v) {
                        SelectFileShare(v);
        			}
                });
            AppCompatImageButton delete_button = item.findViewById(R.id.folder_show_delete_item_button);
            delete_button.getLayoutParams().width = (int)(screen_w * 0.08f);
			// The delete button carries the row panel instead of an index, so the handler can hide
			// that row after deleting.
			delete_button.setTag(info_panel);
            delete_button.setOnClickListener(new OnClickListener() {
                    @Override
        			public void onClick(View v) {
                        SelectFileDelete(v);
        			}
                });

			// PDF and .vbp files get a disabled delete button.
			if(files.get(i).getName().endsWith(".pdf") || files.get(i).getName().endsWith(".vbp")) 
            {
                delete_button.setEnabled(false);
                delete_button.setImageResource(R.mipmap.delete_off);
            }
			// Folders, including the parent entry, show neither share nor delete.
			if(files.get(i).isDirectory()) 
			{
				delete_button.setVisibility(View.INVISIBLE);
				share_button.setVisibility(View.INVISIBLE);
			}

            // Deleting is allowed only inside the project's screenshots folder; everywhere else
            // every delete button is disabled, whatever the earlier checks set.
            if(!current_path.equals(FileSystem.getAppScreenshotsPath(parent.screen.getProject().getID())))
            {
                delete_button.setEnabled(false);
                delete_button.setImageResource(R.mipmap.delete_off);
            }
            
			row.addView(item);
			table.addView(row);
		}
		
	    Button btn_del_all = view.findViewById(R.id.btn_delete_all_folder_show);
	    Button btn_sha_all = view.findViewById(R.id.btn_share_all_folder_show);

	    // Both bulk buttons start hidden; only "delete all" comes back, and only in the
	    // screenshots folder.
	    btn_del_all.setVisibility(View.GONE);
	    btn_sha_all.setVisibility(View.GONE);

		if(current_path.equals(FileSystem.getAppScreenshotsPath(parent.screen.getProject().getID())))
        {
		    btn_del_all.setVisibility(View.VISIBLE);
        }
	}

	private void SelectFileOpen(View img)
	{
		// The tag was set as an Integer by UpdateDialog and is unboxed here.
		int index = (int)img.getTag();
		if(files.get(index).isDirectory()) 
		{
			// Opening a folder, or the parent entry that points at the root, only moves
			// current_path and rebuilds; root_path stays fixed.
			current_path = files.get(index).getAbsolutePath();
			UpdateDialog(null);
		}
		else
		{
			// Only .png files open in the in-app preview; PDF and .vbp files are passed to other
			// apps through an intent.
			if(files.get(index).getName().endsWith(".png"))
			{
				DialogImagePreview dialog_image_preview = new DialogImagePreview();
				dialog_image_preview.setParent(parent);
				dialog_image_preview.setFile(files.get(index));
				dialog_image_preview.show(parent.getFragmentManager(), null);
			}
			if(files.get(index).getName().endsWith(".pdf")) 
			{
                // createIntent returns false when the file cannot be handed on, and a toast
                // reports it.
                if(!parent.createIntent(R.string.show_file_, files.get(index).getAbsolutePath(), "application/pdf", Intent.ACTION_VIEW, true)) arMisc.Toast(parent, R.string.show_file_error, true);
            }
			if(files.get(index).getName().endsWith(".vbp")) 
			{
				if(!parent.createIntent(R.string.show_file_, files.get(index).getAbsolutePath(), "application/octet-stream", Intent.ACTION_OPEN_DOCUMENT, true)) arMisc.Toast(parent, R.string.show_file_error, true);
			}
		}
	}

	private void SelectFileShare(View img)
	{
		int index = (int)img.getTag();
		if(files.get(index).isDirectory()) return;
		{
			// MIME type: .pdf gives application/pdf, .vbp gives application/octet-stream, and any
			// other file, .jpg included, gives image/png.
			String type = files.get(index).getName().endsWith(".pdf") ? "application/pdf" : "image/png";
			type        = files.get(index).getName().endsWith(".vbp") ? "application/octet-stream" : type;
			if(!parent.createIntent(R.string.share_file_, files.get(index).getAbsolutePath(), type, Intent.ACTION_SEND, true)) arMisc.Toast(parent, R.string.share_file_error, true);
		}
	}

	private void SelectFileDelete(View view)
	{
		final LinearLayout item = (LinearLayout) view.getTag();
		// The row index is read from the panel stored as the button's tag.
		final int index = (int)item.getTag();

		String title = getResources().getString(R.string.delete_file);
		String msg   = getResources().getString(R.string.delete_file_msg);
		msg += "\n\nFile: " + files.get(index).getName();

        arMisc.YesNoDialog(parent, title, msg, getResources().getString(R.string.yes), getResources().getString(R.string.cancel), R.mipmap.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After confirmation the file is deleted and only its row is hidden; files
                    // keeps its entries, so the other rows' index tags stay valid without a
                    // rebuild.
                    File file = new File(files.get(index).getAbsolutePath());
                    file.delete();
                    item.setVisibility(View.GONE);
                }
            });
	}
	
	private void SelectShareAll(View view)
	{
	}

	private void SelectDeleteAll(View view)
	{
		String title = getResources().getString(R.string.delete_all_files);
		String msg   = getResources().getString(R.string.delete_all_files_msg);
        arMisc.YesNoDialog(parent, title, msg, getResources().getString(R.string.yes), getResources().getString(R.string.cancel), R.mipmap.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Empties the screenshots folder and rebuilds the listing; the button is only
                    // visible there, so the rebuilt folder is the one just emptied.
                    FileSystem.deleteFiles(FileSystem.getAppScreenshotsPath(parent.screen.getProject().getID()));
                    UpdateDialog(null);
                }
            });
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MainActivity.
		parent = (MainActivity)activity;
	}

	/**
	 * Both paths must be set before the dialog is shown, since UpdateDialog compares current_path
	 * with root_path; passing true starts browsing at the root.
	 */
	public void setRootPath(String path, boolean setCurrent)
	{
		root_path = path;
		if(setCurrent) setCurrentPath(path);
	}

	public void setCurrentPath(String path)
	{
		current_path = path;
	}
	
	public void setParent(MainActivity par)
	{
		parent = par;
	}
}
