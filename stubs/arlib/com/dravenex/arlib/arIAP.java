package com.dravenex.arlib;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the maker's in-app billing helper (not published). No store is reached: every
 * purchase answers unpaid through PurchaseError. Statuses are kept in SharedPreferences.
 */
public class arIAP {

    private static final String PREFS = "arIAP";

    private final Activity activity;

    public arIAP(Activity activity, String key) {
        this.activity = activity;
    }

    public void PurchaseError() {
    }

    public void PurchaseComplete() {
    }

    public Activity getActivity() {
        return activity;
    }

    public void addSku(String sku) {
    }

    /** Always answers unpaid. */
    public void buy(String sku) {
        PurchaseError();
    }

    public void saveSkuStatus(String sku, int status) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(sku, status).apply();
    }

    /** 0 when nothing is stored. */
    public static int loadSkuStatus(Context context, String sku) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(sku, 0);
    }
}
