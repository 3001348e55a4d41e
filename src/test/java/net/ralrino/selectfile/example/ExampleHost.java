/*
 * A test host Activity that opens the picker through SelectFileModule.selectFile with itself as
 * the callback, and forwards every activity result to SelectFileModule.onActivityResult. Both
 * successes and failures are stored as strings in received, in the order they arrive.
 */
package net.ralrino.selectfile.example;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.ralrino.selectfile.SelectFileModule;

/**
 * A host app's part: it opens the picker through SelectFileModule and forwards its result.
 */
public class ExampleHost extends Activity implements SelectFileModule.Callback {

    /**
     * A success is stored as String.valueOf of the path list, such as "[/a, /b]"; a failure as the
     * code, a space and the message, such as "1 cancel".
     */
    public final List<String> received = new ArrayList<>();

    public void pick(String options) {
        SelectFileModule.selectFile(this, options, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the module never sees the picker's result and onSuccess is never
        // called.
        SelectFileModule.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(List<String> paths) {
        System.out.println("chosen: " + paths);
        received.add(String.valueOf(paths));
    }

    @Override
    public void onFail(int code, String message) {
        System.out.println("failed: " + code + " " + message);
        received.add(code + " " + message);
    }
}
