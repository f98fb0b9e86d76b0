package com.zqprintersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * Stand-in for the receipt printer's SDK (a device, not to be had here). Connecting needs a
 * non-empty address; what would be printed is written to the log under the tag ZQPrinterSDK.
 */
public class ZQPrinterSDK {
    private static final String TAG = "ZQPrinterSDK";
    private String address = null;

    public int Prn_Connect(String address, Context context) {
        if (address == null || address.isEmpty()) {
            return -1;
        }
        this.address = address;
        Log.i(TAG, "connect " + address);
        return 0;
    }

    public int Prn_Status() {
        return address != null ? 0 : -1;
    }

    public void Prn_Disconnect() {
        address = null;
    }

    public void Prn_BeginTransaction() {
        Log.i(TAG, "begin");
    }

    public void Prn_EndTransaction() {
        Log.i(TAG, "end");
    }

    public int Prn_PrintText(String text, int alignment, int attribute, int size) {
        Log.i(TAG, "text " + text);
        return 0;
    }

    public int Prn_PrintString(String text) {
        Log.i(TAG, "string " + text);
        return 0;
    }

    public int Prn_PrintBitmap(Bitmap bitmap, int alignment) {
        Log.i(TAG, "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
        return 0;
    }
}
