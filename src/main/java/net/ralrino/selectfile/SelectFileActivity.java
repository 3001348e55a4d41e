/*
 * Full-screen picker that lists external storage, lets the user check files and returns their
 * paths to the caller. It first checks storage access, and if that is missing it asks in a dialog
 * and runs BaseActivity's request flow. initData, which builds the FileAdapter, runs only once
 * access is present. A horizontal TabAdapter shows the breadcrumb and jumps back up the tree, and
 * a map keyed by directory path restores each folder's scroll position. Cancelling or denying
 * calls SelectFileModule.resultFail, while the OK button sets the checked paths as the result.
 */
package net.ralrino.selectfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ralrino.selectfile.bean.ExtraOptions;
import net.ralrino.selectfile.bean.FileInfo;

public class SelectFileActivity extends BaseActivity {

    /**
     * Request code for the app details settings screen, opened after a permanent denial; its
     * return is handled in onActivityResult here.
     */
    private static final int SETTING_REQUEST = 202;
    /**
     * Request code for the storage request, used for both the runtime dialog and the all-files
     * screen, whose return BaseActivity handles.
     */
    private static final int EXTERNAL_REQUEST = 12;
    private FileAdapter fileAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Maps a directory path to the "position,offset" of its top row, filled in whenever scrolling
     * stops.
     */
    private Map<String, String> mPositionMap;
    private TextView tvInfo;
    private TabAdapter tabAdapter;
    private ExtraOptions extraOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        // initView runs first so extraOptions and the tab row exist before initData needs them.
        initView();
        //权限检测
        if (lacksStoragePermissions()) {
            String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? "文件管理" : "存储访问";
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage(String.format("选择文件需要获取%s权限，请先授权", name))
                    .setNegativeButton("不授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Refusing in the dialog is treated as a denial, so the picker closes
                            // with a failure.
                            onPermsDenied(EXTERNAL_REQUEST);
                        }
                    }).setPositiveButton("立即授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestStoragePermission(EXTERNAL_REQUEST);
                }
            }).show();
        } else {
            initData();
        }
    }

    @Override
    protected void onPermsGranted(int requestCode) {
        // Reached from the runtime dialog, from the all-files screen, or at once below M; each
        // call builds a new FileAdapter with an empty selection.
        initData();
    }

    @Override
    protected void onPermsDenied(int requestCode) {
        finish();
        // Failure code 2 marks missing permission; onBackPressed uses code 1 for a cancel.
        SelectFileModule.resultFail(2, "no permission: READ_EXTERNAL_STORAGE");
    }

    @Override
    protected void onPermsDeniedAlways(int requestCode) {
        // The settings screen lets the user grant the permission there; its return arrives in
        // onActivityResult with SETTING_REQUEST.
        toSetting(SETTING_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The super call handles the all-files screen return; here only the settings screen return
        // is handled, by testing access again.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTING_REQUEST) {
            if (lacksStoragePermissions()) {
                onPermsDenied(EXTERNAL_REQUEST);
            } else {
                initData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fileAdapter != null) {
            List<File> currentDirs = fileAdapter.getCurrentDirs();
            // Back walks up the breadcrumb before leaving. One entry means the folder sits just
            // below the root, so the root is listed; with more entries the second-to-last one is
            // opened, e.g. [A, A/B] goes back to A.
            if (currentDirs.size() == 1) {
                fileAdapter.initData();
                return;
            }
            if (currentDirs.size() > 1) {
                fileAdapter.onChangeDir(currentDirs.get(currentDirs.size() - 2));
                return;
            }
        }
        // With an empty breadcrumb, or no adapter yet, back closes the picker and reports a
        // cancel.
        super.onBackPressed();
        SelectFileModule.resultFail(1, "cancel");
    }

    private void initView() {
        mPositionMap = new HashMap<>();
        tvInfo = findViewById(R.id.tv_info);
        TextView tvOk = findViewById(R.id.tv_ok);
        RecyclerView rvDirs = findViewById(R.id.rv_dirs);
        rvDirs.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button first clears any selection, and closes only when nothing is
                // checked.
                if (fileAdapter != null && !fileAdapter.getCheckedPathList().isEmpty()) {
                    fileAdapter.getCheckedPathList().clear();
                    fileAdapter.notifyDataSetChanged();
                    tvInfo.setText("");
                } else {
                    onBackPressed();
                }
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickOk();
            }
        });

        String optionsText = getIntent().getStringExtra("options");
        try {
            // A missing or malformed options string leaves extraOptions null, and each use of it
            // here and in the adapters checks for null.
            extraOptions = JSON.parseObject(optionsText, ExtraOptions.class);
        } catch (Exception ignored) {
        }
        if (extraOptions != null && extraOptions.getThemeColor() != null
                && !"".equals(extraOptions.getThemeColor())) {
            try {
                tvOk.setTextColor(Color.parseColor(extraOptions.getThemeColor()));
            } catch (Exception ignored) {
            }
        }
        rvDirs.setAdapter(tabAdapter = new TabAdapter(this,
                extraOptions != null ? extraOptions.getRootDirName() : null,
                new TabAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(FileInfo fileInfo) {
                        if (fileAdapter != null) {
                            // The root tab carries no path, so clicking it resets to the storage
                            // root.
                            if (fileInfo != null && fileInfo.getPath() != null) {
                                fileAdapter.onChangeDir(new File(fileInfo.getPath()));
                            } else {
                                fileAdapter.initData();
                            }
                            onDirChange();
                        }
                    }
                }));
    }

    private void initData() {
        RecyclerView rvContent = findViewById(R.id.rv_content);
        rvContent.setLayoutManager(mLayoutManager = new LinearLayoutManager(this));
        // The constructor's first listing calls onCurrentChange before fileAdapter is assigned, so
        // onDirChange returns early then and the list starts at the top.
        rvContent.setAdapter(fileAdapter = new FileAdapter(SelectFileActivity.this,
                extraOptions, new FileAdapter.Callback() {
            @Override
            public void onCurrentChange(List<File> currentDirs) {
                if (tabAdapter != null) {
                    tabAdapter.setData(currentDirs);
                }
                onDirChange();
            }

            @Override
            public void onCheckedChange(List<String> checkedPathList) {
                if (checkedPathList.isEmpty()) {
                    tvInfo.setText("");
                } else {
                    tvInfo.setText(String.format(Locale.getDefault(), "已选择 %d 项", checkedPathList.size()));
                }
            }
        }));
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        View topView = mLayoutManager.getChildAt(0);
                        int position = topView == null ? 0 : mLayoutManager.getPosition(topView);
                        // Example: if row 5 sits 40 pixels above the top edge, the current
                        // folder's entry becomes "5,-40".
                        int offset = topView == null ? 0 : topView.getTop();
                        //目录滚动需要记录位置和偏移量
                        if (fileAdapter != null) {
                            mPositionMap.put(fileAdapter.getCurrentDir(), position + "," + offset);
                        }
                        break;
                    }
                }
            }
        });
    }

    private void onDirChange() {
        if (fileAdapter == null || fileAdapter.getCurrentDir() == null) {
            return;
        }
        String savedPosition = mPositionMap.get(fileAdapter.getCurrentDir());
        int position = 0;
        int offset = 0;
        // Anything other than exactly two comma-separated parts falls back to the top, as do
        // folders that were never scrolled.
        if (savedPosition != null && savedPosition.split(",").length == 2) {
            position = Integer.parseInt(savedPosition.split(",")[0]);
            offset = Integer.parseInt(savedPosition.split(",")[1]);
        }
        mLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    /*
     * 返回选中的文件
     * */
    private void onClickOk() {
        // Nothing is listed until storage access is granted, so there is nothing to return yet.
        if (fileAdapter == null) {
            return;
        }
        Intent intent = new Intent();
        // The live checked list goes out under "respond", with SelectFileModule.REQUEST_CODE as
        // the result code.
        intent.putStringArrayListExtra("respond", fileAdapter.getCheckedPathList());
        setResult(SelectFileModule.REQUEST_CODE, intent);
        finish();
    }

}
