/*
 * Exercises LoginActivity against ManagerServer: the account set list, device id creation on an
 * older system, and a login that opens the web shell and restores remembered entries on the next
 * start. It also covers refusals for missing entries, an unbound device, a wrong password or no
 * network, plus a manager that never answers, a newer server version, a failing first business
 * address and the settings-password gate to binding. loginScreen gives each test a screen for
 * device-1 and company 8001, optionally bound first, with its first request already answered.
 */
package com.hp.hpwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hpwork.R;
import com.hp.hpwork.ui.activity.BindActivity;
import com.hp.hpwork.ui.activity.DownloadActivity;
import com.hp.hpwork.ui.activity.HelloActivity;
import com.hp.hpwork.ui.activity.LoginActivity;
import com.hp.hpwork.ui.activity.RongWebActivity;
import com.hp.hpwork.utils.HpParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

public class LoginTest extends AppTestBase {

    /** The login screen of a device (bound to company 8001 when asked), as the start leaves it. */
    private LoginActivity loginScreen(boolean bound) throws Exception {
        // This fixed id is what bind registers when bound is true, so later logins come from a
        // known device.
        HelloActivity.hp_uuid = "device-1";
        if (bound) {
            bind("8001", "前台");
        }
        // Set after binding so the screen looks up 8001 whether or not the device was bound.
        HelloActivity.hp_custcode = "8001";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Waits for the account list request that starts when the screen is created.
        answered();
        return login;
    }

    /**
     * Fills both fields, sets the remember box and presses sign in, without waiting for the
     * answer.
     */
    private void logIn(LoginActivity login, String user, String password, boolean remember) {
        type(login.findViewById(R.id.de_login_zh), user);
        type(login.findViewById(R.id.de_login_password), password);
        ((CheckBox) login.findViewById(R.id.checkPass)).setChecked(remember);
        login.findViewById(R.id.de_login_sign).performClick();
    }

    /**
     * Text of the message view in the latest custom dialog, where the manager's refusals appear.
     */
    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void loginScreenListsTheCompanysAccountSets() throws Exception {
        SpinnerAdapter sets = ((Spinner) loginScreen(false).findViewById(R.id.de_login_custcode)).getAdapter();
        // The server data gives company 8001 two account sets, each shown as its name with the
        // code in brackets.
        assertEquals(2, sets.getCount());
        assertEquals("总部(01)", sets.getItem(0));
        assertEquals("分店(02)", sets.getItem(1));
        // asked once, not again on the first resume
        assertEquals(1, manager.calls.stream().filter(call -> call.contains("f_get_acclist")).count());
    }

    @Test
    public void onAnOlderPhoneWithoutADeviceIdTheScreenMakesOne() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 through reflection and restored in finally, because the static
        // field outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            HelloActivity.hp_custcode = "8001";
            Robolectric.setupActivity(LoginActivity.class);
            answered();
            // The screen started with an empty device id and has filled one in.
            assertFalse(HelloActivity.hp_uuid.isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void loginSavesTheUserAndOpensTheWebShell() throws Exception {
        final LoginActivity login = loginScreen(true);
        logIn(login, "zhang", "123456", true);
        // Login completes on a background request, so the main looper runs until a started
        // activity appears.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(RongWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("weburl").startsWith("http://127.0.0.1:"));
        assertTrue(web.getStringExtra("weburl").contains("token="));
        assertEquals("2", HpParams.getF1101());

        // the next start restores the remembered user and password on the login screen
        HelloActivity.hp_username = "";
        // Clearing the statics and running parseData on a fresh HelloActivity reads the remembered
        // entries back from preferences, as a new start would.
        HelloActivity.hp_password = "";
        Robolectric.buildActivity(HelloActivity.class).get().parseData();
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("zhang", ((EditText) again.findViewById(R.id.de_login_zh)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.de_login_password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkPass)).isChecked());
    }

    @Test
    public void loginStopsOnMissingEntriesAnUnboundDeviceAndAWrongPassword() throws Exception {
        LoginActivity login = loginScreen(false);
        logIn(login, "", "123456", false);
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        logIn(login, "zhang", "", false);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // With both fields filled, the request reaches the manager, which refuses because device-1
        // is not bound in this test.
        logIn(login, "zhang", "123456", false);
        answered();
        assertEquals("本设备未绑定公司8001，请先绑定", dialogMessage());

        LoginActivity bound = loginScreen(true);
        logIn(bound, "zhang", "wrong", false);
        // A wrong password shows only as a toast, and no activity is started.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertNull(shadowOf(bound).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkLoginAsksToCheckIt() throws Exception {
        LoginActivity login = loginScreen(false);
        // Removing the active network makes isNetworkConnected false, and the unchanged call count
        // shows that nothing was sent.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int sent = manager.calls.size();
        logIn(login, "zhang", "123456", false);
        assertEquals(login.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, manager.calls.size());
    }

    @Test
    public void aSlowManagerLeavesTheScreenFreeWithItsLoadingDialog() throws Exception {
        LoginActivity login = loginScreen(true);
        try (ServerSocket silent = silentManager()) {
            long start = System.currentTimeMillis();
            logIn(login, "zhang", "123456", false);
            // The click must return within five seconds even though the socket never answers,
            // leaving the loading dialog up.
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        answered(); // the refused request closes it
    }

    @Test
    public void aNewerServerVersionAsksToUpdateInsteadOfLoggingIn() throws Exception {
        // Both server version fields are set to a newer version, so login becomes an update prompt
        // whose OK button opens DownloadActivity.
        manager.data.put("andver", "1.62.0").put("andvernew", "1.62.0");
        LoginActivity login = loginScreen(true);
        logIn(login, "zhang", "123456", false);
        answered();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前最新版本为1.62.0请更新程序后再登录！", shadowOf(prompt).getMessage().toString());
        // Pressing the positive button and running the looper lets the prompt start the download
        // screen.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failingTheFirstBusinessAddressItLogsInThroughTheSecond() throws Exception {
        // The first business address is pointed at /down; the last logged call being app_login
        // shows that the login went through the second address.
        manager.data.getJSONObject("customers").getJSONObject("8001").put("furl1", "/down");
        final LoginActivity login = loginScreen(true);
        logIn(login, "zhang", "123456", false);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(RongWebActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(manager.calls.get(manager.calls.size() - 1).startsWith("app_login "));
    }

    @Test
    public void theLogoOpensBindingOnlyWithTheSettingsPassword() throws Exception {
        LoginActivity login = loginScreen(false);
        login.findViewById(R.id.de_login_logo).performClick();
        // A wrong entry makes CustomDialogEdit send message 101, which the screen answers with a
        // toast and no navigation.
        type(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit), "1234");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idle();
        assertEquals("您输入密码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.de_login_logo).performClick();
        // The settings password sends message 100, and binding opens for a result.
        type(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit), login.getString(R.string.settings_password));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idle();
        assertEquals(BindActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
