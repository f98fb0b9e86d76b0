package com.hp.hpwork.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ConfirmDialog {

    /**
     * Shows 确定/取消 on the main thread and blocks the calling thread (the page's bridge thread)
     * until one is pressed: true for 确定. On the main thread itself no answer can be waited for
     * without freezing the screen, so it answers false at once.
     */
    public static boolean showConfirmDialog(final Context context, final String title, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        final BlockingQueue<Boolean> answer = new ArrayBlockingQueue<Boolean>(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer.offer(true);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer.offer(false);
                            }
                        }).show();
            }
        });
        try {
            return answer.take();
        } catch (InterruptedException e) {
            return false;
        }
    }
}
