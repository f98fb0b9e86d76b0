/*
 * Drives BindActivity against ManagerServer and checks what the user sees and what gets saved. One
 * test binds, then returns to a paused LoginActivity by delivering the activity result by hand,
 * and confirms that the account sets load. Another covers empty fields, a refused company number
 * and a manager that never answers. The last calls sendMsg directly and reads the call log the
 * server keeps.
 */
package com.hp.hpwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hpwork.R;
import com.hp.hpwork.ui.activity.BindActivity;
import com.hp.hpwork.ui.activity.HelloActivity;
import com.hp.hpwork.ui.activity.LoginActivity;
import com.hp.hpwork.utils.DES;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class BindTest extends AppTestBase {

    @Test
    public void bindingRegistersTheDeviceAndBackListsTheCompanysAccountSets() throws Exception {
        // Login is built first so the bind screen's result can be delivered to it later, as when
        // login opened binding.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        BindActivity bind = bind("8001", "前台");
        // After binding, the flag field shows the device id held in HelloActivity.
        assertEquals(HelloActivity.hp_uuid, ((EditText) bind.findViewById(R.id.de_bind_flag)).getText().toString());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Saved values are DES-encrypted with the same key that save uses, so decrypting gives
        // back the plain text.
        assertEquals("8001", DES.decryptDES(config.getString("hp_custcode", ""), "12345678"));
        assertEquals(manager.managerUrl(), DES.decryptDES(config.getString("hp_manager", ""), "12345678"));

        // Back finishes the bind screen. Its result code and intent then go to login's
        // onActivityResult with request code 1, between pause and resume, as the framework would
        // deliver them.
        bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bind.isFinishing());
        controller.pause();
        shadowOf(login).callOnActivityResult(1, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        controller.resume();
        answered();
        assertEquals("8001", HelloActivity.hp_custcode);
        // The first spinner entry is the first account set of 8001 in the server data, shown as
        // its name with the code in brackets.
        assertEquals("总部(01)", ((Spinner) login.findViewById(R.id.de_login_custcode)).getAdapter().getItem(0));
    }

    @Test
    public void bindingStopsOnMissingEntriesAndShowsTheServersRefusal() throws Exception {
        bind("", "前台");
        assertEquals("请输入公司号码", ShadowToast.getTextOfLatestToast());
        bind("8001", "");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        BindActivity bind = bind("9999", "前台");
        assertEquals("公司号码9999不存在",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // The refused number is cleared from the field.
        assertEquals("", ((EditText) bind.findViewById(R.id.de_bind_num)).getText().toString());

        // a manager that is slow to answer leaves the screen free, with its loading dialog
        try (ServerSocket silent = silentManager()) {
            BindActivity waiting = Robolectric.setupActivity(BindActivity.class);
            type(waiting.findViewById(R.id.de_bind_num), "8001");
            type(waiting.findViewById(R.id.de_bind_name), "前台");
            // Timing the click checks that it returns promptly rather than waiting on a socket
            // that never answers.
            long start = System.currentTimeMillis();
            waiting.findViewById(R.id.de_bind_sign).performClick();
            assertTrue(System.currentTimeMillis() - start < 3000);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        answered(); // the refused request closes it
    }

    @Test
    public void sendMsgReachesTheManager() throws Exception {
        BindActivity bind = Robolectric.setupActivity(BindActivity.class);
        type(bind.findViewById(R.id.de_bind_num), "8001");
        type(bind.findViewById(R.id.de_bind_name), "前台");
        bind.sendMsg();
        answered();
        assertEquals("已发送绑定请求", ShadowToast.getTextOfLatestToast());
        // Each call is recorded as its method name, a space and the request text, so the first
        // entry is this request.
        assertTrue(manager.calls.get(0).startsWith("sendMsg "));
        assertTrue(manager.calls.get(0).contains("\"nickname\":\"前台\""));
    }
}
