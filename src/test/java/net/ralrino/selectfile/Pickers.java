package net.ralrino.selectfile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.ralrino.selectfile.example.ExampleHost;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: files in the storage folder, a host that opens a picker, and the user's taps.
 */
public final class Pickers {

    private Pickers() {
    }

    /** Writes a small file (or, for a name ending in '/', a folder) below the storage root. */
    public static File write(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        if (name.endsWith("/")) {
            file.mkdirs();
            return file;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /** A host Activity, on a device whose external storage is mounted. */
    public static ExampleHost host() {
        ShadowEnvironment.addExternalDir("sdcard");
        return Robolectric.buildActivity(ExampleHost.class).setup().get();
    }

    /** Sets the all-files access that the user gave the app (AppOpsManager.MODE_ALLOWED or MODE_ERRORED). */
    public static void allFilesAccess(Context context, int mode) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                context.getPackageName(), mode);
    }

    /** Opens the program's picker through SelectFileModule, as a host does. */
    public static Activity open(ExampleHost host, String options) {
        host.pick(options);
        return started(host);
    }

    /** Builds and starts the screen that the given activity asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the picker's result back to the host, as Android does when the picker finishes. */
    public static void returnResult(ExampleHost host, Activity picker) {
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The names shown by the laid-out rows of a list, top first. */
    public static List<String> names(Activity activity, int listId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity, listId)) names.add(name(row));
        return names;
    }

    public static View row(Activity activity, int listId, String name) {
        for (View row : rows(activity, listId)) if (name.equals(name(row))) return row;
        throw new AssertionError(name + " not shown in " + names(activity, listId));
    }

    public static void tap(Activity activity, int listId, String name) {
        row(activity, listId, name).performClick();
        idle();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    private static List<View> rows(Activity activity, int listId) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        rows.sort((a, b) -> list.getChildAdapterPosition(a) - list.getChildAdapterPosition(b));
        return rows;
    }
}
