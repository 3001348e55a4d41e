package net.ralrino.selectfile.bean;

/**
 * One row of the picker: a volume, a folder or a file, or one breadcrumb entry.
 */
public class FileInfo {
    //绝对路径
    private String path;
    //显示名称
    private String name;
    //0 内部存储, 1 SD卡, 2 USB, 3 文件夹, 4 文件
    private int type;
    //修改时间
    private String dateTime;
    //文件大小, 文件夹为空
    private String size;
    //是否文件夹
    private boolean dir;

    public FileInfo() {
    }

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }
}
