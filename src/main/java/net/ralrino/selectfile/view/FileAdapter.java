/*
 * Backs the file-picker list, where each row is a FileInfo for a storage volume, folder or file.
 * The adapter keeps the shown directory, the breadcrumb trail and the checked paths. Rows come
 * either from the volume list at the top level or from a filtered, sorted directory listing in
 * onChangeDir. Tapping a volume or folder calls onChangeDir, which rebuilds the rows and the trail
 * and reports the trail through Callback.onCurrentChange. Tapping a file toggles its path in the
 * checked list and reports it through onCheckedChange. Type codes 0 to 2 mark volumes, 3 folders
 * and 4 files.
 */
package net.ralrino.selectfile.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ralrino.selectfile.R;
import net.ralrino.selectfile.bean.ExtraOptions;
import net.ralrino.selectfile.bean.FileInfo;
import net.ralrino.selectfile.util.FileTypeUtils;
import net.ralrino.selectfile.util.SDCardUtils;
import net.ralrino.selectfile.view.imagepreview.ImagePreviewActivity;

/**
 * 文件列表适配器
 *
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    private final SimpleDateFormat dateFormat;
    /**
     * Primary external storage root, opened directly when there is at most one volume.
     */
    private final File rootFile = Environment.getExternalStorageDirectory();
    private final Context context;
    private final ExtraOptions options;
    private final Callback callback;
    /**
     * Rows now shown; cleared and refilled on each directory change.
     */
    private final ArrayList<FileInfo> fileInfoList;
    /**
     * Checked file paths, kept across directory changes so that selections in several folders add
     * up.
     */
    private final ArrayList<String> checkedPathList;
    private final RequestManager requestManager;
    /**
     * Read once at construction; null when the volume lookup failed.
     */
    private final FileInfo[] volumes;
    /**
     * Empty string while the volume list is shown, otherwise the absolute path of the listed
     * directory.
     */
    private String currentDir;
    /**
     * Breadcrumb trail from the first opened directory to the current one; empty at the top level.
     */
    private List<FileInfo> currentDirs;

    public FileAdapter(Context context, ExtraOptions options, Callback callback) {
        this.context = context;
        this.options = options;
        this.callback = callback;
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        fileInfoList = new ArrayList<>();
        checkedPathList = new ArrayList<>();
        currentDirs = new ArrayList<>();
        requestManager = Glide.with(context);
        volumes = SDCardUtils.getVolumes(context);
        // Must run after volumes is set, since it decides between the volume list and the root
        // directory.
        initData();
    }

    public void initData() {
        // With two or more volumes the top level lists them; with one or none it lists the storage
        // root and clears the trail.
        if (volumes != null && volumes.length > 1) {
            currentDir = "";
            currentDirs.clear();
            fileInfoList.clear();
            fileInfoList.addAll(Arrays.asList(volumes));
            if (callback != null) callback.onCurrentChange(currentDirs);
            notifyDataSetChanged();
        } else onChangeDir(rootFile, true);
    }

    public void onChangeDir(File file) {
        onChangeDir(file, false);
    }

    public String getCurrentDir() {
        return currentDir;
    }

    /**
     * isRoot is true only for the top-level listing of the storage root, which empties the trail
     * instead of extending it.
     */
    private void onChangeDir(File file, boolean isRoot) {
        fileInfoList.clear();
        // 过滤掉多余文件
        if (file != null && file.isDirectory()) {
            // currentDir changes before listing, so it points at the new directory even when the
            // listing below fails.
            currentDir = file.getAbsolutePath();
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    int childCount = 0;
                    // A row is kept only if childCount ends above 0. Hidden entries are dropped
                    // unless showHiddenFiles is on, folders need at least one child, and files
                    // always count 1.
                    if (pathname.isHidden() && (options == null || !options.isShowHiddenFiles())) childCount = 0;
                    else if (pathname.isDirectory()) {
                        String[] childList = pathname.list();
                        if (childList != null) childCount = childList.length;
                    } else childCount = 1;

                    if (options != null && options.getExtension() != null && options.getExtension().length > 0) {
                        boolean contains = false;
                        for (String suffix : options.getExtension()) {
                            // Folders always pass the extension filter. File names are matched
                            // with a case-sensitive endsWith, so suffix "pdf" keeps "a.pdf" but
                            // not "a.PDF".
                            if (pathname.isDirectory() || pathname.getName().endsWith(suffix)) {
                                contains = true;
                                break;
                            }
                        }
                        return contains && childCount > 0;
                    }
                    return childCount > 0;
                }
            });
            // listFiles gives null when the directory cannot be read; the rows then stay empty and
            // the trail is left as it was.
            if (files == null) {
                notifyDataSetChanged();
                return;
            }
            // 文件排序, 文件夹排在前面, 文件排在后面
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // XOR is true only when exactly one entry is a folder, and that folder sorts
                    // first. Otherwise names compare ignoring case, so "b" comes after "A".
                    if (f1.isDirectory() ^ f2.isDirectory()) return f1.isDirectory() ? -1 : 1;
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }
            });
            for (File f : files) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setPath(f.getAbsolutePath());
                fileInfo.setType(f.isDirectory() ? 3 : 4);
                fileInfo.setName(f.getName());
                fileInfo.setDateTime(dateFormat.format(new Date(f.lastModified())));
                fileInfo.setSize(f.isFile() ? Formatter.formatFileSize(context, f.length()) : "");
                fileInfoList.add(fileInfo);
            }
            notifyDataSetChanged();
            if (!isRoot) {
                // Finding the path already in the trail means the user went back, so the trail is
                // cut just after it; e.g. opening the first entry of [Internal, DCIM, Camera]
                // leaves [Internal].
                int currentIndex = -1;
                for (int i = 0; i < currentDirs.size(); i ++) {
                    if (currentDirs.get(i).getPath().equals(file.getAbsolutePath())) {
                        currentIndex = i;
                        break;
                    }
                }
                if (currentIndex < 0) {
                    String dirName = file.getName();
                    // A new entry takes the volume's display name when the path is a volume root,
                    // e.g. SDCARD1 instead of the folder name.
                    FileInfo volume = findVolume(file.getAbsolutePath());
                    if (volume != null) {
                        dirName = volume.getName();
                    }
                    currentDirs.add(new FileInfo(file.getAbsolutePath(), dirName));
                } else
                    currentDirs = currentDirs.subList(0, currentIndex + 1);
            } else currentDirs.clear();
            if (callback != null) callback.onCurrentChange(currentDirs);
        } else {
            // A null or non-folder file only clears the rows; currentDir and the trail keep their
            // values.
            notifyDataSetChanged();
        }
    }

    /**
     * 查找volumes中对应FileInfo
     *
     * @param path 目录路径
     */
    private FileInfo findVolume(String path) {
        // Matches only when the volume list is in use, the same two-or-more rule as initData.
        if (volumes != null && volumes.length >= 2)
            for (FileInfo volume : volumes) if (path.equals(volume.getPath())) return volume;
        return null;
    }

    /**
     * Returns the live list, so callers that clear it change the selection directly.
     */
    public ArrayList<String> getCheckedPathList() {
        return checkedPathList;
    }

    public List<FileInfo> getCurrentDirs() {
        return currentDirs;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file,
                parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int pos) {
        FileInfo info = fileInfoList.get(pos);
        // A reused row drops the thumbnail load, image tap and tints of the item it showed before.
        requestManager.clear(holder.ivType);
        holder.ivType.setOnClickListener(null);
        holder.ivType.setClickable(false);
        holder.ivType.setImageTintList(null);
        holder.ivCheck.setImageTintList(null);
        // A row is checked by path, so the state survives leaving and re-entering a folder.
        boolean isChecked = checkedPathList.contains(info.getPath());
        holder.ivCheck.setImageResource(isChecked ? R.drawable.ic_check : R.drawable.ic_circle);
        // 默认隐藏复选框
        holder.ivCheck.setVisibility(View.GONE);
        holder.tvName.setText(info.getName());
        // Volumes (0 to 2) show no date or size; folders show the date and an empty size; only
        // files (4) show the checkbox.
        if(info.getType() == 0) {
            holder.ivType.setImageResource(R.drawable.ic_storage);
            holder.tvInfo.setVisibility(View.GONE);
        }else if(info.getType() == 1) {
            holder.ivType.setImageResource(R.drawable.ic_sdcard);
            holder.tvInfo.setVisibility(View.GONE);
        }else if(info.getType() == 2) {
            holder.ivType.setImageResource(R.drawable.ic_usb);
            holder.tvInfo.setVisibility(View.GONE);
        }else if (info.getType() == 3) {
            holder.ivType.setImageResource(R.drawable.ic_folder);
            holder.tvInfo.setVisibility(View.VISIBLE);
            holder.tvInfo.setText(String.format("%s  %s", info.getDateTime(), info.getSize()));
        } else {
            holder.ivType.setImageResource(R.drawable.ic_file);
            // 仅显示文件的复选框
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.tvInfo.setVisibility(View.VISIBLE);
            holder.tvInfo.setText(String.format("%s  %s", info.getDateTime(), info.getSize()));
        }
        // File color
        try {
            // The folder color tints every non-file icon, volumes included. The file color tints
            // files whose name is not an image, and the theme color tints only checked marks. An
            // unparseable color throws, which skips the remaining tints in this block.
            if (options != null && options.getFolderIconColor() != null && !"".equals(options.getFolderIconColor()) && info.getType() != 4){
                holder.ivType.setImageTintList(ColorStateList.valueOf(Color.parseColor(options.getFolderIconColor())));
            }
            if (options != null && options.getFileIconColor() != null && !"".equals(options.getFileIconColor()) && info.getType() == 4
                    && !FileTypeUtils.isImage(info.getName())){
                holder.ivType.setImageTintList(ColorStateList.valueOf(Color.parseColor(options.getFileIconColor())));
            }
            if (options != null && options.getThemeColor() != null && !"".equals(options.getThemeColor()) && isChecked){
                holder.ivCheck.setImageTintList(ColorStateList.valueOf(Color.parseColor(options.getThemeColor())));
            }
        } catch (Exception ignore) {
        }

        // Image files show a center-cropped thumbnail in place of the file icon, and tapping the
        // icon opens a one-image preview at position 0.
        if (FileTypeUtils.isImage(info.getName())) {
            requestManager.load(info.getPath())
                    .error(R.drawable.ic_file)
                    .placeholder(R.drawable.ic_file)
                    .centerCrop()
                    .into(holder.ivType);
            holder.ivType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> images = new ArrayList<>();
                    images.add(info.getPath());
                    Intent intent = new Intent(context, ImagePreviewActivity.class)
                            .putExtra("images", images)
                            .putExtra("position", 0);
                    context.startActivity(intent);
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = info.getPath();
                // Files toggle their checked state. A count of 0 or less means no limit; with a
                // count of 3, a fourth file is refused with a toast.
                if (info.getType() == 4) {
                    if (checkedPathList.contains(path)) checkedPathList.remove(path);
                    else {
                        if (options != null && options.getCount() > 0 && checkedPathList.size() >= options.getCount()) {
                            Toast.makeText(context, String.format(Locale.getDefault(), "最多选择 %d " +
                                    "项", options.getCount()), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checkedPathList.add(path);
                    }
                    // Redraws only this row, then reports the whole checked list.
                    notifyItemChanged(pos);
                    if (callback != null) callback.onCheckedChange(checkedPathList);
                } else onChangeDir(new File(path));
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileInfoList.size();
    }

    /**
     * Implemented by the hosting screen to follow selection and directory changes.
     */
    public interface Callback {
        void onCheckedChange(List<String> checkedList);
        void onCurrentChange(List<FileInfo> dirs);
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView ivType, ivCheck;

        TextView tvName, tvInfo;

        public FileViewHolder(View itemView) {
            super(itemView);
            ivType = itemView.findViewById(R.id.iv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }
}
