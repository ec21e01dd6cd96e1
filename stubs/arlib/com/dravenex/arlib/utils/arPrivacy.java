package com.dravenex.arlib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

/**
 * Stand-in for the maker's arlib privacy helper (not published): the privacy dialog works for
 * real; the ad service it hands out is a plain stand-in that shows no ad and only logs.
 */
public class arPrivacy {

    public static final int MODE_DEFAULT = 0;
    private static final String PREFS = "arPrivacy";
    private static final String ACCEPTED = "accepted";

    private final Activity activity;
    private final String url;
    private final Ad ad = new Ad();

    public arPrivacy(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void setAdID(String id) {
        ad.id = id;
    }

    public void setAdCompany(String company) {
        ad.company = company;
    }

    public Ad getAd() {
        return ad;
    }

    /**
     * Shows the privacy dialog; with always false it shows nothing once the user accepted with
     * "don't ask again" ticked. Accept closes it, more info opens the privacy url, exit finishes
     * the activity.
     */
    public void ShowDialog(int title_id, int text_id, int dont_ask_id, int accept_id, int info_id, int exit_id,
                           boolean always, int mode) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!always && prefs.getBoolean(ACCEPTED, false)) return;
        final CheckBox dont_ask = new CheckBox(activity);
        dont_ask.setText(dont_ask_id);
        new AlertDialog.Builder(activity)
                .setTitle(title_id)
                .setMessage(text_id)
                .setView(dont_ask)
                .setCancelable(false)
                .setPositiveButton(accept_id, (dialog, which) -> {
                    if (dont_ask.isChecked()) prefs.edit().putBoolean(ACCEPTED, true).apply();
                })
                .setNeutralButton(info_id, (dialog, which) -> arMisc.OpenUri(activity, url, url))
                .setNegativeButton(exit_id, (dialog, which) -> activity.finish())
                .show();
    }

    /** Stand-in for the ad service: asked for an interstitial, it only logs the request. */
    public static class Ad {
        String id;
        String company;

        public void showInterstitial() {
            System.out.println("AD: interstitial requested from " + company + " " + id);
        }
    }
}
