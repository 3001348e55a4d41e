package net.ralrino.selectfile;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * The library's start: a host Activity opens the picker here and forwards its onActivityResult
 * here; the chosen paths or the failure reach the host's callback.
 */
public class SelectFileModule {

    /**
     * The picker is started with this request code and hands it back as its result code.
     */
    public static final int REQUEST_CODE = 10086;

    private static Callback callback;

    /**
     * 打开文件选择页面
     *
     * @param activity 宿主页面, 需把 onActivityResult 转给 {@link #onActivityResult}
     * @param options  ExtraOptions 的 JSON 字符串, 可为空
     * @param callback 结果回调
     */
    public static void selectFile(Activity activity, String options, Callback callback) {
        setCallback(callback);
        Intent intent = new Intent(activity, net.ralrino.selectfile.view.SelectFileActivity.class);
        intent.putExtra("options", options);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * For a host that starts the other picker, {@link net.ralrino.selectfile.SelectFileActivity},
     * itself: its result and failures reach this callback too.
     */
    public static void setCallback(Callback callback) {
        SelectFileModule.callback = callback;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE && data != null && callback != null) {
            callback.onSuccess(data.getStringArrayListExtra("respond"));
        }
    }

    public static void resultFail(int code, String message) {
        if (callback != null) callback.onFail(code, message);
    }

    public interface Callback {
        void onSuccess(List<String> paths);

        void onFail(int code, String message);
    }
}
