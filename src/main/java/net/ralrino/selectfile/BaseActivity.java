/*
 * Routes storage and runtime permission requests into three overridable callbacks, onPermsGranted,
 * onPermsDenied and onPermsDeniedAlways, each receiving the caller's request code. Below Android M
 * every request is treated as granted at once. From Android R storage access means all-files
 * access. That access is requested through a system settings screen, and its return is matched in
 * onActivityResult by a saved request code. Earlier versions ask for the read and write external
 * storage permissions through the runtime dialog, whose answer arrives in
 * onRequestPermissionsResult.
 */
package net.ralrino.selectfile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class BaseActivity extends Activity {

    /**
     * Request code last used to open the all-files access screen, kept so onActivityResult can
     * recognise that return; it stays 0 until requestStoragePermission opens the screen.
     */
    private int mExternalStorageManagerRequestCode;

    // 判断权限集合 permissions 是否全部授权, 有一个未授权则还需要申请
    protected boolean lacksPermissions(String... permission) {
        // Before M, permissions are granted at install time, so nothing can be lacking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String perm : permission) {
            // One ungranted permission is enough; the rest are not checked.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    // 申请权限
    protected void requestPerms(int requestCode, String... permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // No dialog exists below M, so the granted callback runs synchronously with the same
            // request code.
            onPermsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, permission, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限回调
        // An interrupted dialog returns no results; that grants nothing and counts as a plain denial.
        if (grantResults.length == 0) {
            onPermsDenied(requestCode);
            return;
        }
        for (int ret : grantResults) {
            // A single denied entry decides the outcome, even if other permissions in the same
            // request were granted.
            if (ret != PackageManager.PERMISSION_GRANTED) {
                // 有未授权的权限
                boolean always = true;
                // 判断是否因为勾选了不在询问按钮造成的失败
                for (String perm : permissions) {
                    // 如果权限未授权 而且 shouldShowRequestPermissionRationale为false 则是就是勾选了不在询问的情况
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                        always = false;
                    }
                }
                // Example: if every requested permission still allows a rationale, this is a plain
                // denial; if any one returns false, the request is reported as denied always.
                if (always) {
                    onPermsDenied(requestCode);
                } else {
                    onPermsDeniedAlways(requestCode);
                }
                // Returning here gives one callback per result; onPermsGranted is reached only
                // when every entry was granted.
                return;
            }
        }
        onPermsGranted(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == mExternalStorageManagerRequestCode) {
            // Only the all-files screen's return is handled, and only from R on; other request
            // codes are left to subclasses, which get them after calling super.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    onPermsGranted(requestCode);
                } else {
                    onPermsDenied(requestCode);
                }
                return;
            }
        }
    }

    // 回调接口
    protected void onPermsGranted(int requestCode) {

    }

    //只是单纯的拒绝
    protected void onPermsDenied(int requestCode) {

    }

    // 勾选了不在询问
    protected void onPermsDeniedAlways(int requestCode) {

    }

    // 打开权限设置界面
    protected void toSetting(int code) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, code);
    }

    //打开当前应用" 所有文件访问 "设置(API 30以上)
    protected void requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                onPermsGranted(requestCode);
            } else {
                // Saved before the screen opens so the later onActivityResult can match it.
                mExternalStorageManagerRequestCode = requestCode;
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, requestCode);
            }
        } else {
            requestPerms(requestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    protected boolean lacksStoragePermissions() {
        // Uses the same version split as requestStoragePermission, so a check and the request that
        // follows agree on which access is meant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return !Environment.isExternalStorageManager();
        }
        return lacksPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
