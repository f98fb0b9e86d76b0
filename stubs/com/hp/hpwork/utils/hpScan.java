package com.hp.hpwork.utils;

/**
 * Stand-in for the handheld's built-in scan engine (a device). It keeps whether the engine is
 * open and its output mode; the engine's scans reach the app as the scan.rcv.message broadcast
 * (extras barocode, length, barcodeType).
 */
public class hpScan {
    private static boolean open = false;
    private static int outScanMode = 0;

    public void OpenScan() {
        open = true;
    }

    public void CloseScan() {
        open = false;
    }

    public void setOutScanMode(int mode) {
        outScanMode = mode;
    }

    public static boolean isOpen() {
        return open;
    }
}
