/*
 * Robolectric tests of the project menus: info and rename, new projects, the open list, save and
 * sync, export, screenshots, folder browsing, sharing and remote folders. Each test starts from
 * App.start, so project 0 already exists under the name "Project 00000". It then checks files
 * under the FileSystem paths, the contents of dialogs and the datagrams sent. Two tests call
 * recreate and then use a dialog that was showing before, so those dialogs must be restored with
 * the activity. Sync data comes back in several datagrams and is joined again before it is
 * checked.
 */
package com.dravenex.virtualboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

    static String root() {
        return FileSystem.getAppRootPath();
    }

    @Test
    public void infoShowsTheProjectAndRenamesIt() throws Exception {
        App app = App.start();
        app.menu(R.id.btn_counter);
        // The info dialog's message view is the one that starts with "Project name:".
        TextView message = (TextView) App.find(app.dialog("Project name:"), "Project name:");
        String text = message.getText().toString();
        assertTrue(text, text.contains("Project name: Project 00000"));
        assertTrue(text, text.contains("Folder: " + root() + "/Project00000"));
        // The new project's file is listed at 0 Kbyte because nothing has been drawn.
        assertTrue(text, text.contains("Project00000.vbp (0 Kbyte)"));
        assertTrue(text, text.contains("Id: #0"));
        assertTrue(text, text.contains("Page: 1/1"));
        app.click("Project name:", "Rename");
        App.views(app.dialog("New name of the project"), EditText.class).get(0).setText("Lesson");
        app.click("New name of the project", "OK");
        assertEquals("Lesson", app.activity.screen.getProject().getName());
        app.menu(R.id.btn_project_save);
        assertEquals("Lesson", FileSystem.loadProjectObject(0).getName());
    }

    @Test
    public void newProjectAsksWhenUnsavedTakesTheNextIdAndLoadsAnIdThatExists() throws Exception {
        App app = App.start();
        app.stroke(10, 10, 40, 40);
        app.received();
        app.menu(R.id.btn_project_new);
        // A stroke left the project unsaved, so New asks for confirmation first.
        app.click("The project is not saved. Start a new one anyway?", "Yes");
        // The proposed name uses the next id, 1, padded to five digits.
        assertEquals("Project 00001", App.views(app.dialog("Name of the new project"), EditText.class).get(0).getText().toString());
        app.click("Name of the new project", "OK");
        assertEquals(1, app.activity.screen.getProject().getID());
        // OK creates and saves the new project at once, records it as the last one, starts it with
        // no layers and sends "init" first.
        assertTrue(new File(root() + "/Project00001/Project00001.vbp").exists());
        assertEquals(1, FileSystem.readLastProjectID());
        assertEquals(0, app.activity.screen.getLayers().size());
        assertEquals("init", app.received().get(0));

        app.menu(R.id.btn_project_new);
        app.menu(R.id.btn_project_new);
        app.click("Name of the new project", "OK");
        // Both name dialogs were opened before either was confirmed, so both hold id 2: the first
        // OK creates it, and the second finds it existing and loads it with a toast.
        app.click("Name of the new project", "OK");
        assertEquals("This project already exists: it was loaded", App.toast());
        assertEquals(2, app.activity.screen.getProject().getID());
    }

    @Test
    public void openListsProjectsByNameOpensOneAndDeletesAnother() throws Exception {
        App app = App.start();
        // Zeta gets id 1 and Alpha id 2, so Alpha is the current project when the list opens.
        for (String name : new String[]{"Zeta", "Alpha"}) {
            app.menu(R.id.btn_project_new);
            App.views(app.dialog("Name of the new project"), EditText.class).get(0).setText(name);
            app.click("Name of the new project", "OK");
        }
        app.received();
        app.menu(R.id.btn_project_open);
        View list = app.activity.dialog_project_open.getView();
        List<TextView> titles = titles(list);
        // The list is sorted by name, not by id.
        assertEquals("[Alpha, Project 00000, Zeta]", titles.stream().map(t -> t.getText().toString()).toList().toString());
        // The current project's title, Alpha, is shown in bold italic.
        assertEquals(Typeface.BOLD_ITALIC, titles.get(0).getTypeface().getStyle());
        List<AppCompatImageButton> buttons =
                App.views(list, AppCompatImageButton.class);
        // Each row has two image buttons, the second of which deletes; the current project's
        // delete button is disabled.
        assertFalse(buttons.get(1).isEnabled());
        // The fourth button deletes Project 00000 after a Yes, which removes its whole folder.
        buttons.get(3).performClick();
        app.click("Delete this project and all its files?", "Yes");
        assertFalse(new File(root() + "/Project00000").exists());
        // The deleted row is hidden with GONE rather than removed, so the remaining buttons keep
        // their indexes.
        assertEquals(View.GONE, ((View) titles.get(1).getParent().getParent()).getVisibility());
        // The fifth button opens Zeta, which loads with one page and is resent from a project
        // clear and a page add.
        buttons.get(4).performClick();
        app.settle();
        assertEquals("Zeta", app.activity.screen.getProject().getName());
        assertEquals("1/1", app.activity.menu.findItem(R.id.btn_counter).getTitle().toString());
        assertTrue(app.received().get(0).startsWith("project,sync,project;clear#page;add;0#"));

        app.menu(R.id.btn_project_open);
        // The open list is showing when the activity is recreated; the restored dialog lists only
        // the two projects left.
        app.recreate();
        assertEquals("[Alpha, Zeta]", titles(app.dialog("Alpha")).stream().map(t -> t.getText().toString()).toList().toString());
    }

    /** The title views of the project list, in order. */
    static List<TextView> titles(View list) {
        // Keeps only the views with the title id, dropping the other texts in each row.
        return App.views(list, TextView.class).stream().filter(t -> t.getId() == R.id.project_open_item_title).toList();
    }

    @Test
    public void saveWritesBothFilesAndSyncSendsTheProjectInBatches() throws Exception {
        App app = App.start();
        float[] xy = new float[400];
        // 200 points: x runs 10, 14, 18 … and y runs 300, 299, 298 …, which gives a project file
        // of more than 1000 bytes.
        for (int i = 0; i < xy.length; i += 2) { xy[i] = 10 + i * 2; xy[i + 1] = 300 - i / 2f; }
        app.stroke(xy);
        app.received();
        File vbp = new File(root() + "/Project00000/Project00000.vbp"), bak = new File(root() + "/Project00000/Project00000.bak");
        // Both files are deleted first, so the save must write the .vbp file and an equally long
        // .bak copy.
        vbp.delete();
        bak.delete();
        app.menu(R.id.btn_project_save);
        assertTrue(vbp.length() > 1000 && bak.length() == vbp.length());
        assertEquals("Project saved", App.toast());
        assertEquals(R.mipmap.menu_project, BoardTest.icon(app, R.id.btn_project_menu));

        // Sync splits the project into datagrams that each start with "project,sync," and hold
        // less than 2200 characters after that prefix.
        app.menu(R.id.btn_project_sync);
        List<String> sent = app.received();
        assertTrue(sent.size() > 2);
        StringBuilder all = new StringBuilder();
        for (String batch : sent) {
            assertTrue(batch.startsWith("project,sync,"));
            String data = batch.substring("project,sync,".length());
            // Inside a batch, commands are separated by '#' and their fields by ';', so a comma
            // never appears after the prefix.
            assertFalse(data.contains(","));
            assertTrue(data.length() < 2200);
            all.append(data);
        }
        // Joining the batches and turning ';' back into ',' gives the command list in order.
        String[] commands = all.toString().replace(";", ",").split("#");
        assertEquals("project,clear", commands[0]);
        assertEquals("page,add,0", commands[1]);
        assertEquals("set,tool_type,0", commands[6]);
        // Command 7 begins the stroke at its first point, (10,300), relative to the buffer size.
        assertEquals("draw,began," + 10f / app.activity.screen.getBufferWidth() + "," + 300f / app.activity.screen.getBufferHeight(), commands[7]);
        // 200 points give commands 7 to 206: one began, 198 moves and one ended, and the ended
        // command carries 0,0 instead of a point.
        assertEquals("draw,ended,0,0", commands[7 + 199]);
        assertEquals("set,hand_drawing_mode,0", commands[commands.length - 1]);
    }

    @Test
    public void exportSendsTheProjectAndWritesOneImagePerPageAndAPdf() throws Exception {
        App app = App.start();
        // Page 1 gets a stroke at y 100; page 2 gets background 1 and a stroke at y 300.
        app.stroke(100, 100, 200, 100, 300, 100);
        app.menu(R.id.btn_page_add);
        app.activity.setPageBackground(1);
        app.stroke(100, 300, 200, 300, 300, 300);
        // A name in Cyrillic checks that non-ASCII text reaches both the datagrams and the PDF.
        app.activity.screen.getProject().setName("Доска 1");
        app.received();
        shadowOf(app.activity).clickMenuItem(R.id.btn_project_export);
        // With a pace of 120 ms the main looper runs about 83 times, up to roughly ten seconds,
        // while the export's worker threads finish.
        app.settle(120);
        assertEquals(List.of("project,id,0", "project,name,Доска 1", "project,export"), app.received());
        String images = FileSystem.getAppImagesPath(0);
        // Images are numbered by page, from 0001.png, in the project's images folder.
        Bitmap first = BitmapFactory.decodeFile(images + "/0001.png");
        Bitmap second = BitmapFactory.decodeFile(images + "/0002.png");
        assertEquals(0xFFFFFFFF, first.getPixel(5, 5));
        assertNotEquals(0xFFFFFFFF, first.getPixel(200, 100));
        assertEquals(0xFFFFFFFF, first.getPixel(200, 300));
        // Each image shows its own page only: page 1 is white with its stroke at y 100, page 2 is
        // 0xFF212121 with its stroke at y 300.
        assertEquals(0xFF212121, second.getPixel(5, 5));
        assertNotEquals(0xFF212121, second.getPixel(200, 300));
        assertEquals(0xFF212121, second.getPixel(200, 100));
        try (PDDocument pdf = PDDocument.load(new File(root() + "/Project00000/Project00000.pdf"))) {
            assertEquals(2, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            // The PDF has two pages, each labelled with the project name, its folder and the page
            // number over the page count.
            assertTrue(text, text.contains("Доска 1 (Project00000): 1/2") && text.contains("Доска 1 (Project00000): 2/2"));
        }
        assertNotNull(app.dialog("The project was sent to the receiver, and its images and PDF were saved"));
        // After export the current page is again index 1, the page that was current before it
        // began.
        assertEquals(1, app.activity.screen.getProject().getCurrentPageIndex());
    }

    @Test
    public void screenshotIsSentAndSavedThenTheScreenshotsFolderPreviewsAndDeletesIt() throws Exception {
        App app = App.start();
        app.menu(R.id.btn_take_screenshot);
        List<String> sent = app.received();
        // A screenshot is sent after the project's id and name, and its command carries the file
        // name.
        assertEquals(List.of("project,id,0", "project,name,Project 00000"), sent.subList(0, 2));
        String name = sent.get(2).substring("take_screenshot,".length());
        File shot = new File(FileSystem.getAppScreenshotsPath(0), name);
        // The same file name is saved in project 0's screenshots folder and decodes as an image.
        assertNotNull(BitmapFactory.decodeFile(shot.getPath()));
        assertNotNull(app.dialog("The receiver was asked to take the screenshot, and it was saved"));

        app.menu(R.id.btn_open_screenshots);
        View folder = app.activity.dialog_folder_show.getView();
        // The screenshots folder dialog offers Delete all.
        assertNotNull(App.find(folder, "Delete all"));
        View row = App.find(folder, name);
        ((View) row.getParent()).performClick();
        app.settle();
        app.recreate();
        app.click(name, "Delete");
        app.click("Delete this file?", "Yes");
        assertFalse(shot.exists());
        // Deleting needs a confirmation, and afterwards the file is gone from disk and from the
        // folder list.
        assertEquals(null, App.find(app.dialog("Project 00000 > Screenshots"), name));

        app.activity.dialog_folder_show.dismiss();
        app.menu(R.id.btn_take_screenshot);
        app.menu(R.id.btn_open_screenshots);
        folder = app.activity.dialog_folder_show.getView();
        App.find(folder, "Delete all").performClick();
        // Delete all, once confirmed, empties the screenshots folder.
        app.click("Delete all the screenshots of this project?", "Yes");
        assertEquals(0, new File(FileSystem.getAppScreenshotsPath(0)).list().length);
    }

    @Test
    public void projectFolderOpensSubFoldersAndGoesBackAndOffersNoDelete() throws Exception {
        App app = App.start();
        app.menu(R.id.btn_open_folder);
        View folder = app.activity.dialog_folder_show.getView();
        // The project folder itself offers no Delete all.
        assertEquals(null, App.find(folder, "Delete all"));
        View vbp = App.find(folder, "Project00000.vbp");
        // The second button of the .vbp file's row is disabled, so the project file cannot be
        // deleted here.
        assertFalse(App.views((View) vbp.getParent().getParent(), AppCompatImageButton.class).get(1).isEnabled());
        ((View) vbp.getParent()).performClick();
        // No app can view a .vbp file, so clicking it only shows a toast.
        assertEquals("No app can open this file", App.toast());
        ((View) App.find(folder, "Screenshots").getParent()).performClick();
        // Opening Screenshots moves into that subfolder, which offers Delete all.
        assertNotNull(App.find(folder, "Delete all"));
        ((View) App.find(folder, "<Parent>").getParent()).performClick();
        assertNotNull(App.find(folder, "Project00000.vbp"));

        FileSystem.deleteFolder(FileSystem.getAppProjectPath(0));
        app.activity.dialog_folder_show.dismiss();
        app.settle();
        app.menu(R.id.btn_open_folder);
        // With the project folder deleted, the folder cannot be opened and a toast says so.
        assertEquals("The folder could not be opened", App.toast());
    }

    @Test
    public void shareScreenshotStartsAChooserOrToastsWhenNothingTakesIt() throws Exception {
        App app = App.start();
        app.menu(R.id.btn_share_screenshot);
        // While no app accepts an image send, sharing the screenshot only shows a toast.
        assertEquals("The screenshot could not be shared", App.toast());
        ComponentName taker = new ComponentName("com.example.mail", "com.example.mail.Send");
        ShadowPackageManager pm = shadowOf(app.activity.getPackageManager());
        pm.addActivityIfNotPresent(taker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/png");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering an activity that takes an ACTION_SEND of image/png in the default category
        // lets the share resolve.
        pm.addIntentFilterForActivity(taker, filter);
        app.menu(R.id.btn_share_screenshot);
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(app.activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The shared image is first written as Screenshot.png in the temp folder.
        assertTrue(new File(FileSystem.getAppTempPath(), "Screenshot.png").length() > 0);
    }

    @Test
    public void remoteFoldersSendTheProjectAndTheFolder() throws Exception {
        App app = App.start();
        app.menu(R.id.btn_open_folder_remote);
        app.menu(R.id.btn_open_screenshots_remote);
        // Each remote folder command goes out after the project's id and name, so the receiver
        // knows which project's folder to open.
        assertEquals(List.of("project,id,0", "project,name,Project 00000", "folder,project",
                "project,id,0", "project,name,Project 00000", "folder,screenshots"), app.received());
    }
}
