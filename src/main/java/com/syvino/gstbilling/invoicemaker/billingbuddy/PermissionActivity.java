/*
 * Gate screen that checks the runtime permissions the app needs and moves on to StartActivity once
 * they are granted. The set depends on the API level: camera and notifications from 33, camera
 * alone from 29 to 32, and storage read, write and camera below 29. checkPermissions,
 * requestAllPermissions and onRequestPermissionsResult all branch on these same ranges, and the
 * result callback reads grantResults in the request array's order. If everything is already
 * granted in onCreate it forwards immediately. Otherwise tapping the card requests the
 * permissions, and a full grant in the callback forwards and finishes.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.cardview.widget.CardView;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult so results of other requests are ignored.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 786;
    private String storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    private CardView permissionCard;

    public static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat windowInsets) {
        return applyInsetPadding(v, windowInsets);
    }

    public static boolean hasRequiredPermissions(PermissionActivity permissionActivity) {
        return permissionActivity.checkPermissions();
    }

    public static void requestPermissionsFrom(PermissionActivity permissionActivity) {
        permissionActivity.requestAllPermissions();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // From API 35 content draws behind the system bars, and applyInsets pads the content view
        // by their sizes.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View mainView = findViewById(R.id.content);

            ViewCompat.setOnApplyWindowInsetsListener(mainView, PermissionActivity::applyInsets);
        }

        // When everything is already granted, the screen forwards without waiting for a tap.
        // finish() does not end onCreate, so the rest of this method still runs before the
        // activity is torn down.
        if (checkPermissions()) {
            Intent intent = new Intent(PermissionActivity.this, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        if (Build.VERSION.SDK_INT >= 33) {
            storagePermission = Manifest.permission.READ_MEDIA_IMAGES;
        }

        permissionCard = findViewById(R.id.btn_permission_primary);
        permissionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permissions are checked again at tap time, since they may have changed in
                // Settings while the screen was open.
                if (!hasRequiredPermissions(PermissionActivity.this)) {
                    requestPermissionsFrom(PermissionActivity.this);
                } else {
                    Intent intent = new Intent(PermissionActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Returns true only when every permission listed for the current API range is granted. The
     * ranges match those in requestAllPermissions.
     */
    private boolean checkPermissions() {

        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= 33) {
            int notificationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            return notificationPermission == PackageManager.PERMISSION_GRANTED
                    && cameraPermission == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT < 33) {
            return cameraPermission == PackageManager.PERMISSION_GRANTED;
        } else {
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return readPermission == PackageManager.PERMISSION_GRANTED
                    && writePermission == PackageManager.PERMISSION_GRANTED
                    && cameraPermission == PackageManager.PERMISSION_GRANTED;
        }

    }

    private static WindowInsetsCompat applyInsetPadding(View v, WindowInsetsCompat insets) {
        // 7: system bar insets
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void requestAllPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            // The order of this array fixes grantResults: index 0 is camera and index 1 is
            // notifications.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS
            }, REQUEST_CODE_PERMISSIONS);
        } else if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT < 33) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA
            }, REQUEST_CODE_PERMISSIONS);
        } else {
            // In the result callback index 0 is read, 1 is write and 2 is camera.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, REQUEST_CODE_PERMISSIONS);
        }

    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= 33) {
                // grantResults can be empty when the request is interrupted. Any denial leaves the
                // user on this screen to tap the card again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                    Intent intent = new Intent(PermissionActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT < 33) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    Intent intent = new Intent(PermissionActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                ) {
                    Intent intent = new Intent(PermissionActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }

        }
    }
}
