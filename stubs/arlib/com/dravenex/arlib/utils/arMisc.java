package com.dravenex.arlib.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the maker's arlib helpers (com.dravenex.arlib, not published): a working
 * replacement for the toasts, dialogs and URL opening that the app calls.
 */
public class arMisc {

    public static void Toast(Context context, int msg_id, boolean long_toast) {
        android.widget.Toast.makeText(context, msg_id,
                long_toast ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void OkDialog(Context context, int title_id, int message_id, int button_id) {
        new AlertDialog.Builder(context)
                .setTitle(title_id)
                .setMessage(message_id)
                .setPositiveButton(button_id, null)
                .show();
    }

    public static void YesNoDialog(Context context, int title_id, int message_id, int yes_id, int no_id,
                                   int icon_id, DialogInterface.OnClickListener on_yes) {
        YesNoDialog(context, context.getString(title_id), context.getString(message_id),
                context.getString(yes_id), context.getString(no_id), icon_id, on_yes);
    }

    /** Runs on_yes when yes is pressed; no only closes the dialog. An icon id of 0 shows none. */
    public static void YesNoDialog(Context context, String title, String message, String yes, String no,
                                   int icon_id, DialogInterface.OnClickListener on_yes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, on_yes)
                .setNegativeButton(no, null);
        if (icon_id != 0) builder.setIcon(icon_id);
        builder.show();
    }

    /** Opens uri with ACTION_VIEW; toasts error when nothing can open it. */
    public static void OpenUri(Context context, String uri, String error) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, error, android.widget.Toast.LENGTH_LONG).show();
        }
    }
}
