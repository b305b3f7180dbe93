/*
 * Walks the launch path under Robolectric from SplashActivity to the scanner. SplashActivity asks
 * for storage access; once the test grants it and calls the result back, a MainActivity intent
 * should have been started. The test then builds MainActivity from that same intent, grants the
 * camera the same way, and checks the hand-off to ScanActivity in photo mode. The document name
 * saved in shared preferences ties the two halves together: it must match the new folder and
 * MainActivity's heading.
 */
package com.velbeto.umbrellatech.scanner_cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.scanlibrary.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The launcher names a new document, makes its folder and opens MainActivity on it. */
    @Test
    public void startsNewDocumentInMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowSplash.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no dialog, so the grant is recorded on the shadow application and the
        // callback is called by hand; the grant keeps any later permission check in line with the
        // result array passed in.
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_STORAGE_PERMISSIONS_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // getNextStartedActivity removes the intent it returns, so this is the first activity
        // started since setup; a second call would give the next one or null.
        Intent started = shadowSplash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("new", started.getStringExtra("state"));
        assertTrue(splash.isFinishing());
        // The empty default makes a missing name fail the prefix check below instead of throwing.
        String name = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("fileName", "");
        assertTrue(name.startsWith("Scan_"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ScannerCam/" + name).isDirectory());

        // Building from the captured intent gives MainActivity the "state" extra "new", as the
        // real launch does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals(name, ((TextView) main.findViewById(R.id.tv_head)).getText().toString());
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(MainActivity.REQUEST_CAMERA_PERMISSIONS_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), capture.getComponent().getClassName());
        // The default of 0 makes a missing extra fail rather than pass.
        assertEquals(4, capture.getIntExtra("selectContent", 0));
    }
}
