/*
 * Receives ftp4j transfer callbacks and writes each event to the log under one tag, failures at
 * error level and the rest at info.
 */
package com.hp.hpwork.utils;

import android.util.Log;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

/**
 * Logs the progress of an FTP download.
 */
public class MyTransferListener implements FTPDataTransferListener {
    private static final String TAG = "MyTransferListener";

    public void started() {
        Log.i(TAG, "transfer started");
    }

    /**
     * Logs the length passed in on each call, so one transfer can give many lines.
     */
    public void transferred(int length) {
        Log.i(TAG, "transferred " + length + " bytes");
    }

    public void completed() {
        Log.i(TAG, "transfer completed");
    }

    public void aborted() {
        Log.i(TAG, "transfer aborted");
    }

    public void failed() {
        Log.e(TAG, "transfer failed");
    }
}
