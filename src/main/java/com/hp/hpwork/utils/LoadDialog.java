/*
 * Keeps one shared progress dialog in a static field: show replaces any current one, and dismiss
 * closes it, moving to the main thread when called from another thread.
 */
package com.hp.hpwork.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One progress dialog at a time. dismiss may be called from any thread, and when none shows.
 */
public class LoadDialog {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        // Closing first stops a second show from leaving the earlier dialog open with no reference
        // to it.
        dismiss(context);
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss(final Context context) {
        // Off the main thread, the same call is reposted to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss(context);
                }
            });
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
