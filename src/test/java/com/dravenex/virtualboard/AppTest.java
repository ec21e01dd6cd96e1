/*
 * Robolectric tests of MainActivity's startup, settings, information screen, privacy prompt, ad
 * and purchase gating, and exit, each driven through the App helper. Each test begins with
 * App.start, which wipes storage and names project 0, or App.restart, which keeps storage. Either
 * way the app sends its datagrams to the helper's local receiver socket. Steps then work menus,
 * dialogs and touches and check files, views and the datagrams received. Order inside a test
 * matters: received() drains the socket, so a later check sees only what was sent after the last
 * drain.
 */
package com.dravenex.virtualboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravenex.arlib.arIAP;
import com.dravenex.arlib.utils.arPrivacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startCreatesAndSavesTheFirstProjectThenLoadsTheLastOne() throws Exception {
        // Storage is wiped so the restart finds no project and must ask for the name of project 0.
        FileSystem.deleteFolder(FileSystem.getAppRootPath());
        App app = App.restart();
        // The second shown dialog is the project-name prompt; it must not be cancelable, so the
        // first project cannot be left unnamed.
        Dialog name = ShadowDialog.getShownDialogs().get(1);
        assertFalse(shadowOf(name).isCancelable());
        assertNotNull(app.dialog("This app sends your drawings"));
        // OK saves at once: both the .vbp file and its .bak copy exist before anything is drawn.
        app.click("Project name", "OK");
        String root = FileSystem.getAppRootPath() + "/";
        assertTrue(new File(root + "Project00000/Project00000.vbp").exists());
        assertTrue(new File(root + "Project00000/Project00000.bak").exists());
        // .project_last holds the decimal id of the last project, which the next start reads to
        // choose what to load.
        assertEquals("0", Files.readString(new File(root + ".project_last").toPath()));
        // The third datagram after start is "init"; the first two are not checked.
        assertEquals("init", app.received().get(2));

        // A stroke and background 9 are saved so the restart below can be compared against them.
        app.stroke(10, 10, 50, 50);
        app.activity.setPageBackground(9);
        app.menu(R.id.btn_project_save);
        app = App.restart();
        // The reload finds the saved stroke as one layer and the page's background as 9, so
        // loading reads back what saving wrote.
        assertEquals(1, app.activity.screen.getLayers().size());
        assertEquals(9, app.activity.screen.getProject().getCurrentPage().getBackground());
        List<String> sent = app.received();
        assertEquals("init", sent.get(2));
        // After loading, the project is resent, and the last datagram is a sync batch that begins
        // with a clear command.
        assertTrue(sent.get(sent.size() - 1).startsWith("project,sync,project;clear#"));
        // The privacy prompt appears again on restart because it was never accepted.
        assertNotNull(app.dialog("This app sends your drawings"));
    }

    /** The next activity the app started with the given component or action. */
    static Intent started(App app, String what) {
        // Started intents are popped until one's action or component class name equals what;
        // earlier ones are thrown away, and null comes back once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(app.activity).getNextStartedActivity();
        } while (intent != null && !what.equals(intent.getAction())
                && (intent.getComponent() == null || !what.equals(intent.getComponent().getClassName())));
        return intent;
    }

    @Test
    public void settingsAreAppliedAtOnce() throws Exception {
        App app = App.start();
        app.menu(R.id.btn_settings);
        // The settings menu starts PreferencesActivity, and building it from that intent gives a
        // live settings screen that writes the same default preferences MainActivity reads.
        Intent intent = started(app, PreferencesActivity.class.getName());
        PreferenceActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        // Drains the datagrams sent so far, so that the checks after the address change see only
        // the new traffic.
        app.received();
        try (DatagramSocket second = new DatagramSocket(Connection.PORT, InetAddress.getByName("127.0.0.2"))) {
            second.setSoTimeout(200);
            ((EditTextPreference) settings.findPreference("prIP")).setText("127.0.0.2");
            ((ListPreference) settings.findPreference("prHandDrawingMode")).setValue("1");
            ((ListPreference) settings.findPreference("prBackgroundType")).setValue("2");
            // Settling lets the preference change reach the activity before the next menu action.
            app.settle();
            app.menu(R.id.btn_page_add);
            List<String> sent = App.received(second);
            // Each changed setting is forwarded as a set command to the new address, and the page
            // added afterwards is sent as "page,add,2", carrying the background type 2 just
            // chosen.
            assertEquals(List.of("set,hand_drawing_mode,1", "set,background_type,2", "page,add,2"), sent.subList(sent.size() - 3, sent.size()));
            assertEquals(List.of(), app.received());
        }
        // The same values are applied locally: the new page has background 2 and the screen is in
        // hand drawing mode 1.
        assertEquals(2, app.activity.screen.getProject().getCurrentPage().getBackground());
        assertEquals(1, app.activity.screen.getHandDrawingMode());

        ((CheckBoxPreference) settings.findPreference("prEnableLocalSave")).setChecked(false);
        // With local saving off, a screenshot is still requested from the receiver, but the
        // screenshots folder of project 0 stays empty.
        app.settle();
        app.menu(R.id.btn_take_screenshot);
        assertNotNull(app.dialog("The receiver was asked to take the screenshot."));
        assertEquals(0, new File(FileSystem.getAppScreenshotsPath(0)).list().length);
    }

    @Test
    public void informationsShowTheAppAndOpenItsPages() throws Exception {
        App app = App.start();
        app.menu(R.id.btn_info);
        // The info menu started InformationsActivity, and building it from that intent shows its
        // text fields and buttons.
        InformationsActivity info = Robolectric.buildActivity(InformationsActivity.class,
                started(app, InformationsActivity.class.getName())).setup().get();
        assertEquals("Version 0.4.5 (build 58)\n", ((TextView) info.findViewById(R.id.txt_ver)).getText().toString());
        assertEquals(MainActivity._MORE_APPS, ((TextView) info.findViewById(R.id.txt_web)).getText().toString());
        assertEquals(MainActivity._EMAIL, ((TextView) info.findViewById(R.id.txt_email)).getText().toString());
        shadowOf(info.getApplication()).checkActivities(true);
        info.findViewById(R.id.btn_more_apps).performClick();
        assertEquals("No browser found", App.toast());
        shadowOf(info.getApplication()).checkActivities(false);
        info.findViewById(R.id.btn_server).performClick();
        // The server button starts a view intent whose data is _SERVER_URL.
        assertEquals(MainActivity._SERVER_URL, shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.btn_share).performClick();
        // Sharing wraps a text/plain send intent, carrying _SHARE_URL, inside a chooser under
        // EXTRA_INTENT.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(MainActivity._SHARE_URL, share.getStringExtra(Intent.EXTRA_TEXT));
        info.findViewById(R.id.btn_history).performClick();
        // app.dialog looks through every shown dialog, so it also finds the History dialog opened
        // by the info activity.
        assertNotNull(app.dialog("History"));
        // The home button finishes the info activity.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void privacyShowsUntilAcceptedWithDontAskAgainAndExitCloses() throws Exception {
        App app = App.start();
        // More info starts an ACTION_VIEW intent on the privacy_url string resource.
        app.click("This app sends your drawings", "More info");
        assertEquals(app.activity.getString(R.string.privacy_url), started(app, Intent.ACTION_VIEW).getDataString());
        app.menu(R.id.btn_privacy);
        App.views(app.dialog("This app sends your drawings"), CheckBox.class).get(0).setChecked(true);
        app.click("This app sends your drawings", "Accept");
        app = App.restart();
        assertNull(app.dialog("This app sends your drawings"));
        app.menu(R.id.btn_privacy);
        // Choosing Exit in the privacy dialog finishes the activity.
        app.click("This app sends your drawings", "Exit");
        assertTrue(app.activity.isFinishing());
    }

    /**
     * Product id whose stored purchase status controls the remove-ads item and the interstitials.
     */
    static final String SKU = "com.dravenex.virtualboard.remove_ad";

    /** Counts the interstitials the app asks the ad stand-in for in n tries. */
    static int interstitials(App app, int n) {
        // A one-element array lets the anonymous subclass below count calls.
        int[] asked = {0};
        // Replaces the activity's privacy object with a subclass that counts each getAd call and
        // then passes it through.
        app.activity.privacy = new arPrivacy(app.activity, "") {
            @Override
            public Ad getAd() {
                asked[0]++;
                return super.getAd();
            }
        };
        // ShowInterstitial is called n times, and the number of getAd calls made is returned.
        for (int i = 0; i < n; i++) app.activity.ShowInterstitial();
        return asked[0];
    }

    @Test
    public void removeAdsAnswersUnpaidInterstitialsComeOneInFiveAndAStoredPurchaseStopsBoth() throws Exception {
        App app = App.start();
        int asked = interstitials(app, 1000);
        // In 1000 tries, one in five would ask for 200 ads; the window from 130 to 270 allows for
        // random spread.
        assertTrue(asked + " of 1000", asked > 130 && asked < 270);
        // The purchase cannot complete here, so its status stays 0 and the remove-ads item stays
        // visible.
        app.menu(R.id.btn_remove_ads);
        assertNotNull(app.dialog("The purchase could not be completed."));
        assertEquals(0, arIAP.loadSkuStatus(app.activity, SKU));
        assertTrue(app.activity.menu.findItem(R.id.btn_remove_ads).isVisible());

        // Storing status 1 for the SKU directly is enough: after a restart the item is hidden and
        // no ad is asked for in 100 tries.
        new arIAP(app.activity, "").saveSkuStatus(SKU, 1);
        app = App.restart();
        assertFalse(app.activity.menu.findItem(R.id.btn_remove_ads).isVisible());
        assertEquals(0, interstitials(app, 100));
    }

    @Test
    public void exitAsksWithTheSavedStateAndYesSendsQuit() throws Exception {
        App app = App.start();
        app.menu(R.id.btn_exit);
        // No dismisses the quit question and keeps the activity running.
        app.click("Do you want to quit?", "No");
        assertFalse(app.activity.isFinishing());
        app.stroke(10, 10, 40, 40);
        // Drains the stroke's datagrams, so that after quitting the only datagram left is "quit".
        app.received();
        app.activity.onBackPressed();
        app.settle();
        // An unsaved stroke changes the question that the back button asks; answering Yes sends
        // "quit" and finishes.
        app.click("The project is not saved. Do you want to quit anyway?", "Yes");
        assertEquals(List.of("quit"), app.received());
        assertTrue(app.activity.isFinishing());
    }
}
