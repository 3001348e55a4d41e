package net.ralrino.selectfile;

import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * The device's part of StorageManager that Robolectric leaves out: its hidden volume paths and
 * volumes. A test mounts the volumes, each as the framework's own VolumeInfo on a DiskInfo.
 */
@Implements(StorageManager.class)
public class ShadowVolumeStorage extends ShadowStorageManager {

    private static final List<String> paths = new ArrayList<>();
    private static final List<VolumeInfo> volumes = new ArrayList<>();

    /** Mounts a volume at the path; diskFlags is DiskInfo.FLAG_SD, FLAG_USB or 0 for the internal one. */
    public static void mount(File path, int diskFlags) {
        paths.add(path.getAbsolutePath());
        if (diskFlags == 0) return;
        VolumeInfo volume = new VolumeInfo("public:" + paths.size(), VolumeInfo.TYPE_PUBLIC,
                new DiskInfo("disk:" + paths.size(), diskFlags), null);
        volume.path = path.getAbsolutePath();
        volumes.add(volume);
    }

    public static void reset() {
        paths.clear();
        volumes.clear();
    }

    @Implementation
    protected String[] getVolumePaths() {
        return paths.toArray(new String[0]);
    }

    @Implementation
    protected List<VolumeInfo> getVolumes() {
        return volumes;
    }
}
