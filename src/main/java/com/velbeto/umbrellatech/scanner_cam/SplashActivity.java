/*
 * Makes a fresh document and hands it to MainActivity. A name made from Scan_ and the current date
 * and time goes into shared preferences under fileName, its folder is created under ScannerCam on
 * external storage, and MainActivity starts with state new while this screen finishes. On Android
 * 6 and later the storage write permission is asked for first, and the document is made only once
 * it is granted.
 */
package com.velbeto.umbrellatech.scanner_cam;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher: names a new document from the date and time, makes its folder
 * ScannerCam/<name>/ and opens MainActivity on it.
 */
public class SplashActivity extends AppCompatActivity {

    static final int REQUEST_STORAGE_PERMISSIONS_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS_CODE);
        } else {
            startNewDocument();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result from an interrupted request, makes no document and leaves
        // this screen open.
        if (requestCode == REQUEST_STORAGE_PERMISSIONS_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startNewDocument();
        }
    }

    private void startNewDocument() {
        // The name has one-second resolution, so two documents started in the same second share a
        // name and a folder; Locale.US keeps the digits ASCII.
        String name = "Scan_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("fileName", name).apply();
        new File(Environment.getExternalStorageDirectory(), "ScannerCam/" + name).mkdirs();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("state", "new");
        startActivity(intent);
        finish();
    }
}
