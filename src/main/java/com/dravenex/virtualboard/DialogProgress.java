/*
 * Progress dialog that the user cannot cancel, driven by a background task. Show resolves the
 * strings, shows the fragment and starts a worker thread that sets up the display and then runs
 * the task. The task reports back through the Ui setters, Toast and Dismiss, and each of these
 * posts its work to the host's UI thread with runOnUiThread. The plain setters change dialog_view
 * directly, so they must run on the UI thread after onCreateView has set that field.
 */
package com.dravenex.virtualboard;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravenex.arlib.utils.arMisc;

public class DialogProgress extends DialogFragment {
    private MainActivity parent;
    /**
     * Null until onCreateView runs; each plain setter finds its widget inside this view.
     */
    private View dialog_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide the dialog title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog_view = inflater.inflate(R.layout.dialog_progress, container, false);

        // The back button and taps outside cannot close the dialog; it closes only through
        // Dismiss.
        setCancelable(false);

        System.out.println("FS: 1"+dialog_view);
        return dialog_view;
    }


    /**
     * parent must be set through setParent before calling this, because it supplies the resources
     * and the fragment manager. The initial title, label, progress 0 and maximum are posted from
     * a new thread, which then runs runnable, so they come before its progress. runnable
     * therefore runs off the UI thread.
     */
    public void Show(int title_id, int label_id, final int max, final Runnable runnable){
        // Strings are resolved on the calling thread, before the dialog is shown.
        final String title = parent.getResources().getString(title_id);
        final String label = parent.getResources().getString(label_id);

        show(parent.getFragmentManager(), null);


        new Thread(new Runnable() {
            @Override
            public void run() {
                DialogProgress.this.setTitleUi(title);
                DialogProgress.this.setLabelUi(label);
                DialogProgress.this.setProgressUi(0);
                DialogProgress.this.setProgressMaxUi(max);
                // Runs on the worker thread, so the task may block; it must make UI changes
                // through the Ui setters.
                runnable.run();
            }
        }).start();
    }

    /**
     * Can be called from the worker thread; the toast itself is shown on the UI thread.
     */
    public void Toast(final int msg_resID, final boolean length_long){
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arMisc.Toast(parent, msg_resID, length_long);
            }
        });
    }


    /**
     * Sleeps the calling thread for wait_ms milliseconds before posting the dismissal. An
     * interrupt ends the wait early and only prints its stack trace.
     */
    public void Dismiss(int wait_ms){
        try {
            Thread.sleep(wait_ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses even if the host has already saved its instance state, where a plain
                // dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
    }

    public void setTitle(String text){
        ((TextView)dialog_view.findViewById(R.id.progress_bar_title)).setText(text);
    }

    public void setLabel(String text){
        ((TextView)dialog_view.findViewById(R.id.progress_bar_label)).setText(text);
    }

    public void setProgress(int progress){
        ((ProgressBar)dialog_view.findViewById(R.id.progress_bar)).setProgress(progress);
    }

    public void setProgressMax(int max){
        ((ProgressBar)dialog_view.findViewById(R.id.progress_bar)).setMax(max);
    }


    /**
     * Each Ui variant wraps its plain setter in a runnable for the UI thread and captures the
     * argument as final.
     */
    public void setTitleUi(final String text){
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(text);
            }
        });
    }


    public void setLabelUi(final String text){
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLabel(text);
            }
        });
    }

    public void setProgressUi(final int progress){
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgress(progress);
            }
        });
    }

    /**
     * Posts the new maximum to the UI thread; setProgressUi posts through the same queue.
     */
    public void setProgressMaxUi(final int max){
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressMax(max);
            }
        });
    }

    public void setParent(MainActivity m){
        parent = m;
    }
}
