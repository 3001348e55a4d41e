/*
 * Shows the current directory path as a row of tabs, much like a breadcrumb trail. The first tab
 * is always a synthetic root entry labelled with rootDirName, and setData places the caller's
 * directory list after it. Each bind marks the last tab as the current location: it hides the
 * arrow and uses the darker text colour. Clicking any tab hands that tab's FileInfo to the
 * listener.
 */
package net.ralrino.selectfile.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ralrino.selectfile.R;
import net.ralrino.selectfile.bean.FileInfo;

/**
 * 路径分级处理
 *
 */

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private final List<FileInfo> tabs;
    private final Context context;
    private final OnItemClickListener listener;
    private final String rootDirName;
    private static final int MAX_ROOT_DIR_NAME_LEN = 8;

    public TabAdapter(Context context, String rootDirName, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        tabs = new ArrayList<>();
        // A null or empty name falls back to the fixed default label. Longer names are cut to 8
        // characters plus "...", so "InternalStorage" becomes "Internal...".
        if (rootDirName == null || "".equals(rootDirName)) {
            rootDirName = "我的手机";
        } else {
            if (rootDirName.length() > MAX_ROOT_DIR_NAME_LEN) {
                rootDirName = rootDirName.substring(0, MAX_ROOT_DIR_NAME_LEN) + "...";
            }
        }
        this.rootDirName = rootDirName;
        // Seeds the list so that it holds only the root tab before any directories are supplied.
        setData(null);
    }

    public void setData(List<FileInfo> dirList) {
        tabs.clear();
        // The root tab is a new FileInfo with only its name set, so a click on it gives the
        // listener an object whose other fields are left at their defaults.
        FileInfo info = new FileInfo();
        info.setName(rootDirName);
        tabs.add(info);
        if (dirList != null && !dirList.isEmpty()) {
            tabs.addAll(dirList);
        }
        // The whole list is replaced, so a full refresh is used instead of range notifications.
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        FileInfo file = tabs.get(position);
        // The final tab is the deepest directory. With three tabs, only position 2 gets the dark
        // colour and no arrow.
        boolean isFinal = position == getItemCount() - 1;
        holder.tvName.setText(file.getName());
        holder.ivRight.setVisibility(isFinal ? View.GONE : View.VISIBLE);
        holder.tvName.setTextColor(Color.parseColor(isFinal ? "#333333" : "#999999"));

        // The click handler captures this position's FileInfo, so every rebind installs a fresh
        // handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(file);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return tabs.size();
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

    public interface OnItemClickListener {
        void onItemClick(FileInfo fileInfo);
    }
}
