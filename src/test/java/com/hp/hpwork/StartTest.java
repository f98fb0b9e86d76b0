/*
 * Checks a cold start: HelloActivity reads the DES-saved company, manager and print setting into
 * its statics and asks for four permissions. Once all are granted it starts LoginActivity and
 * finishes, leaving a login screen whose sign-in button is visible.
 */
package com.hp.hpwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.example.hpwork.R;
import com.hp.hpwork.ui.activity.HelloActivity;
import com.hp.hpwork.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTestBase {

    @Test
    public void startLoadsTheBoundCompanyAsksPermissionsAndOpensLogin() throws Exception {
        // Saved encrypted as the app saves them, so HelloActivity has to decrypt them for the
        // values to match.
        save("hp_custcode", "8001");
        save("hp_printModal", "1");
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        assertEquals("8001", HelloActivity.hp_custcode);
        assertEquals(manager.managerUrl(), HelloActivity.hp_manager);
        assertEquals("1", HelloActivity.hp_printModal);

        final ShadowActivity shadow = shadowOf(hello);
        // The permission request comes after setup, so the looper runs until one is recorded.
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, asked);
        // Granting all four answers the request as the system would, which lets the start go on to
        // login.
        hello.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent next;
        do { // past the permission request's own screen
            next = shadow.getNextStartedActivity();
        } while (next.getComponent() == null);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(hello.isFinishing());
        // Login is built from the very intent the start sent, so any extras it carries reach the
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.de_login_sign).getVisibility());
    }
}
