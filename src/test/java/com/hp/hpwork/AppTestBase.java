package com.hp.hpwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.hpwork.R;
import com.hp.hpwork.ui.activity.BindActivity;
import com.hp.hpwork.ui.activity.HelloActivity;
import com.hp.hpwork.utils.DES;
import com.hp.hpwork.utils.LoadDialog;

import hpmanager.ManagerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * Starts the manager stand-in on a free loopback port for each test, and points the app's
 * manager setting at it as BindActivity saves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ManagerServer manager;
    protected Context app;

    @Before
    public void startManager() throws Exception {
        manager = new ManagerServer(0, new File("stubs/manager-data.json"));
        app = RuntimeEnvironment.getApplication();
        HelloActivity.hp_manager = manager.managerUrl();
        HelloActivity.hp_custcode = "";
        HelloActivity.hp_username = "";
        HelloActivity.hp_password = "";
        HelloActivity.hp_checkPass = "";
        HelloActivity.hp_uuid = "";
        HelloActivity.hp_url = "";
        save("hp_manager", manager.managerUrl());
    }

    @After
    public void stopManager() {
        LoadDialog.dismiss(app);
        manager.stop();
    }

    /** Saves a value in the config preferences, encrypted as the app saves it. */
    protected void save(String key, String value) throws Exception {
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString(key, DES.encryptDES(value, "12345678")).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the app's loading dialog is gone: the request it shows for is answered. */
    protected static void answered() throws Exception {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A manager that takes requests and never answers; the app is pointed at it. */
    protected static ServerSocket silentManager() throws Exception {
        ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        HelloActivity.hp_manager = "http://127.0.0.1:" + silent.getLocalPort() + "/hpmanager/business";
        return silent;
    }

    protected static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Binds this device to a company through BindActivity, as a user does. */
    protected BindActivity bind(String custcode, String nickname) throws Exception {
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        type(bind.findViewById(R.id.de_bind_num), custcode);
        type(bind.findViewById(R.id.de_bind_name), nickname);
        ((Button) bind.findViewById(R.id.de_bind_sign)).performClick();
        answered();
        return bind;
    }
}
