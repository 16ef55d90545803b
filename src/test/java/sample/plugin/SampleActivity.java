/*
 * Test plug-in activity that tags each Logger.w line with its simple class name. onCreate reads
 * the first line of hello.txt through the proxy's assets, so attach must come first; an
 * IOException is recorded in place of the text instead of being thrown.
 */
package sample.plugin;

import android.app.Activity;
import android.os.Bundle;

import dc.android.libs.plugin.IActivityPlugin;
import dc.common.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

// The sample plug-in's launcher activity: logs and records each call that its proxy makes.
public class SampleActivity implements IActivityPlugin {

    /**
     * Static, so it is shared by every instance; tests clear it between runs.
     */
    public static final List<String> calls = new ArrayList<>();

    private Activity proxy;

    private void log(String call){
        Logger.w(getClass().getSimpleName(),call);
        calls.add(call);
    }

    @Override
    public void attach(Activity proxy){
        this.proxy = proxy;
        log("attach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // proxy stays null until attach runs, so calling onCreate first would throw.
        try (InputStream in = proxy.getAssets().open("hello.txt")) {
            log("onCreate " + new Scanner(in).nextLine());
        } catch (IOException e) {
            log("onCreate " + e);
        }
    }

    @Override
    public void onStart(){ log("onStart"); }

    @Override
    public void onResume(){ log("onResume"); }

    @Override
    public void onRestart(){ log("onRestart"); }

    @Override
    public void onPause(){ log("onPause"); }

    @Override
    public void onStop(){ log("onStop"); }

    @Override
    public void onDestroy(){ log("onDestroy"); }
}
