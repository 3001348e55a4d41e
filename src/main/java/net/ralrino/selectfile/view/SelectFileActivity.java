/*
 * Hosts the file picker. Once storage access is granted it builds a breadcrumb row and a file
 * list, wiring FileAdapter's callbacks to the selection counter and the breadcrumbs. It saves each
 * directory's scroll position and restores it whenever the shown directory changes. Results go out
 * through SelectFileModule: the checked paths on confirm, or a failure code for denied access or
 * cancel.
 */
package net.ralrino.selectfile.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ralrino.selectfile.R;
import net.ralrino.selectfile.SelectFileModule;
import net.ralrino.selectfile.bean.ExtraOptions;
import net.ralrino.selectfile.bean.FileInfo;

/**
 * 选择文件页面
 *
 */
public class SelectFileActivity extends BaseActivity {

    /**
     * Request code passed to the storage permission flow; the grant and deny handlers here ignore
     * it.
     */
    private static final int EXTERNAL_REQUEST = 12;

    private FileAdapter fileAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Maps a directory path ("" for the volume list) to "position,top" for its first visible row.
     */
    private Map<String, String> mPositionMap;

    private TextView tvInfo;

    private TabAdapter tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        // The views are built only once access is granted, so fileAdapter stays null until then.
        requestStoragePermission(EXTERNAL_REQUEST);
    }

    @Override
    protected void onPermsGranted(int requestCode) {
        initView();
    }

    @Override
    protected void onPermsDenied(int requestCode) {
        // A denial closes the picker and reports failure code 2.
        finish();
        SelectFileModule.resultFail(2, "no permission: READ_EXTERNAL_STORAGE");
    }

    @Override
    public void onBackPressed() {
        if (fileAdapter != null) {
            List<FileInfo> dirs = fileAdapter.getCurrentDirs();
            // Back climbs the trail. With one entry it returns to the top level; with more it
            // moves to the second-to-last entry, e.g. [Internal, DCIM, Camera] goes to DCIM. With
            // an empty trail the screen closes and reports cancel with code 1.
            if (dirs.size() == 1) {
                fileAdapter.initData();
                return;
            } else if (dirs.size() > 1) {
                fileAdapter.onChangeDir(new File(dirs.get(dirs.size() - 2).getPath()));
                return;
            }
        }
        super.onBackPressed();
        SelectFileModule.resultFail(1, "cancel");
    }

    private void initView() {
        ExtraOptions options = null;
        mPositionMap = new HashMap<>();
        tvInfo = findViewById(R.id.tv_info);
        TextView tvOk = findViewById(R.id.tv_ok);
        RecyclerView rvDirs = findViewById(R.id.rv_dirs);
        rvDirs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView rvContent = findViewById(R.id.rv_content);
        mLayoutManager = new LinearLayoutManager(this);
        rvContent.setLayoutManager(mLayoutManager);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button first clears a non-empty selection and acts as back only when
                // nothing is checked.
                if (!fileAdapter.getCheckedPathList().isEmpty()) {
                    fileAdapter.getCheckedPathList().clear();
                    fileAdapter.notifyDataSetChanged();
                    tvInfo.setText("");
                } else onBackPressed();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });
        // 初始化 options 参数
        String optionsJson = getIntent().getStringExtra("options");
        try {
            // Malformed JSON throws and is ignored, leaving options null.
            options = JSON.parseObject(optionsJson, ExtraOptions.class);
        } catch (Exception ignore) {
        }
        // Buttons color
        if (options != null && options.getThemeColor() != null && !"".equals(options.getThemeColor())){
            // An unparseable theme color leaves the confirm button's default color.
            try {
                tvOk.setTextColor(Color.parseColor(options.getThemeColor()));
            } catch (Exception ignore) {}
        }
        rvContent.setAdapter(fileAdapter = new FileAdapter(this, options, new FileAdapter.Callback() {
            @Override
            public void onCheckedChange(List<String> checkedPathList) {
                if (checkedPathList.isEmpty()) tvInfo.setText("");
                else tvInfo.setText(String.format(Locale.getDefault(), "已选择 %d 项", checkedPathList.size()));
            }

            @Override
            public void onCurrentChange(List<FileInfo> dirs) {
                if(tabAdapter != null){
                    // tabAdapter is still null during the first listing inside the FileAdapter
                    // constructor, so the first trail is not passed on here.
                    tabAdapter.setData(dirs);
                }
                onDirChange();
            }
        }));
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // The position is saved only when scrolling stops, keyed by the directory
                    // shown at that moment.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int position = 0;
                        // 找出RecyclerView中第一个可见View
                        View firstVisibleItem = mLayoutManager.getChildAt(0);
                        if (firstVisibleItem != null) {
                            position = mLayoutManager.getPosition(firstVisibleItem);
                        }
                        // 获取第一个View顶部的正值, 表示显示出来的高度, 负值表示隐藏的高度
                        int firstTop = 0;
                        if (firstVisibleItem != null) {
                            firstTop = firstVisibleItem.getTop();
                        }
                        // 位置和高度缓存起来
                        mPositionMap.put(fileAdapter.getCurrentDir(), position + "," + firstTop);
                }
            }
        });
        // The tab adapter gets the optional root name from options.
        rvDirs.setAdapter(tabAdapter = new TabAdapter(this, options != null ? options.getRootDirName() : null, new TabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FileInfo fileInfo) {
                if (fileAdapter != null) {
                    // A tab with no path returns to the top level.
                    if (fileInfo == null || fileInfo.getPath() == null) fileAdapter.initData();
                    else fileAdapter.onChangeDir(new File(fileInfo.getPath()));
                    // Restores the scroll again after the tab jump, although onCurrentChange has
                    // already run once inside onChangeDir.
                    onDirChange();
                }
            }
        }));
    }

    private void onDirChange() {
        if (fileAdapter != null && fileAdapter.getCurrentDir() != null) {
            int position = 0, firstTop = 0;
            String savedPosition = mPositionMap.get(fileAdapter.getCurrentDir());
            // A missing or malformed entry scrolls to the top; e.g. "5,-40" puts row 5 with its
            // top 40 pixels above the list's top edge.
            if (savedPosition != null && savedPosition.split(",").length == 2) {
                position = Integer.parseInt(savedPosition.split(",")[0]);
                firstTop = Integer.parseInt(savedPosition.split(",")[1]);
            }
            mLayoutManager.scrollToPositionWithOffset(position, firstTop);
        }
    }

    private void onClickOk() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("respond", fileAdapter.getCheckedPathList());
        // SelectFileModule.REQUEST_CODE is used as the result code, and the checked paths go in
        // the "respond" extra.
        setResult(SelectFileModule.REQUEST_CODE, intent);
        finish();
    }
}
