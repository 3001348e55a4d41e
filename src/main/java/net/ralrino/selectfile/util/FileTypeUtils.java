/*
 * Classifies a file by the lower-cased text after the last dot of its name, checking it against a
 * fixed image list or a list the caller passes.
 */
package net.ralrino.selectfile.util;

/**
 * 文件类型相关工具
 *
 */
public class FileTypeUtils {

    /**
     * 图片文件后缀名
     */
    public static final String[] IMAGE_EXTENSIONS = {
            "jpeg", "jpg", "png", "webp", "gif", "bmp", "pic", "tif", "tga", "svg"};

    /**
     * 获取文件后缀名
     *
     * @param filename 文件名
     */
    public static String getExtension(String filename) {
        // "a.tar.GZ" gives "gz"; a null name or one without a dot gives an empty string, which no
        // listed extension matches.
        return (filename != null && filename.contains(".")) ? filename
                .substring(filename.lastIndexOf(".") + 1).toLowerCase() : "";
    }

    /**
     * 判断文件是否图片文件
     *
     * @param filename 文件名
     */
    public static boolean isImage(String filename) {
        return contains(IMAGE_EXTENSIONS, filename);
    }

    /**
     * 判断文件后缀名是否存在数组列表中
     *
     * @param extensions 文件后缀名数组
     * @param filename   文件名
     */
    public static boolean contains(String[] extensions, String filename) {
        String extension = getExtension(filename);
        // The match is exact, so listed extensions must be lower-case and written without a dot.
        for (String ext : extensions) if (ext.equals(extension)) return true;
        return false;
    }
}
