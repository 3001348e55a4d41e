/*
 * Drives SelectFileActivity, which the host starts itself with startActivityForResult after
 * registering as SelectFileModule's callback, so the picker's results and failures land in the
 * host's received list. Each test writes files below the emulated storage root, sets the all-files
 * access mode, opens the picker through start, then taps rows or answers the permission dialog. It
 * then checks the listed names and what the host received. The cases are picking under count and
 * extension limits, refusing or dismissing the explaining dialog, and the way through the
 * all-files settings screen and the app details screen.
 */
package net.ralrino.selectfile;

import static net.ralrino.selectfile.Pickers.names;
import static net.ralrino.selectfile.Pickers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import net.ralrino.selectfile.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The other version's picker, which a host starts itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFileActivityTest {

    /**
     * The two storage permissions, fed to onRequestPermissionsResult in this order; paired with
     * REFUSED they are both denied.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * One denial for each entry of STORAGE, so the two arrays line up index for index.
     */
    private static final int[] REFUSED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /**
     * Set by start; the callback strings that each test checks collect in its received list.
     */
    private ExampleHost host;

    /**
     * The access mode is set before the picker is built, because Pickers.started runs its whole
     * setup and the dialog tests expect the check to have happened by then. setCallback comes
     * before starting so that anything the picker reports reaches this host.
     */
    private SelectFileActivity start(String options, int allFilesAccess) {
        host = Pickers.host();
        Pickers.allFilesAccess(host, allFilesAccess);
        SelectFileModule.setCallback(host);
        // SelectFileModule.onActivityResult passes a result on only when requestCode is
        // REQUEST_CODE, so the picker must be started with it.
        host.startActivityForResult(new Intent(host, SelectFileActivity.class).putExtra("options", options),
                SelectFileModule.REQUEST_CODE);
        return Pickers.started(host);
    }

    @Test
    public void picksFilesLikeTheProgramsPicker() throws Exception {
        // Two matching files in Docs, an empty folder, a hidden file, and a root file whose
        // extension differs from the filter only in case.
        Pickers.write("Docs/b.txt");
        Pickers.write("Docs/A.pdf");
        Pickers.write("Empty/");
        Pickers.write(".hidden");
        Pickers.write("c.TXT");
        // count caps the selection at one; extension keeps only files ending in txt or pdf.
        SelectFileActivity picker = start("{\"count\": 1, \"extension\": [\"txt\", \"pdf\"]}", AppOpsManager.MODE_ALLOWED);

        // Docs shows because it holds matching files; Empty and .hidden are left out, and c.TXT
        // passes the lowercase txt filter.
        assertEquals(Arrays.asList("Docs", "c.TXT"), names(picker, R.id.rv_content));
        tap(picker, R.id.rv_content, "Docs");
        // The breadcrumb starts at the root tab 我的手机 and gains one entry for each folder entered.
        assertEquals(Arrays.asList("我的手机", "Docs"), names(picker, R.id.rv_dirs));
        tap(picker, R.id.rv_content, "A.pdf");
        // A.pdf already fills the count of 1, so this tap leaves the selection at one item, as the
        // info text shows.
        tap(picker, R.id.rv_content, "b.txt");
        assertEquals("已选择 1 项", ((TextView) picker.findViewById(R.id.tv_info)).getText().toString());
        picker.findViewById(R.id.tv_ok).performClick();
        // The host hands the picker's result code and intent on to
        // SelectFileModule.onActivityResult, which calls onSuccess.
        Pickers.returnResult(host, picker);

        // A name ending in '/' only runs mkdirs and returns the folder, so this just yields Docs's
        // absolute path for the expected string.
        String docs = Pickers.write("Docs/").getAbsolutePath();
        assertEquals(Collections.singletonList("[" + docs + "/A.pdf]"), host.received);
    }

    @Test
    public void theExplainingDialogsRefusalFailsWithCode2() throws Exception {
        SelectFileActivity picker = start(null, AppOpsManager.MODE_ERRORED);
        // With access at MODE_ERRORED the picker shows its explaining dialog during setup, and
        // getLatestDialog returns it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("选择文件需要获取文件管理权限，请先授权", shadowOf(dialog).getMessage().toString());

        // The negative button finishes the picker and reports code 2 through the host's onFail.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Pickers.idle();
        assertTrue(picker.isFinishing());
        assertEquals(Collections.singletonList("2 no permission: READ_EXTERNAL_STORAGE"), host.received);
    }

    @Test
    public void aDismissedDialogOrAnInterruptedRequestGrantsNothing() throws Exception {
        SelectFileActivity picker = start(null, AppOpsManager.MODE_ERRORED);
        // cancel closes the dialog without pressing either button; the picker stays open, and OK
        // with nothing chosen doesn't finish it.
        ShadowAlertDialog.getLatestDialog().cancel();
        picker.findViewById(R.id.tv_ok).performClick();
        assertFalse(picker.isFinishing());

        // Empty arrays, as when a permission request is interrupted, still end the picker with
        // code 2.
        picker.onRequestPermissionsResult(12, new String[0], new int[0]);
        assertTrue(picker.isFinishing());
        assertEquals(Collections.singletonList("2 no permission: READ_EXTERNAL_STORAGE"), host.received);
    }

    @Test
    public void grantingAsksAndAfterDontAskAgainTheAppSettingsAreCheckedOnReturn() throws Exception {
        Pickers.write("a.txt");
        SelectFileActivity picker = start(null, AppOpsManager.MODE_ERRORED);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pickers.idle();
        // The positive button opens the all-files access settings screen, started for a result.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(picker).getNextStartedActivityForResult().intent.getAction());

        // Both permissions are refused while the rationale is not to be shown, which the picker
        // takes as don't ask again, so it opens the app details settings.
        picker.onRequestPermissionsResult(12, STORAGE, REFUSED);
        Intent appSettings = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        // Access is granted before the return, so on getting the settings result the picker checks
        // again and lists a.txt, even though the result is a cancel.
        Pickers.allFilesAccess(host, AppOpsManager.MODE_ALLOWED);
        shadowOf(picker).receiveResult(appSettings, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("a.txt"), names(picker, R.id.rv_content));

        // With the rationale now to be shown, the next refusal is an ordinary denial: the picker
        // gives up with code 2 instead of opening settings.
        for (String permission : STORAGE)
            shadowOf(picker.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        picker.onRequestPermissionsResult(12, STORAGE, REFUSED);
        // A single entry, since none of the earlier steps reported anything.
        assertEquals(Collections.singletonList("2 no permission: READ_EXTERNAL_STORAGE"), host.received);
    }
}
