/*
 * Holds the picker options that SelectFileActivity parses from the JSON "options" extra. Unset
 * fields keep Java defaults, and every reader treats null or empty strings as not set.
 */
package net.ralrino.selectfile.bean;

public class ExtraOptions {
    //最多可选数量, 默认不限制, 达到数量后阻止继续选中
    private int count;
    //文件扩展名过滤
    private String[] extension;
    //根目录名称, 默认我的手机
    private String rootDirName;
    //标识色, 可选
    private String themeColor;
    //文件夹图标标识色, 不定义以原始色彩显示
    private String folderIconColor;
    //文件图标标识色, 不定义以原始色彩显示
    private String fileIconColor;
    //是否显示隐藏文件, 默认不显示
    private boolean showHiddenFiles;

    /**
     * FileAdapter applies the limit only when this is above 0, so negative values also mean no
     * limit.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Each entry is matched as a case-insensitive suffix of the file name; folders are never
     * filtered by it.
     */
    public String[] getExtension() {
        return extension;
    }

    public void setExtension(String[] extension) {
        this.extension = extension;
    }

    public String getRootDirName() {
        return rootDirName;
    }

    public void setRootDirName(String rootDirName) {
        this.rootDirName = rootDirName;
    }

    /**
     * The color strings go through Color.parseColor, and ones it rejects leave the default look;
     * this one colors the OK text and checked icons.
     */
    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getFolderIconColor() {
        return folderIconColor;
    }

    public void setFolderIconColor(String folderIconColor) {
        this.folderIconColor = folderIconColor;
    }

    public String getFileIconColor() {
        return fileIconColor;
    }

    public void setFileIconColor(String fileIconColor) {
        this.fileIconColor = fileIconColor;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }
}
