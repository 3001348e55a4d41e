/*
 * Gives subclasses one permission flow that ends in onPermsGranted or onPermsDenied with the
 * caller's request code. requestStoragePermission picks the route by API level. From Android 11 it
 * checks all-files access and otherwise opens the system settings screen, reading the outcome back
 * in onActivityResult. Below that it asks for read and write storage permissions through the
 * runtime dialog, whose answer arrives in onRequestPermissionsResult.
 */
package net.ralrino.selectfile.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

public abstract class BaseActivity extends Activity {

    /**
     * Code of the pending all-files settings request; it is 0 until requestStoragePermission opens
     * that screen.
     */
    private int mExternalStorageManagerRequestCode;

    /**
     * 动态申请权限
     *
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    protected void requestPerms(int requestCode, String... perms) {
        // Before Android 6 permissions are granted at install, so success is reported at once
        // without a dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, perms, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single refused permission counts as a denial; so does an empty result array, which an
        // interrupted dialog returns.
        if (grantResults.length == 0) {
            onPermsDenied(requestCode);
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermsDenied(requestCode);
                return;
            }
        }
        onPermsGranted(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user's choice is not carried in resultCode, so access is checked again after
        // returning from the settings screen.
        if (requestCode == mExternalStorageManagerRequestCode && Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                onPermsGranted(requestCode);
            } else {
                onPermsDenied(requestCode);
            }
        }
    }

    protected void requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                onPermsGranted(requestCode);
            } else {
                mExternalStorageManagerRequestCode = requestCode;
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI opens the settings page for this app.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, requestCode);
            }
        } else {
            // Below Android 11 both read and write must be granted, per the all-or-nothing rule in
            // onRequestPermissionsResult.
            requestPerms(requestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 申请权限成功
     *
     * @param requestCode 请求码
     */
    protected void onPermsGranted(int requestCode) {

    }

    /**
     * 申请权限被拒绝
     *
     * @param requestCode 请求码
     */
    protected void onPermsDenied(int requestCode) {

    }
}
