/*
 * Shows the breadcrumb as a horizontal row of tabs: a root tab without a path, followed by one tab
 * per directory passed to setData. The last tab is the current folder, drawn darker and without
 * the trailing arrow. Clicking a tab hands its FileInfo to the listener, which decides where to
 * go.
 */
package net.ralrino.selectfile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ralrino.selectfile.bean.FileInfo;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private static final int MAX_ROOT_DIR_NAME_LEN = 8;
    private final Context context;
    private final OnItemClickListener listener;
    private final String rootDirName;
    private final List<FileInfo> tabs;

    public TabAdapter(Context context, String rootDirName, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        tabs = new ArrayList<>();
        // The root label falls back to a default when null or empty, and is cut to 8 characters
        // plus "..." when longer. Example: "ExternalStorage" becomes "External...", while an
        // 8-character name is kept whole.
        if (rootDirName == null || "".equals(rootDirName)) {
            rootDirName = "我的手机";
        } else if (rootDirName.length() > MAX_ROOT_DIR_NAME_LEN) {
            rootDirName = rootDirName.substring(0, MAX_ROOT_DIR_NAME_LEN) + "...";
        }
        this.rootDirName = rootDirName;
        // Starts with the root tab alone, so there is always at least one tab.
        setData(null);
    }

    public void setData(List<File> dirs) {
        tabs.clear();
        // The root tab is rebuilt on every call with a null path, which SelectFileActivity's
        // listener reads as a return to the root.
        FileInfo root = new FileInfo();
        root.setName(rootDirName);
        tabs.add(root);
        if (dirs != null && !dirs.isEmpty()) {
            for (File f : dirs) {
                FileInfo info = new FileInfo();
                info.setName(f.getName());
                info.setPath(f.getAbsolutePath());
                tabs.add(info);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TabAdapter.TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabAdapter.TabViewHolder holder, int position) {
        final FileInfo tab = tabs.get(position);
        // Only the last tab is styled as current; with the root alone, the root is last.
        final boolean isLast = position == getItemCount() - 1;
        holder.tvName.setText(tab.getName());
        holder.ivRight.setVisibility(isLast ? View.GONE : View.VISIBLE);
        holder.tvName.setTextColor(Color.parseColor(isLast ? "#333333" : "#999999"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(tab);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public interface OnItemClickListener {
        void onItemClick(FileInfo fileInfo);
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView ivRight;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            ivRight = itemView.findViewById(R.id.ic_right);
        }

    }

}
