/*
 * Lists the device's storage roots: the primary external storage directory plus whatever the
 * StorageManager's getVolumePaths and getVolumes report, both reached by reflection. getPaths
 * returns bare paths. getVolumes wraps each path in a FileInfo named and typed for display (0
 * internal or unknown, 1 SD card, 2 USB) by matching the path to a volume's disk. Paths go through
 * a HashSet, so duplicates collapse and the output order is not fixed.
 */
package net.ralrino.selectfile.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.ralrino.selectfile.bean.FileInfo;

/**
 * 存储卡工具
 *
 */
public class SDCardUtils {

    /**
     * 获取可用存储路径, 包括内部存储
     *
     * @param context 上下文
     * @return 返回存储路径数组
     */
    public static String[] getPaths(Context context) {
        // The set drops the internal path when getVolumePaths reports it again.
        Set<String> paths = new HashSet<>();
        String internal = Environment.getExternalStorageDirectory().getAbsolutePath(); //内置存储路径
        paths.add(internal); //先加入内置存储路径
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // If the reflective lookup or call fails, the error is ignored and only the internal
            // path is returned.
            Method getVolumePathsMethod = manager.getClass().getMethod("getVolumePaths");
            String[] storagePaths = (String[]) getVolumePathsMethod.invoke(manager);
            if (storagePaths != null) paths.addAll(Arrays.asList(storagePaths));
        } catch (Exception ignored) {
        }
        return paths.toArray(new String[0]);
    }

    /**
     * 获取存储卷
     *
     * @param context 上下文
     * @return 已挂载的存储卷信息
     */
    public static FileInfo[] getVolumes(Context context) {
        Set<String> paths = new HashSet<>();
        // Stays null, and is returned as null, when getVolumePaths yields null.
        FileInfo[] volumes = null;
        String internal = Environment.getExternalStorageDirectory().getAbsolutePath(); //内置存储路径
        paths.add(internal); //先加入内置存储路径
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumePathsMethod = manager.getClass().getMethod("getVolumePaths");
            Method getVolumesMethod = manager.getClass().getMethod("getVolumes");
            String[] storagePaths = (String[]) getVolumePathsMethod.invoke(manager);
            List volumeInfos = (List) getVolumesMethod.invoke(manager);
            if (storagePaths != null) {
                paths.addAll(Arrays.asList(storagePaths));
                // Sized after merging, so it holds one entry per distinct path, internal included.
                volumes = new FileInfo[paths.size()];
                // SD cards and USB drives are numbered separately from 1 in set iteration order,
                // e.g. two SD cards become SDCARD1 and SDCARD2.
                int index = 0, sdCardIndex = 1, usbIndex = 1;
                for (String path : paths) {
                    volumes[index] = new FileInfo();
                    volumes[index].setPath(path);
                    volumes[index].setType(0);
                    if (path.equals(internal)) volumes[index].setName("内部存储");
                    else {
                        // The default name is the last path segment with type 0; it stays so if no
                        // volume with a disk matches the path, or if the disk is neither SD nor
                        // USB.
                        volumes[index].setName(new File(path).getName());
                        if (volumeInfos != null && !volumeInfos.isEmpty()) {

                            for (Object volumeInfo : volumeInfos) {
                                Method getDiskMethod = volumeInfo.getClass().getMethod("getDisk");
                                File volumePath = (File) volumeInfo.getClass().getMethod("getPath").invoke(volumeInfo);
                                Object disk = getDiskMethod.invoke(volumeInfo);
                                // A volume counts only when its path string equals this entry
                                // exactly.
                                if (disk != null && volumePath != null && path.equals(volumePath.getAbsolutePath())) {
                                    Method isSDMethod = disk.getClass().getMethod("isSd");
                                    Method isUSBMethod = disk.getClass().getMethod("isUsb");
                                    boolean isSD = (boolean) isSDMethod.invoke(disk);
                                    boolean isUSB = (boolean) isUSBMethod.invoke(disk);
                                    if (isSD) {
                                        volumes[index].setName("SDCARD" + sdCardIndex);
                                        volumes[index].setType(1);
                                        sdCardIndex++;
                                        break;
                                    } else if (isUSB) {
                                        volumes[index].setName("USB" + usbIndex);
                                        volumes[index].setType(2);
                                        usbIndex++;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    index++;
                }
            }
        } catch (Exception e) {
            // One reflection error anywhere fails the whole lookup, as the array may be partly
            // filled.
            Log.e("SDCardUtils", e.toString());
            volumes = null;
        }
        // Callers get null both on failure and when no volume paths were reported.
        return volumes;
    }
}
