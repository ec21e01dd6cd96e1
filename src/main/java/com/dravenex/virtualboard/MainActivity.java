/*
 * Runs the landscape whiteboard screen and its toolbar, turning each menu action into a change on
 * the drawing Screen plus a comma-separated text command sent through Connection so a remote side
 * can mirror it. Longer jobs such as opening, saving, syncing and exporting run inside
 * dialog_progress.Show callbacks that step a progress count and then post screen and toolbar
 * refreshes with runOnUiThread. Stored settings arrive through onSharedPreferenceChanged, which
 * runs once in onCreate and again on each change, and are applied to the screen and sent to the
 * remote side. updateActionBar redraws the counter, save state, navigation, undo and tool icons,
 * and needs the menu stored by onCreateOptionsMenu. Interstitial ads are skipped once the stored
 * purchase status marks the app as full.
 */
package com.dravenex.virtualboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dravenex.arlib.arIAP;
import com.dravenex.arlib.utils.arMisc;
import com.dravenex.arlib.utils.arPrivacy;
import com.dravenex.virtualboard.drawing.Screen;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Listens to the default shared preferences, registered in onCreate, so that each settings change
 * is pushed to both the Screen and the Connection.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Passed to the privacy helper in onCreate as the ad provider and ad unit identifiers.
	 */
	static String _ADMOB_COMPANY = "admob";
	static String _ADMOB_ID = "YOUR_ADMOB_AD_UNIT_ID";

	static String _EMAIL = "contact@mail.example";
	static String _MORE_APPS = "http://apps.example";
	static String _SERVER_URL = "http://apps.example/apps/virtualboard";
	static String _SHARE_URL = "https://play.google.com/store/apps/details?id=com.dravenex.virtualboard";

	SharedPreferences prefs;
	/**
	 * Fallbacks read by onSharedPreferenceChanged when a key has no stored value; the IP also
	 * builds the Connection in onCreate before any stored preference is applied.
	 */
	static String pr_default_ip = "127.0.0.1";
	static boolean pr_default_use_broadcast = true;
	static int pr_default_hand_drawing_mode = Screen.HAND_DRAWING_MODE_AIDED;
	static int pr_default_background_type = Screen.DEFAULT_BG_TYPE;
	static boolean pr_default_enable_local_save = true;

	/**
	 * All but dialog_page_background are built once in onCreate and given this activity as parent;
	 * the page background dialog is rebuilt on every use with the current page's background.
	 */
	DialogProjectOpen dialog_project_open;
	DialogToolType dialog_tool_type;
	DialogPageBackground dialog_page_background;
	DialogPenType dialog_pen_type;
	DialogPenSize dialog_pen_size;
	DialogPenColor dialog_pen_color;
	DialogProgress dialog_progress;
	DialogFolderShow dialog_folder_show;

	public arPrivacy privacy;

	public arIAP iap;
	/**
	 * True when the stored status of the ad-removal purchase is 1, or after a purchase completes;
	 * while true ShowInterstitial does nothing and the buy item is hidden.
	 */
	boolean _FULL = false;

	Screen screen;
	Connection connection;
	/**
	 * Set in onCreateOptionsMenu; updateActionBar and hideBuyButton look items up in it, so they
	 * must not run before the menu exists.
	 */
	Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why the title and
		// fullscreen setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		// PDF library resources are set up once here, before any export can create a PDF.
		PDFBoxResourceLoader.init(getApplicationContext());
		privacy = new arPrivacy(this, getResources().getText(R.string.privacy_url)+"");
		privacy.setAdID(_ADMOB_ID);
		privacy.setAdCompany(_ADMOB_COMPANY);

		// A stored status of 1 means the ad-removal purchase was already made; any other value
		// keeps ads on.
		if (arIAP.loadSkuStatus(this, "com.dravenex.virtualboard.remove_ad") == 1) {
			_FULL = true;
		} else {
			_FULL = false;
		}

		//check if we have permission to read/write external storage
		FileSystem.checkPermissions(this);

		// Created before preferences are read because onSharedPreferenceChanged calls methods on
		// it; the stored IP replaces the default a few lines later.
		connection = new Connection(pr_default_ip, Connection.PORT);
		dialog_folder_show = new DialogFolderShow();
		dialog_folder_show.setParent(this);
		dialog_project_open = new DialogProjectOpen();
		dialog_project_open.setParent(this);
		dialog_tool_type = new DialogToolType();
		dialog_tool_type.setParent(this);
		dialog_pen_type = new DialogPenType();
		dialog_pen_type.setParent(this);
		dialog_pen_size = new DialogPenSize();
		dialog_pen_size.setParent(this);
		dialog_pen_color = new DialogPenColor();
		dialog_pen_color.setParent(this);
		dialog_progress = new DialogProgress();
		dialog_progress.setParent(this);

		// The layout must be set before findViewById, otherwise screen would be null when
		// preferences are applied.
		setContentView(R.layout.activity_main);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screen = findViewById(R.id.screen);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Applies every stored preference once at startup. The listener ignores the key, so null
		// is fine. It needs both connection and screen to exist, so it must stay after
		// findViewById.
		onSharedPreferenceChanged(prefs, null);

		// Runs after the preferences are applied, so the first page gets the background type
		// chosen in settings rather than the default, and before screen.init starts loading the
		// last project, so a loaded page keeps its own background.
		screen.getProject().getCurrentPage().setBackground(
			screen.getBackgroundType()
		);
		screen.init(metrics, connection);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.menu = menu;
		// Slots count how many 48dp icons fit across the screen, less three; the cast truncates.
		// For example density 2 and width 1280 give 1280/96 - 3 = 10.33, so 10 slots and
		// menu_bar_10; width 1920 gives 17 and menu_bar_13; fewer than 9 slots keeps menu_bar_7.
		float density = getResources().getDisplayMetrics().density;
		int ww = getResources().getDisplayMetrics().widthPixels;
		float slot_size = 48 * density;
		int slots = (int)(ww / slot_size - 3);
		System.out.println("FS: Density "+density+" "+ww+" "+slot_size+" "+slots);
		int bar = R.menu.menu_bar_7;
		if (slots >= 13) bar = R.menu.menu_bar_13;
		else if (slots >= 12) bar = R.menu.menu_bar_12;
		else if (slots >= 10) bar = R.menu.menu_bar_10;
		else if (slots >= 9) bar = R.menu.menu_bar_9;
		getMenuInflater().inflate(bar, menu);

		// Runs after inflation because the buy item only exists once a menu bar layout has been
		// inflated.
		if (_FULL) hideBuyButton();

		updateActionBar();

		return super.onCreateOptionsMenu(menu);
	}

	//check which item has been selected from the action bar
	@Override
	public boolean onOptionsItemSelected(MenuItem mi)
	{
		// Each branch is a separate if, but since ids differ at most one branch matches; actions
		// that change pages or layers end by calling updateActionBar so icons match the new state.
		int id = mi.getItemId();
		if (id == R.id.btn_project_new)
		{
			// Confirmation is asked only when there are unsaved changes; a saved project is
			// replaced at once.
			if (!screen.isProjectSaved()) {
				arMisc.YesNoDialog(
					this,
					R.string.new_project, R.string.new_project_msg,
					R.string.yes, R.string.cancel,
					R.mipmap.project_new,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							NewProject(true);
						}
					}
				);
			} else {
				NewProject(true);
			}
		}
		if (id == R.id.btn_project_open)
		{
			// The ad chance is rolled before the unsaved-changes check, so it can appear even if
			// the user then cancels.
			ShowInterstitial();
			if (!screen.isProjectSaved()) {
				arMisc.YesNoDialog(
					this,
					R.string.open_project_, R.string.open_project_msg,
					R.string.yes, R.string.cancel,
					R.mipmap.project_open,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ShowOpenProjectDialog();
						}
					}
				);
			} else {
				ShowOpenProjectDialog();
			}
		}
		if (id == R.id.btn_project_save)	SaveProject(true, true);
		if (id == R.id.btn_project_sync)
		{
			SyncProject(true, true);
			updateActionBar();
		}
		if (id == R.id.btn_project_export)	ExportProject();

		if (id == R.id.btn_take_screenshot)	TakeScreenshot();
		if (id == R.id.btn_share_screenshot)	ShareScreenshot();

		if (id == R.id.btn_open_folder)		ShowProjectFolder(true);
		if (id == R.id.btn_open_screenshots)	ShowScreenshotsFolder(true);
		if (id == R.id.btn_open_folder_remote)		ShowProjectFolder(false);
		if (id == R.id.btn_open_screenshots_remote)	ShowScreenshotsFolder(false);

		if (id == R.id.btn_page_add) {	AddPage();			updateActionBar(); }
		if (id == R.id.btn_page_duplicate) {	DuplicatePage();		updateActionBar(); }
		if (id == R.id.btn_page_delete) {
			arMisc.YesNoDialog(
				this,
				R.string.delete_page, R.string.delete_page_msg,
				R.string.yes, R.string.cancel,
				R.mipmap.page_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick (DialogInterface dialog, int which) {
						DeletePage();
						updateActionBar();
					}
				}
			);
		}
		if (id == R.id.btn_page_background)
		{
			ShowInterstitial();
			// A fresh dialog is built on each press so it starts from the current page's
			// background id.
			dialog_page_background = new DialogPageBackground();
			dialog_page_background.setParent(this);
			dialog_page_background.setCurrentBackgroundID(screen.getProject().getCurrentPage().getBackground());
			dialog_page_background.show(getFragmentManager(), null);
		}
		if (id == R.id.btn_counter)		ProjectInfo();
		if (id == R.id.btn_prev) {	PrevPage(); 	updateActionBar(); }
		if (id == R.id.btn_next) {	NextPage();		updateActionBar(); }

		// After clearing, SendClear also resends pen, tool and background state so the remote side
		// matches the local settings.
		if (id == R.id.btn_clear) {	screen.Clear();		SendClear(); updateActionBar();		}
		// The change is made locally first, then the same command is sent, keeping both layer
		// stacks in step.
		if (id == R.id.btn_undo) {	screen.Undo();		connection.Send("undo"); updateActionBar();	}
		if (id == R.id.btn_redo) {	screen.Redo();		connection.Send("redo"); updateActionBar();	}

		if (id == R.id.btn_tool_type) {
			ShowInterstitial();
			dialog_tool_type.show(getFragmentManager(), null);
		}
		if (id == R.id.btn_pen_type) {
			ShowInterstitial();
			dialog_pen_type.show(getFragmentManager(), null);
		}
		if (id == R.id.btn_pen_size) {
			ShowInterstitial();
			dialog_pen_size.show(getFragmentManager(), null);
		}
		if (id == R.id.btn_pen_color) {
			ShowInterstitial();
			dialog_pen_color.show(getFragmentManager(), null);
		}
		if (id == R.id.btn_info)	ShowInformations();
		if (id == R.id.btn_privacy)	ShowPrivacy();
		if (id == R.id.btn_remove_ads)	RemoveAds();
		if (id == R.id.btn_settings)	startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
		if (id == R.id.btn_exit)	Exit();

		return super.onOptionsItemSelected(mi);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the storage request is handled, and the result is only logged.
		if(requestCode == FileSystem.REQUEST_READWRITE_STORAGE) {
			// Only the storage request code is looked at, and a grant is only logged; nothing is
			// retried.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				System.out.println("Permission has been granted!");
			}
		}
	}

	//show open project dialog
	public void ShowOpenProjectDialog()
	{
		//check if we have permission to read/write external storage
		FileSystem.checkPermissions(this);

		// The progress bar has three steps: list, sort, then done, and the open dialog is shown
		// only after the list is loaded and sorted.
		dialog_progress.Show(R.string.open_project, R.string.listing_, 3, new Runnable() {
			@Override
			public void run() {
				dialog_progress.setProgressUi(1);
				dialog_project_open.LoadProjectsList();
				dialog_progress.setProgressUi(2);
				dialog_project_open.SortProjectsList();
				dialog_progress.setProgressUi(3);
				dialog_progress.Dismiss(200);

				try {
					// Any failure to show the dialog is ignored, leaving the current project
					// untouched.
					dialog_project_open.show(getFragmentManager(), null);
				} catch(Exception e) {}
			}
		});
	}

	public void NewProject(boolean show_progress)
	{
		if (!show_progress) {
			// Without a progress dialog the project is created with id -1 rather than a value read
			// from the project counter.
			screen.newProject(false, -1);
			screen.updateCurrentProject();
			updateActionBar();
		} else {
			dialog_progress.Show(R.string.new_project, R.string.checking_, 3, new Runnable() {
				@Override
				public void run()
				{
					dialog_progress.setProgressUi(1);
					// With a progress dialog the new id comes from the stored project counter, and
					// the screen change is posted to the UI thread once it is read.
					final int new_project_id = FileSystem.readProjectCounter();
					dialog_progress.setProgressUi(3);
					dialog_progress.Dismiss(200);

					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							screen.newProject(false, new_project_id);
							screen.updateCurrentProject();
							updateActionBar();
						}
					});
				}
			});
		}
	}

	//load your selected project
	public void LoadProject(boolean show_progress, final int project_id)
	{
		if (!show_progress) {
			screen.loadProject(project_id);
			screen.updateCurrentProject();
			updateActionBar();
		} else {
			dialog_progress.Show(R.string.open_project, R.string.loading_, 3, new Runnable() {
				@Override
				public void run()
				{
					dialog_progress.setProgressUi(1);
					screen.loadProject(project_id);
					dialog_progress.setProgressUi(2);
					// Loading is followed by an unsaved sync so the remote side receives the
					// project that was just read.
					SyncProject(false, false);
					dialog_progress.setProgressUi(3);
					dialog_progress.Dismiss(200);
					dialog_progress.Toast(R.string.project_loaded, false);

					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							screen.updateCurrentProject();
							updateActionBar();
						}
					});
				}
			});
		}
	}

	//save your current project
	public void SaveProject(boolean show_progress, final boolean msg)
	{
		if (!show_progress) {
			// Toasts report failure always but success only when msg is true; the action bar
			// refresh is posted with runOnUiThread so this path also works when called from
			// another progress callback, as SyncProject does.
			if (!screen.saveProject()) arMisc.Toast(this, R.string.project_not_saved, true);
			else if (msg) arMisc.Toast(this, R.string.project_saved, false);

			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					updateActionBar();
				}
			});
		} else {
			dialog_progress.Show(R.string.save_project, R.string.saving_, 3, new Runnable() {
				@Override
				public void run()
				{
					dialog_progress.setProgressUi(1);
					boolean b = screen.saveProject();
					dialog_progress.setProgressUi(3);
					dialog_progress.Dismiss(200);
					if (!b) dialog_progress.Toast(R.string.project_not_saved, true);
					else if (msg) dialog_progress.Toast(R.string.project_saved, false);

					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							updateActionBar();
						}
					});
				}
			});
		}
	}

	//sync current project with remote device with the other one
	public void SyncProject(boolean show_progress, final boolean save_project)
	{
		if (!show_progress) {
			// Without a progress dialog only the sync runs; save_project is not used on this path.
			screen.syncProject();
		} else {
			dialog_progress.Show(R.string.sync_project, R.string.syncing_, 3, new Runnable() {
				@Override
				public void run()
				{
					dialog_progress.setProgressUi(1);
					// Errors from saving are swallowed so the sync still runs even if the save
					// throws.
					try {
						if (save_project) SaveProject(false, false);
					} catch (Exception e) {}
					dialog_progress.setProgressUi(2);
					screen.syncProject();
					dialog_progress.setProgressUi(3);
					dialog_progress.Dismiss(200);
				}
			});
		}
	}

	//export current project to the other device
	public void ExportProject()
	{
		// Steps are 1, 2, 4 and 5 for setup, one step per page from 6, and a final step of
		// pageCount+8; with 3 pages the total is 11, pages take steps 6 to 8, and the last update
		// is 11.
		int export_progress_count = 8 + screen.getProject().getPageCount();
		// Held in an array so the anonymous callbacks can set them: index 0 is any page image that
		// failed to save, index 1 a PDF creation failure.
		final boolean[] errors = {false, false};
		final Context context = this;
		dialog_progress.Show(R.string.export_project, R.string.exporting_, export_progress_count, new Runnable() {
			@Override
			public void run()
			{
				dialog_progress.setProgressUi(1);
				SendProjectInfo();
				dialog_progress.setProgressUi(2);
				connection.Send("project,export");
				dialog_progress.setProgressUi(4);
				// With local saving off the thread waits (pages+1)*200 ms, so 3 pages wait 800 ms
				// before the dialog closes.
				if (!screen.getLocalSave())
				{
					try {
						Thread.sleep((screen.getProject().getPageCount()+1)*200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				dialog_progress.setProgressUi(5);
				if (screen.getLocalSave())
				{
					// Old page images are deleted first so images from pages that no longer exist
					// are not left beside the new ones.
					FileSystem.deleteFiles(FileSystem.getAppImagesPath(screen.getProject().getID()));

					// The current page is switched to each page in turn to render it, then
					// restored to this saved index.
					int save_page_index = screen.getProject().getCurrentPageIndex();
					for (int i = 0; i < screen.getProject().getPageCount(); i++)
					{
						screen.getProject().setCurrentPage(i);

						// Points the view at that page's layers here, on this thread, so the
						// capture below draws the same page's background and strokes.
						screen.updateCurrentProject();

						// Any single failed image sets the flag; images are numbered from 1, so
						// page index 0 becomes image 1.
						errors[0] |= !screen.saveScreen(
							FileSystem.createFilenameImage(i+1, ".png"),
							FileSystem.getAppImagesPath(screen.getProject().getID())
						);
						dialog_progress.setProgressUi(i+6);
					}

					// Only the index is restored here; the view is pointed back at that page on
					// the UI thread.
					screen.getProject().setCurrentPage(save_page_index);
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							screen.updateCurrentProject();
						}
					});

					Export exportPDF = new Export(screen.getProject());
					try {
						exportPDF.createPDF();
					} catch (IOException e) {
						errors[1] = true;
						System.out.println("PDF creation error!");
					}
				}
				dialog_progress.setProgressUi(screen.getProject().getPageCount()+8);
				dialog_progress.Dismiss(200);

				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// The full message is shown only when saving locally and with no image or
						// PDF error; otherwise the shorter message is used.
						int ex = R.string.project_exported_all_txt;
						if (!screen.getLocalSave()) ex = R.string.project_exported_txt;
						if (errors[0] || errors[1]) ex = R.string.project_exported_txt;

						arMisc.OkDialog(
							context,
							R.string.project_exported, ex,
							R.string.ok
						);
					}
				});
			}
		});
	}

	//delete saved project
	public void DeleteProject(int project_id, boolean msg)
	{
		// Removes the whole project folder; the toast is shown only when msg is true.
		FileSystem.deleteFolder(
			FileSystem.getAppProjectPath(project_id)
		);

		if (msg)
			arMisc.Toast(this, R.string.project_deleted, false);
	}

	public void SendProjectInfo()
	{
		// Id and name are sent before folder, screenshot and export commands so the remote side
		// knows which project they refer to.
		connection.Send("project,id,"+screen.getProject().getID());
		connection.Send("project,name,"+screen.getProject().getName());
	}

	public void OpenFolderInFileManager(String path)
	{
		//check if we have permission to read/write external storage
		FileSystem.checkPermissions(this);

		// Opens the in-app folder dialog at the given path rather than an external file manager.
		dialog_folder_show.setRootPath(path, true);
		dialog_folder_show.show(getFragmentManager(), null);
	}

	public void ShowProjectFolder(boolean local)
	{
		if (local) {
			OpenFolderInFileManager(
				FileSystem.getAppProjectPath(screen.getProject().getID())
			);
		} else {
			SendProjectInfo();
			// For the remote variant nothing is opened locally; the remote side is asked to open
			// its own folder.
			connection.Send("folder,project");
		}
	}

	public void ShowScreenshotsFolder(boolean local)
	{
		if (local) {
			OpenFolderInFileManager(
				FileSystem.getAppScreenshotsPath(
					screen.getProject().getID()
				)
			);
		} else {
			SendProjectInfo();
			connection.Send("folder,screenshots");
		}
	}

	public void TakeScreenshot()
	{
		// One filename is made and used both for the remote command and the local file, so both
		// copies share a name.
		final String fname = FileSystem.createFilename(".png");
		final boolean[] status = {false};
		SendProjectInfo();
		connection.Send("take_screenshot,"+fname);

		// The remote screenshot is always requested; a local image is saved only when local saving
		// is on.
		if (screen.getLocalSave()) {
			final Context context = this;
			dialog_progress.Show(R.string.take_screenshot, R.string.saving_, 3, new Runnable() {
				@Override
				public void run()
				{
					dialog_progress.setProgressUi(1);
					//check if we have permission to read/write external storage
					FileSystem.checkPermissions(MainActivity.this);
					dialog_progress.setProgressUi(2);
					status[0] =
						screen.saveScreen(
							fname,
							FileSystem.getAppScreenshotsPath(
								screen.getProject().getID()
							)
						);
					dialog_progress.setProgressUi(3);
					dialog_progress.Dismiss(200);

					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							if (!status[0]) {
								arMisc.OkDialog(
									context,
									R.string.image_save_error, R.string.image_save_error_txt,
									R.string.ok
								);
								arMisc.OkDialog(
									context,
									R.string.image_saved, R.string.image_saved_txt,
									R.string.ok
								);
							} else {
								arMisc.OkDialog(
									context,
									R.string.image_saved, R.string.image_saved_all_txt,
									R.string.ok
								);
							}
						}
					});
				}
			});
		} else {
			// With local saving off the saved message is shown at once, without waiting for any
			// reply from the remote side.
			arMisc.OkDialog(
				this,
				R.string.image_saved, R.string.image_saved_txt,
				R.string.ok
			);
		}
	}

	public void ShareScreenshot()
	{
		//check if we have permission to read/write external storage
		FileSystem.checkPermissions(this);

		if (!screen.shareScreen())
		{
			arMisc.Toast(
				this,
				R.string.share_screen_error,
				true
			);
		}
	}

	//add new page to your current project
	public void AddPage()
	{
		// The remote command is sent before the local change so both sides add the same page with
		// the same background type.
		connection.Send("page,add,"+screen.getBackgroundType());
		screen.getProject().addPage(screen.getBackgroundType());
		screen.updateCurrentProject();

		screen.setProjectHasNotSaved();

		arMisc.Toast(this, R.string.new_page_added, true);
	}
	public void DuplicatePage()
	{
		connection.Send("page,duplicate");
		screen.getProject().duplicatePage();
		screen.updateCurrentProject();

		screen.setProjectHasNotSaved();

		arMisc.Toast(this, R.string.page_duplicated, true);
	}

	//remove current page from your current project
	public void DeletePage()
	{
		// The page is removed without a check here; callers confirm with the user first, as the
		// delete menu item does.
		connection.Send("page,delete");
		screen.getProject().deletePage();
		screen.updateCurrentProject();

		screen.setProjectHasNotSaved();

		arMisc.Toast(this, R.string.page_deleted, true);
	}

	//go to previous page of your current project
	public void PrevPage()
	{
		connection.Send("page,prev");
		// Navigation is sent first and then applied locally, after which the view is pointed at
		// the new page's layers.
		screen.PrevPage();
		screen.updateCurrentProject();
	}

	//go to next page of your current project
	public void NextPage()
	{
		connection.Send("page,next");
		screen.NextPage();
		screen.updateCurrentProject();
	}

	//show informations about the current project
	public void ProjectInfo()
	{
		// The date pattern comes from a string resource, so the shown format follows the app's
		// translations.
		DateFormat date_fmt = new SimpleDateFormat(getResources().getString(R.string.date_pattern));
		Date date = screen.getProject().getDate();
		int pid = screen.getProject().getID();
		// The project file is the project folder name with .vbp inside the project path;
		// File.length gives 0 if the file does not exist.
		String fname = FileSystem.getAppProjectPath(pid)+File.separator+FileSystem.getProjectFolder(pid)+".vbp";
		File file = new File(fname);
		long file_len = file.length();

		String pname = screen.getProject().getName();
		String pdir = FileSystem.getAppProjectPath(pid);

		String mex = getResources().getString(R.string.project_name)+": "+pname;
		mex += "\n\n"+getResources().getString(R.string.project_date)+": "+date_fmt.format(date);
		mex += "\n\n"+getResources().getString(R.string.project_path)+": "+pdir;
		// Size is shown in whole kilobytes by integer division, so 2500 bytes shows as 2 Kbyte.
		mex += "\n\n"+"Project file: "+FileSystem.getProjectFolder(pid)+".vbp"+" ("+(file_len/1024)+" Kbyte)";
		mex += "\n\n"+getResources().getString(R.string.project_id)+": #"+pid;
		// The page index is zero-based, so it is shown plus one next to the page count.
		mex += "\n\n"+getResources().getString(R.string.current_page)+": "+(screen.getProject().getCurrentPageIndex()+1)+"/"+screen.getProject().getPageCount();

		arMisc.YesNoDialog(
			this,
			this.getResources().getString(R.string.project_info), mex,
			this.getResources().getString(R.string.rename_project), this.getResources().getString(R.string.ok),
			0,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//rename project
					screen.ProjectNameDialog(
						screen,
						screen.getProject().getID(),
						R.string.rename_project, R.string.rename_project_msg,
						false, true, true
					);
					// The project is marked unsaved as soon as the rename dialog opens, before a
					// name is entered.
					screen.setProjectHasNotSaved();
				}
			}
		);
	}

	public void SendClear()
	{
		connection.Send("clear");
		// Pen size is sent as a fraction of the buffer width, for example 10 over 1000 gives 0.01,
		// so the remote side gets a size relative to the drawing width rather than in pixels.
		connection.Send("set,pen_size,"+((float)screen.getPenSize()/(float)screen.getBufferWidth()));
		// Only red, green and blue are sent; alpha is dropped. 0xFF3366CC becomes 51,102,204.
		int r = Color.red(screen.getPenColor());
		int g = Color.green(screen.getPenColor());
		int b = Color.blue(screen.getPenColor());
		connection.Send("set,pen_color,"+r+","+g+","+b);
		connection.Send("set,pen_type,"+screen.getPenType());
		connection.Send("set,tool_type,"+screen.getToolType());
		connection.Send("set,hand_drawing_mode,"+screen.getHandDrawingMode());
		connection.Send("set,background_type,"+screen.getBackgroundType());
		connection.Send("page,background,"+screen.getProject().getCurrentPage().getBackground());
	}

	/**
	 * Sends the same state as SendClear, but opens with init instead of clear.
	 */
	public void SendInit()
	{
		connection.Send("init");
		connection.Send("set,pen_size,"+((float)screen.getPenSize()/(float)screen.getBufferWidth()));
		int r = Color.red(screen.getPenColor());
		int g = Color.green(screen.getPenColor());
		int b = Color.blue(screen.getPenColor());
		connection.Send("set,pen_color,"+r+","+g+","+b);
		connection.Send("set,pen_type,"+screen.getPenType());
		connection.Send("set,tool_type,"+screen.getToolType());
		connection.Send("set,hand_drawing_mode,"+screen.getHandDrawingMode());
		connection.Send("set,background_type,"+screen.getBackgroundType());
		connection.Send("page,background,"+screen.getProject().getCurrentPage().getBackground());
	}

	public void setPageBackground(int bg_id)
	{
		// Sent before the local change; the project is marked unsaved and the view refreshed so
		// the new background shows.
		connection.Send("page,background,"+bg_id);
		screen.getProject().getCurrentPage().setBackground(bg_id);
		screen.setProjectHasNotSaved();
		screen.updateCurrentProject();
		updateActionBar();
	}

	public void setPenType(int pen_type)
	{
		screen.setPenType(pen_type);
		connection.Send("set,pen_type,"+pen_type);
	}

	public void setToolType(int tool_type)
	{
		screen.setToolType(tool_type);
		connection.Send("set,tool_type,"+tool_type);
	}

	public void setPenSize(int pen_size)
	{
		screen.setPenSize(pen_size);
		// The local size stays in pixels while the remote side gets it as a fraction of the buffer
		// width.
		connection.Send("set,pen_size,"+((float)pen_size/(float)screen.getBufferWidth()));
	}

	public void setPenColor(int pen_color)
	{
		int r = Color.red(pen_color);
		int g = Color.green(pen_color);
		int b = Color.blue(pen_color);
		screen.setPenColor(pen_color);
		connection.Send("set,pen_color,"+r+","+g+","+b);
	}

	//show informations about this application
	public void ShowInformations()
	{
		startActivity(new Intent(getApplicationContext(), InformationsActivity.class));
	}

	public void ShowPrivacy()
	{
		privacy.ShowDialog(
			R.string.privacy_title,
			R.string.privacy_text,
			R.string.privacy_dont_ask_again,
			R.string.privacy_laccept,
			R.string.privacy_linfo,
			R.string.privacy_lexit,
			true,
			arPrivacy.MODE_DEFAULT
		);
	}

	public void hideBuyButton()
	{
		menu.findItem(R.id.btn_remove_ads).setVisible(false);
	}

	//update action bar
	public void updateActionBar()
	{
		// Items are looked up before the project check, so the menu must already exist even when
		// there is no project.
		MenuItem btn_counter = menu.findItem(R.id.btn_counter);
		MenuItem btn_project = menu.findItem(R.id.btn_project_menu);
		MenuItem btn_prev = menu.findItem(R.id.btn_prev);
		MenuItem btn_next = menu.findItem(R.id.btn_next);
		MenuItem btn_undo = menu.findItem(R.id.btn_undo);
		MenuItem btn_redo = menu.findItem(R.id.btn_redo);
		MenuItem btn_pen_type = menu.findItem(R.id.btn_pen_type);
		MenuItem btn_tool_type = menu.findItem(R.id.btn_tool_type);

		// Without a project the icons are left as they were.
		if (screen.getProject() == null) return;
		btn_counter.setTitle(
			(screen.getProject().getCurrentPageIndex() + 1)
				+ "/"
				+ screen.getProject().getPageCount()
		);

		if (!screen.isProjectSaved())
		{
			btn_project.setIcon(
				ContextCompat.getDrawable(
					this,
					R.mipmap.menu_project_not_saved
				)
			);
		} else {
			btn_project.setIcon(
				ContextCompat.getDrawable(
					this,
					R.mipmap.menu_project
				)
			);
		}

		if (screen.getProject().getCurrentPageIndex() > 0)
		{
			btn_prev.setIcon(
				ContextCompat.getDrawable(
					this,
					R.mipmap.page_prev
				)
			);
		} else {
			btn_prev.setIcon(
				ContextCompat.getDrawable(
					this,
					R.mipmap.page_prev_off
				)
			);
		}

		if (screen.getProject().getCurrentPageIndex() < screen.getProject().getPageCount()-1)
		{
			btn_next.setIcon(
				ContextCompat.getDrawable(
					this,
					R.mipmap.page_next
				)
			);
		} else {
			btn_next.setIcon(
				ContextCompat.getDrawable(
					this,
					R.mipmap.page_next_off
				)
			);
		}

		// With one page both arrows are forced off, matching what the two checks above already
		// give for index 0 of 1.
		if (screen.getProject().getPageCount() == 1)
		{
			btn_prev.setIcon(
				ContextCompat.getDrawable(this, R.mipmap.page_prev_off)
			);
			btn_next.setIcon(
				ContextCompat.getDrawable(this, R.mipmap.page_next_off)
			);
		}

		// Undo is enabled when there are drawn layers, redo when the undo stack holds any; both
		// are skipped when there are no layers.
		if (screen.getLayers() != null) {
			if (screen.getLayers().size() > 0) {
				btn_undo.setIcon(
					ContextCompat.getDrawable(this, R.mipmap.undo)
				);
			} else {
				btn_undo.setIcon(
					ContextCompat.getDrawable(this, R.mipmap.undo_off)
				);
			}

			if (screen.getUndoLayers().size() > 0) {
				btn_redo.setIcon(
					ContextCompat.getDrawable(this, R.mipmap.redo)
				);
			} else {
				btn_redo.setIcon(
					ContextCompat.getDrawable(this, R.mipmap.redo_off)
				);
			}
		}

		// The pen and tool icons follow the current types, using the icon ids from their dialogs.
		btn_pen_type.setIcon(ContextCompat.getDrawable(this, dialog_pen_type.getIconBarResID(screen.getPenType())));
		btn_tool_type.setIcon(ContextCompat.getDrawable(this, dialog_tool_type.getIconBarResID(screen.getToolType())));
	}

	// create intent to share image
	public boolean createIntent (int dialog_title_id, String uri, String mime, String type, boolean chooser)
	{
		Uri photoURI = Uri.fromFile(new File(uri));

		Intent intent = new Intent(type);
		intent.putExtra(Intent.EXTRA_STREAM, photoURI);
		intent.setType(mime);

		// When no app can handle the intent, false is returned without starting anything.
		ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
		if (info == null) return false;

		// With chooser the user picks the target app under the given title; any start failure is
		// logged and reported as false.
		if (chooser) {
			try {
				startActivity(
					Intent.createChooser(
						intent,
						getResources().getString(dialog_title_id)
					)
				);
			} catch (Exception e) {
				System.out.println("Share screenshot image error");
				return false;
			}
		} else {
			try {
				startActivity(intent);
			} catch (Exception e) {
				System.out.println("Share screenshot image error");
				return false;
			}
		}
		return true;
	}


	public DialogProgress getDialogProgress()
	{
		return dialog_progress;
	}

	//show an interstitial ad about one time out of five
	public void ShowInterstitial()
	{
		if (!_FULL)
		{
			// r is an integer from 0 to 4, so the ad is shown only when it is 0, about one press
			// in five.
			int r = (int)(Math.random() * 5.0f);
			if (r == 0) {
				privacy.getAd().showInterstitial();
			}
		}
	}

	//in app purchase
	public void RemoveAds()
	{
		String SKU = "com.dravenex.virtualboard.remove_ad";
		System.out.println("SKU: "+SKU);
		// A new purchase helper is built on each press; its callbacks show the result and, on
		// success, hide the buy item.
		iap = new arIAP(this, "") {
			@Override
			public void PurchaseError()
			{
				arMisc.OkDialog(
					getActivity(),
					R.string.error, R.string.error_buy_txt,
					R.string.close
				);
			}

			@Override
			public void PurchaseComplete()
			{
				arMisc.OkDialog(
					getActivity(),
					R.string.ads_removed, R.string.ads_removed_txt,
					R.string.close
				);
				MainActivity.this.hideBuyButton();
				MainActivity.this._FULL = true;

				// Stores status 1 so the next onCreate reads it back through loadSkuStatus and
				// starts in full mode.
				saveSkuStatus("com.dravenex.virtualboard.remove_ad", MainActivity.this._FULL?1:0);
			}
		};
		iap.addSku(SKU);
		iap.buy(SKU);
	}

	@Override
	public void onBackPressed()
	{
		// Back goes through the same confirmation as the exit button instead of closing at once.
		Exit();
	}

	//exit the application
	public void Exit()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(true);
		dialog.setIcon(R.mipmap.icon);
		dialog.setTitle(R.string.app_name);
		// The message warns about unsaved work only when the project has unsaved changes.
		dialog.setMessage(screen.isProjectSaved() ? R.string.quit : R.string.quit_not_saved);
		dialog.setPositiveButton(
			R.string.yes,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// quit is sent before finish so the remote side is told the session ends.
					connection.Send("quit");
					MainActivity.this.finish();
				}
			}
		);
		dialog.setNegativeButton(
			R.string.no,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}
		);

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Every setting is re-read whatever key changed, so this works both for a single change
		// and for the startup call with a null key.
		connection.setUseBroadcast(prefs.getBoolean("prUseBroadcast", pr_default_use_broadcast));
		connection.setIP(prefs.getString("prIP", pr_default_ip));

		// Hand drawing mode and background type are stored as strings and must parse as decimal
		// integers; the fallback is the default constant turned into text, and each value is sent
		// to the remote side as well.
		int hdm = Integer.parseInt(prefs.getString("prHandDrawingMode", pr_default_hand_drawing_mode+""));
		screen.setHandDrawingMode(hdm);
		connection.Send("set,hand_drawing_mode,"+hdm);
		int bt = Integer.parseInt(prefs.getString("prBackgroundType", pr_default_background_type+""));
		screen.setBackgroundType(bt);
		connection.Send("set,background_type,"+bt);
		// Local saving decides whether export and screenshots also write files on this device.
		screen.setLocalSave(prefs.getBoolean("prEnableLocalSave", pr_default_enable_local_save));

		System.out.println("Prefs changed");
	}
}
