/*
 * Checks the file-type and storage helpers against a StorageManager whose volume paths and volumes
 * come from ShadowVolumeStorage. Each test mounts what it needs, and unmount clears the shadow's
 * static lists afterwards.
 */
package net.ralrino.selectfile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.ralrino.selectfile.ShadowVolumeStorage;
import net.ralrino.selectfile.bean.FileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVolumeStorage.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The emulated external storage root, mounted below as the internal volume.
     */
    private final String internal = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * ShadowVolumeStorage keeps paths and volumes in static lists, so without this reset one
     * test's mounts would carry into the next.
     */
    @After
    public void unmount() {
        ShadowVolumeStorage.reset();
    }

    @Test
    public void fileTypesComeFromTheLastExtensionWithoutCase() {
        // Only the part after the last dot counts, in lower case: a.tar.GZ gives gz. No dot, or
        // null, gives the empty string.
        assertEquals("gz", FileTypeUtils.getExtension("a.tar.GZ"));
        assertEquals("", FileTypeUtils.getExtension("README"));
        assertEquals("", FileTypeUtils.getExtension(null));
        assertTrue(FileTypeUtils.isImage("photo.JPG"));
        // photo.jpg.txt ends in txt, so it is no image; png alone has no dot and so no extension.
        assertFalse(FileTypeUtils.isImage("photo.jpg.txt"));
        assertFalse(FileTypeUtils.isImage("png"));
    }

    @Test
    public void pathsAndVolumesNameTheInternalStorageSdCardsAndUsb() {
        // Flag 0 adds only the path and no VolumeInfo; FLAG_ADOPTABLE makes a volume that is
        // neither SD nor USB.
        ShadowVolumeStorage.mount(new File(internal), 0);
        ShadowVolumeStorage.mount(new File("/storage/1A2B-3C4D"), DiskInfo.FLAG_SD);
        ShadowVolumeStorage.mount(new File("/storage/usb0"), DiskInfo.FLAG_USB);
        ShadowVolumeStorage.mount(new File("/storage/other"), DiskInfo.FLAG_ADOPTABLE);

        // getPaths reports every mounted path, the adoptable one too; comparing as sets leaves
        // their order unchecked.
        assertEquals(new HashSet<>(Arrays.asList(internal, "/storage/1A2B-3C4D", "/storage/usb0", "/storage/other")),
                new HashSet<>(Arrays.asList(SDCardUtils.getPaths(context))));
        Map<String, String> volumes = new HashMap<>();
        for (FileInfo volume : SDCardUtils.getVolumes(context))
            volumes.put(volume.getPath(), volume.getType() + " " + volume.getName());
        // The internal path, which has no VolumeInfo, is type 0 named 内部存储. SD and USB are
        // numbered from 1 for each kind, and the adoptable volume is type 0 under its folder name.
        Map<String, String> expected = new HashMap<>();
        expected.put(internal, "0 内部存储");
        expected.put("/storage/1A2B-3C4D", "1 SDCARD1");
        expected.put("/storage/usb0", "2 USB1");
        expected.put("/storage/other", "0 other");
        assertEquals(expected, volumes);

        // A volume entry that the reflection can't read fails the whole lookup.
        ShadowVolumeStorage.mount(new File("/storage/2B3C-4D5E"), DiskInfo.FLAG_SD);
        // The shadow's getVolumes returns its own list, so adding to it changes what SDCardUtils
        // reads.
        List entries = context.getSystemService(StorageManager.class).getVolumes();
        // A plain Object at the front lacks VolumeInfo's fields, so the whole lookup returns null
        // rather than a partial list.
        entries.add(0, new Object());
        assertNull(SDCardUtils.getVolumes(context));
    }
}
