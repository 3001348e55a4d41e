package net.ralrino.selectfile.example;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import java.util.Arrays;

import net.ralrino.selectfile.Pickers;
import net.ralrino.selectfile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: a host opens the picker, the user checks two files and taps OK, the host gets
 * their paths; then the user leaves the picker with back and the host gets "1 cancel".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostTest {

    @Test
    public void hostGetsTheCheckedPathsThenCancel() throws Exception {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        Pickers.write("notes.txt");
        Pickers.write("report.pdf");
        Pickers.write("todo.md");
        ExampleHost host = Pickers.host();

        Activity picker = Pickers.open(host, "{\"rootDirName\": \"Phone\"}");
        Pickers.tap(picker, R.id.rv_content, "report.pdf");
        Pickers.tap(picker, R.id.rv_content, "notes.txt");
        picker.findViewById(R.id.tv_ok).performClick();
        Pickers.returnResult(host, picker);

        picker = Pickers.open(host, null);
        picker.onBackPressed();
        Pickers.returnResult(host, picker);

        assertEquals(Arrays.asList("[" + root + "/report.pdf, " + root + "/notes.txt]", "1 cancel"),
                host.received);
    }
}
