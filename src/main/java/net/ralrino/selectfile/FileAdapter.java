/*
 * Lists one directory as selectable rows, and tracks which files are checked and which folders
 * were entered below the external storage root. onChangeDir reads a directory and drops hidden
 * entries, empty folders and files that fail the extension filter. It sorts folders first and then
 * by case-insensitive name, and reports the breadcrumb through Callback.onCurrentChange. Clicking
 * a folder row calls onChangeDir again, while clicking a file row toggles its path in
 * checkedPathList within the optional count limit and reports it through onCheckedChange. The
 * checked list survives directory changes, because only the row list is cleared.
 */
package net.ralrino.selectfile;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ralrino.selectfile.bean.ExtraOptions;
import net.ralrino.selectfile.bean.FileInfo;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private final Context context;
    private final SimpleDateFormat dateFormat;
    private final ArrayList<FileInfo> fileInfoList;
    private final ArrayList<String> checkedPathList;
    /**
     * Breadcrumb of folders entered below the root, the root itself excluded; it is empty while
     * the root is shown.
     */
    private List<File> currentDirs;
    private final Callback callback;
    private final ExtraOptions options;
    /**
     * Absolute path of the last directory listed; SelectFileActivity uses it as the key for saved
     * scroll positions.
     */
    private String currentDir;

    public FileAdapter(Context context, ExtraOptions options, Callback callback) {
        this.context = context;
        this.options = options;
        this.callback = callback;
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        fileInfoList = new ArrayList<>();
        checkedPathList = new ArrayList<>();
        currentDirs = new ArrayList<>();
        // Listing starts inside the constructor, so the callback fires before the constructor
        // returns and before the caller can have stored the new adapter.
        initData();
    }

    public void initData() {
        // Lists the external storage root with reset on, which empties the breadcrumb.
        onChangeDir(Environment.getExternalStorageDirectory(), true);
    }

    public void onChangeDir(File file) {
        onChangeDir(file, false);
    }

    public String getCurrentDir() {
        return currentDir;
    }

    private void onChangeDir(final File file, boolean isReset) {
        fileInfoList.clear();
        // A null or non-directory path leaves an empty list and keeps currentDir and the
        // breadcrumb as they were.
        if (file == null || !file.isDirectory()) {
            notifyDataSetChanged();
            return;
        }
        currentDir = file.getAbsolutePath();
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // An entry counts 1 if it is a file, the number of its children if it is a folder,
                // and 0 if it is hidden while hidden files are off; only entries above 0 are kept,
                // so empty or unlistable folders never show.
                int itemCount = 0;
                if (!f.isHidden() || (options != null && options.isShowHiddenFiles())) {
                    if (!f.isDirectory()) {
                        itemCount = 1;
                    } else {
                        //文件夹的话按文件夹下文件项数算, 空文件夹不显示
                        String[] subFiles = f.list();
                        if (subFiles != null) {
                            itemCount = subFiles.length;
                        }
                    }
                }
                // Example: with extension {".pdf"}, "Report.PDF" passes because both sides are
                // lower-cased, "notes.txt" is dropped, and any non-empty folder passes.
                if (options != null && options.getExtension() != null && options.getExtension().length > 0) {
                    //做了扩展名过滤, 目录不按扩展名过滤
                    boolean accept = false;
                    for (String suffix : options.getExtension()) {
                        if (f.isDirectory() || f.getName().toLowerCase().endsWith(suffix.toLowerCase())) {
                            accept = true;
                            break;
                        }
                    }
                    return accept && itemCount > 0;
                }
                return itemCount > 0;
            }
        });
        // listFiles returns null when the directory cannot be read; the list stays empty but
        // currentDir already points at it.
        if (files == null) {
            notifyDataSetChanged();
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                //目录排前
                boolean o1Dir = o1.isDirectory(), o2Dir = o2.isDirectory();
                // XOR is true only when exactly one of the two is a folder, which then sorts
                // first; otherwise the lower-cased names decide.
                if (o1Dir ^ o2Dir) {
                    return o1Dir ? -1 : 1;
                }
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });
        for (File f : files) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setPath(f.getAbsolutePath());
            fileInfo.setDir(f.isDirectory());
            fileInfo.setName(f.getName());
            fileInfo.setDateTime(dateFormat.format(new Date(f.lastModified())));
            // Folders get an empty size, so their info line shows only the date.
            fileInfo.setSize(f.isFile() ? Formatter.formatFileSize(context, f.length()) : "");
            fileInfoList.add(fileInfo);
        }
        notifyDataSetChanged();
        //处理当前路径缓存
        if (!isReset) {
            int position = -1;
            for (int i = 0; i < currentDirs.size(); ++i) {
                if (currentDirs.get(i).getPath().equals(file.getAbsolutePath())) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                currentDirs.add(file);
            } else {
                currentDirs = currentDirs.subList(0, position + 1);
            }
        } else {
            // A reset means the root is shown, and the root has no breadcrumb entry of its own.
            currentDirs.clear();
        }
        if (callback != null) {
            callback.onCurrentChange(currentDirs);
        }
    }

    public ArrayList<String> getCheckedPathList() {
        // The live list is returned, so callers that change it must refresh the rows themselves.
        return checkedPathList;
    }

    public List<File> getCurrentDirs() {
        return currentDirs;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, final int pos) {
        final FileInfo info = fileInfoList.get(pos);
        // Checked state is looked up by path, so a file keeps its check mark when its folder is
        // listed again.
        final boolean isChecked = checkedPathList.contains(info.getPath());
        holder.ivType.setImageResource(info.isDir() ? R.drawable.ic_folder : R.drawable.ic_file);
        holder.tvName.setText(info.getName());
        holder.tvInfo.setText(String.format("%s  %s", info.getDateTime(), info.getSize()));
        holder.ivCheck.setImageResource(isChecked ? R.drawable.ic_check : R.drawable.ic_circle);
        // Folders can be opened but never checked, so their check icon is hidden.
        holder.ivCheck.setVisibility(info.isDir() ? View.GONE : View.VISIBLE);

        // A reused row drops the tints of the item it showed before.
        holder.ivType.setImageTintList(null);
        holder.ivCheck.setImageTintList(null);
        // Color.parseColor throws on a string it cannot parse; the catch leaves that icon
        // untinted, and the later tint steps in this block are skipped for this row.
        try {
            if (options != null && options.getFolderIconColor() != null
                    && !"".equals(options.getFolderIconColor()) && info.isDir()) {
                holder.ivType.setImageTintList(ColorStateList.valueOf(Color.parseColor(options.getFolderIconColor())));
            }
            if (options != null && options.getFileIconColor() != null
                    && !"".equals(options.getFileIconColor()) && !info.isDir()) {
                holder.ivType.setImageTintList(ColorStateList.valueOf(Color.parseColor(options.getFileIconColor())));
            }
            if (options != null && options.getThemeColor() != null
                    && !"".equals(options.getThemeColor()) && isChecked) {
                holder.ivCheck.setImageTintList(ColorStateList.valueOf(Color.parseColor(options.getThemeColor())));
            }
        } catch (Exception ignored) {
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String path = info.getPath();
                if (info.isDir()) {
                    onChangeDir(new File(path));
                } else {
                    if (checkedPathList.contains(path)) {
                        checkedPathList.remove(path);
                    } else {
                        // A count of 0 or less means no limit. Example: with count 3 and three
                        // paths checked, a fourth file shows the toast and stays unchecked, while
                        // unchecking one of the three still works.
                        if (options != null && options.getCount() > 0
                                && checkedPathList.size() >= options.getCount()) {
                            Toast toast = Toast.makeText(context,
                                    String.format(Locale.getDefault(), "最多选择 %d 项", options.getCount()),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                        checkedPathList.add(path);
                    }
                    // Only this row is redrawn, to swap its check icon and tint.
                    notifyItemChanged(pos);
                    if (callback != null) {
                        callback.onCheckedChange(checkedPathList);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileInfoList.size();
    }

    /**
     * onCurrentChange gets the breadcrumb after each successful listing; onCheckedChange gets the
     * live checked list after each toggle.
     */
    public interface Callback {

        void onCurrentChange(List<File> currentDirs);

        void onCheckedChange(List<String> checkedPathList);

    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView ivType;
        TextView tvName;
        TextView tvInfo;
        ImageView ivCheck;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            ivType = itemView.findViewById(R.id.iv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }

    }

}
