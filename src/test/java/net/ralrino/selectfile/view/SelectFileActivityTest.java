/*
 * Exercises the picker that SelectFileModule.selectFile opens, through ExampleHost and the Pickers
 * helpers. It covers browsing folders with the breadcrumb tabs and the back key, and JSON options
 * for hidden files, extensions, root name, count and colours. It also covers recycled rows, the
 * all-files access trip through settings, several mounted volumes, and restoring a folder's
 * scroll. What the host reports is read from host.received, where "1 cancel" means leaving without
 * a choice and "2 no permission: ..." means access was refused. unmount clears
 * ShadowVolumeStorage's static lists, which only the volume test fills through its Config.
 */
package net.ralrino.selectfile.view;

import static net.ralrino.selectfile.Pickers.names;
import static net.ralrino.selectfile.Pickers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.storage.DiskInfo;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import net.ralrino.selectfile.Pickers;
import net.ralrino.selectfile.R;
import net.ralrino.selectfile.ShadowVolumeStorage;
import net.ralrino.selectfile.example.ExampleHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectFileActivityTest {

    @After
    public void unmount() {
        ShadowVolumeStorage.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Folders come first, then files, each sorted without regard to case. Alpha.txt therefore
     * precedes Beta.pdf, although 'B' sorts before 'a' by character code. Empty is left out for
     * having no content, and .hidden.txt for its leading dot.
     */
    @Test
    public void browsesFoldersFirstSkippingHiddenAndEmptyThenTabsAndBack() throws Exception {
        Pickers.write("Docs/b.TXT");
        Pickers.write("Docs/Sub/c.txt");
        Pickers.write("zeta/z.txt");
        Pickers.write("Empty/");
        Pickers.write("alpha.txt");
        Pickers.write("Beta.pdf");
        Pickers.write(".hidden.txt");
        ExampleHost host = Pickers.host();
        Activity picker = Pickers.open(host, null);

        assertEquals(Arrays.asList("Docs", "zeta", "alpha.txt", "Beta.pdf"), names(picker, R.id.rv_content));
        TextView info = Pickers.row(picker, R.id.rv_content, "Beta.pdf").findViewById(R.id.tv_info);
        // The info line is the modification time as yyyy/MM/dd HH:mm, two spaces, then the size.
        // Beta.pdf holds its own 8-character name, hence 8 B.
        assertTrue(info.getText().toString().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}  8 B"));
        assertEquals(Collections.singletonList("我的手机"), names(picker, R.id.rv_dirs));

        tap(picker, R.id.rv_content, "Docs");
        // Sub is listed because it holds c.txt, and as a folder it comes before b.TXT.
        assertEquals(Arrays.asList("Sub", "b.TXT"), names(picker, R.id.rv_content));
        tap(picker, R.id.rv_content, "Sub");
        assertEquals(Collections.singletonList("c.txt"), names(picker, R.id.rv_content));
        assertEquals(Arrays.asList("我的手机", "Docs", "Sub"), names(picker, R.id.rv_dirs));

        // Tapping a breadcrumb tab cuts the trail back to that folder and shows its content.
        tap(picker, R.id.rv_dirs, "Docs");
        assertEquals(Arrays.asList("我的手机", "Docs"), names(picker, R.id.rv_dirs));
        tap(picker, R.id.rv_content, "Sub");
        // Back climbs one folder at a time; at the top level it finishes the picker and the host
        // gets 1 cancel.
        picker.onBackPressed();
        assertEquals(Arrays.asList("Sub", "b.TXT"), names(picker, R.id.rv_content));
        picker.onBackPressed();
        assertEquals(Arrays.asList("Docs", "zeta", "alpha.txt", "Beta.pdf"), names(picker, R.id.rv_content));
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Collections.singletonList("1 cancel"), host.received);
    }

    @Test
    public void optionsShowHiddenFilesFilterByExtensionAndNameTheRoot() throws Exception {
        Pickers.write("Docs/b.txt");
        Pickers.write("Pics/p.png");
        Pickers.write("alpha.txt");
        Pickers.write("Beta.pdf");
        Pickers.write(".hidden.txt");
        Activity picker = Pickers.open(Pickers.host(),
                "{\"showHiddenFiles\": true, \"extension\": [\"txt\"], \"rootDirName\": \"InternalStorage\"}");

        // showHiddenFiles lets .hidden.txt through and the txt filter drops Beta.pdf. Pics still
        // shows although it holds only a png, so the filter applies to files, not folders.
        assertEquals(Arrays.asList("Docs", "Pics", ".hidden.txt", "alpha.txt"), names(picker, R.id.rv_content));
        // InternalStorage, 15 characters, shows in the tab as its first eight followed by three
        // dots.
        assertEquals(Collections.singletonList("Internal..."), names(picker, R.id.rv_dirs));
    }

    @Test
    public void selectionIsLimitedByCountAndTheCloseButtonClearsItFirst() throws Exception {
        Pickers.write("a.txt");
        Pickers.write("b.txt");
        ExampleHost host = Pickers.host();
        // The themeColor can't be parsed, so the OK text keeps the default #1E88E5, checked below.
        Activity picker = Pickers.open(host, "{\"count\": 1, \"themeColor\": \"not a colour\"}");
        int okColour = ((TextView) picker.findViewById(R.id.tv_ok)).getCurrentTextColor();

        tap(picker, R.id.rv_content, "a.txt");
        assertEquals("已选择 1 项", text(picker, R.id.tv_info));
        tap(picker, R.id.rv_content, "b.txt");
        // Past the count a toast names the limit, and the selection stays at one.
        assertEquals("最多选择 1 项", ShadowToast.getTextOfLatestToast());
        assertEquals("已选择 1 项", text(picker, R.id.tv_info));
        assertEquals(Color.parseColor("#1E88E5"), okColour);

        // The first close clears the selection and keeps the picker open; the second finishes it
        // with 1 cancel.
        picker.findViewById(R.id.iv_close).performClick();
        assertEquals("", text(picker, R.id.tv_info));
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.iv_close).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Collections.singletonList("1 cancel"), host.received);
    }

    @Test
    public void coloursTintTheScreenAndATappedFileIsUnchecked() throws Exception {
        Pickers.write("Docs/d.txt");
        Pickers.write("a.txt");
        Pickers.write("p.png");
        Activity picker = Pickers.open(Pickers.host(),
                "{\"themeColor\": \"#FF5722\", \"folderIconColor\": \"#00FF00\", \"fileIconColor\": \"#0000FF\"}");

        assertEquals(Color.parseColor("#FF5722"), ((TextView) picker.findViewById(R.id.tv_ok)).getCurrentTextColor());
        ImageView folderIcon = Pickers.row(picker, R.id.rv_content, "Docs").findViewById(R.id.iv_type);
        ImageView fileIcon = Pickers.row(picker, R.id.rv_content, "a.txt").findViewById(R.id.iv_type);
        // Icons take their colour as a tint, green for folders and blue for files. The png's icon
        // has no tint because it shows the image's thumbnail.
        assertEquals(Color.GREEN, folderIcon.getImageTintList().getDefaultColor());
        assertEquals(Color.BLUE, fileIcon.getImageTintList().getDefaultColor());
        assertNull(((ImageView) Pickers.row(picker, R.id.rv_content, "p.png").findViewById(R.id.iv_type)).getImageTintList());

        tap(picker, R.id.rv_content, "a.txt");
        ImageView check = Pickers.row(picker, R.id.rv_content, "a.txt").findViewById(R.id.iv_check);
        // The check mark takes the theme colour; tapping the same file again unchecks it and
        // leaves the info text empty.
        assertEquals(Color.parseColor("#FF5722"), check.getImageTintList().getDefaultColor());
        tap(picker, R.id.rv_content, "a.txt");
        assertEquals("", text(picker, R.id.tv_info));
    }

    /**
     * Entering Docs rebinds rows that showed p.png's thumbnail at the top level; each must now
     * show its own icon, and clicking it must start no preview.
     */
    @Test
    public void aRowReusedAfterAnImageShowsItsOwnIconAndOpensNoPreview() throws Exception {
        for (String name : new String[]{"Docs/d1.txt", "Docs/d2.txt", "Docs/Sub/s.txt", "p.png"}) Pickers.write(name);
        Activity picker = Pickers.open(Pickers.host(), null);
        tap(picker, R.id.rv_content, "Docs");
        // Gives Glide, which decodes on its own threads, time to deliver the image's thumbnail.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Pickers.idle();
        }
        // Drops the starts recorded so far, so the check below sees only what the icon clicks
        // start.
        shadowOf(picker).clearNextStartedActivities();
        for (String name : new String[]{"Sub", "d1.txt", "d2.txt"}) {
            ImageView icon = Pickers.row(picker, R.id.rv_content, name).findViewById(R.id.iv_type);
            // getCreatedFromResId gives the drawable resource the icon was made from.
            assertEquals(name.equals("Sub") ? R.drawable.ic_folder : R.drawable.ic_file,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            icon.performClick();
            assertNull(shadowOf(picker).getNextStartedActivity());
        }
    }

    @Test
    public void storageAccessIsAskedOnTheSettingsScreenAndCheckedOnReturn() throws Exception {
        Pickers.write("a.txt");
        ExampleHost host = Pickers.host();
        // With access at MODE_ERRORED the picker goes to the all-files access settings screen for
        // its own package, started for a result.
        Pickers.allFilesAccess(host, AppOpsManager.MODE_ERRORED);
        Activity refused = Pickers.open(host, null);
        Intent settings = shadowOf(refused).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + refused.getPackageName(), settings.getDataString());
        // Coming back still without access finishes the picker with code 2.
        shadowOf(refused).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        assertEquals(Collections.singletonList("2 no permission: READ_EXTERNAL_STORAGE"), host.received);

        Activity granted = Pickers.open(host, null);
        settings = shadowOf(granted).getNextStartedActivityForResult().intent;
        // Granting access before the return makes the picker list the folder instead.
        Pickers.allFilesAccess(host, AppOpsManager.MODE_ALLOWED);
        shadowOf(granted).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("a.txt"), names(granted, R.id.rv_content));
        assertFalse(granted.isFinishing());
        // An empty permission result, as from an interrupted request, still finishes the picker.
        granted.onRequestPermissionsResult(12, new String[0], new int[0]);
        assertTrue(granted.isFinishing());
    }

    @Test
    @Config(shadows = ShadowVolumeStorage.class)
    public void severalVolumesAreListedAtTheTopLevelAndNamedInTheTabs() throws Exception {
        // The internal root is a.txt's folder; the SD and USB folders are made beside it, under
        // the same parent.
        File internal = Pickers.write("a.txt").getParentFile();
        File sd = new File(internal.getParentFile(), "1A2B-3C4D"), usb = new File(internal.getParentFile(), "usb0");
        // mkdir and createNewFile return false on failure, so this stops the test if the setup
        // didn't work.
        assertTrue(sd.mkdir() && new File(sd, "s.txt").createNewFile() && usb.mkdir());
        ShadowVolumeStorage.mount(internal, 0);
        ShadowVolumeStorage.mount(sd, DiskInfo.FLAG_SD);
        ShadowVolumeStorage.mount(usb, DiskInfo.FLAG_USB);
        ExampleHost host = Pickers.host();
        Activity picker = Pickers.open(host, null);

        // With several volumes the top level lists them by name; comparing as sets leaves their
        // order unchecked.
        assertEquals(new HashSet<>(Arrays.asList("内部存储", "SDCARD1", "USB1")),
                new HashSet<>(names(picker, R.id.rv_content)));
        tap(picker, R.id.rv_content, "SDCARD1");
        assertEquals(Collections.singletonList("s.txt"), names(picker, R.id.rv_content));
        // The breadcrumb shows the volume's name, not its folder name.
        assertEquals(Arrays.asList("我的手机", "SDCARD1"), names(picker, R.id.rv_dirs));
        // Back from a volume's root returns to the list of volumes; a second back cancels.
        picker.onBackPressed();
        assertEquals(3, names(picker, R.id.rv_content).size());
        picker.onBackPressed();
        assertEquals(Collections.singletonList("1 cancel"), host.received);
    }

    @Test
    public void aFolderKeepsItsScrollPosition() throws Exception {
        for (String folder : new String[]{"A", "B", "C"}) Pickers.write(folder + "/in.txt");
        // Thirty files, f10 to f39, below three folders make the list long enough to scroll.
        for (int i = 10; i < 40; i++) Pickers.write("f" + i + ".txt");
        Activity picker = Pickers.open(Pickers.host(), null);
        RecyclerView list = picker.findViewById(R.id.rv_content);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();

        // Scrolls 150 pixels and idles until the list settles; the first visible position and that
        // row's top then fix the exact offset.
        list.smoothScrollBy(0, 150);
        Pickers.idle();
        Pickers.idle();
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        int position = layout.findFirstVisibleItemPosition();
        int top = layout.getChildAt(0).getTop();
        assertTrue(position > 0);

        // Entering C and coming back must restore both the first visible row and its pixel offset.
        tap(picker, R.id.rv_content, "C");
        assertEquals(Collections.singletonList("in.txt"), names(picker, R.id.rv_content));
        picker.onBackPressed();
        Pickers.idle();

        assertEquals(position, layout.findFirstVisibleItemPosition());
        assertEquals(top, layout.getChildAt(0).getTop());
    }
}
