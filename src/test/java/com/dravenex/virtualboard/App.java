package com.dravenex.virtualboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts MainActivity as its host does, with prIP 127.0.0.1, broadcast off and a
 * receiver socket of its own on Connection.PORT, and drives it through its menu, dialogs and touches.
 */
class App {
    static DatagramSocket receiver;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Starts the app on empty storage and names the first project with OK. */
    static App start() throws Exception {
        FileSystem.deleteFolder(FileSystem.getAppRootPath());
        App app = restart();
        app.click("Project name", "OK");
        app.received();
        return app;
    }

    /** Starts the app on the storage as it is. */
    static App restart() throws Exception {
        if (receiver != null) receiver.close();
        receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        receiver.setSoTimeout(200);
        Connection.PORT = receiver.getLocalPort();
        MainActivity.pr_default_use_broadcast = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prIP", "127.0.0.1").putBoolean("prUseBroadcast", false).commit();
        App app = new App();
        app.controller = Robolectric.buildActivity(MainActivity.class).setup();
        app.activity = app.controller.get();
        app.settle();
        return app;
    }

    /** The system recreates the activity, as on a rotation, with its showing dialogs. */
    void recreate() throws InterruptedException {
        controller.recreate();
        activity = controller.get();
        settle();
    }

    /** Runs the main looper until the app's own worker threads are done. */
    void settle() throws InterruptedException {
        settle(20);
    }

    /** As settle, with the main looper run only every pace_ms, as on a slow device. */
    void settle(int pace_ms) throws InterruptedException {
        for (int i = 0; i < 10000 / pace_ms; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) busy |= t.getName().startsWith("Thread-");
            if (!busy && i > 0) break;
            Thread.sleep(pace_ms);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a menu item, as the action bar does. */
    void menu(int id) throws InterruptedException {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    /** The datagrams that arrived since the last call. */
    List<String> received() throws Exception {
        return received(receiver);
    }

    static List<String> received(DatagramSocket socket) throws Exception {
        List<String> list = new ArrayList<>();
        byte[] buffer = new byte[65536];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                return list;
            }
            list.add(new String(packet.getData(), 0, packet.getLength()));
        }
    }

    void touch(int action, float x, float y) {
        activity.screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** One stroke: down, moves, up. */
    void stroke(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length - 2; i += 2) touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** The newest showing dialog that holds a text starting with text, or null. */
    View dialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d.getWindow().getDecorView();
        }
        return null;
    }

    /** Presses the button labelled label in the dialog that shows text. */
    void click(String text, String label) throws InterruptedException {
        View dialog = dialog(text);
        if (dialog == null) throw new AssertionError("no dialog " + text);
        find(dialog, label).performClick();
        settle();
    }

    static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The views of a type below root, in order. */
    static <T> List<T> views(View root, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (type.isInstance(root)) list.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) list.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return list;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
