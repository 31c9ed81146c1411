/*
 * Covers the three exits of the splash permission flow. refuse clicks agree, sends a denial for
 * request code 10000 straight to onRequestPermissionsResult, and returns the explanation dialog
 * shown next. The tests then check that cancel and the explanation's no button both finish the
 * splash, and that its go button opens the app's settings page.
 */
package pers.cool.coolmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

//启动页：未授予存储权限时的对话框流程
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String[] PER = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private SplashActivity splash;

    @Before
    public void start() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private Dialog refuse() {
        ShadowDialog.getLatestDialog().findViewById(R.id.applyperdialogAgree).performClick();
        // Robolectric records permission requests without answering them, so the denial is
        // delivered by calling the callback directly.
        splash.onRequestPermissionsResult(10000, PER, new int[]{PackageManager.PERMISSION_DENIED});
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancelEndsTheApp() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.applyperdialogCancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeRequestsAndRefusalExplains() {
        Dialog dialog = refuse();
        // The recorded request must name the storage permission, and the explanation must list it
        // as not granted.
        assertEquals(PER[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("--存储权限（未授予）", ((TextView) dialog.findViewById(R.id.applyperdialog2TextView1)).getText().toString());
        assertFalse(splash.isFinishing());
        dialog.findViewById(R.id.applyperdialog2no).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusalOpensSettings() {
        refuse().findViewById(R.id.applyperdialog2go).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        // The settings intent must point at the app's own package through a package: URI, and the
        // splash finishes after sending it.
        assertEquals("package:pers.cool.coolmusic", intent.getDataString());
        assertTrue(splash.isFinishing());
    }
}
