/*
 * Prints each step of the plug-in flow: loading with debug logging on, the start intent with its
 * var1 extra, whether the proxy serves the loader's resources, and teardown.
 */
package sample.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import dc.android.common.BridgeContext;
import dc.android.libs.dominate.PluginLoadInstance;
import dc.android.libs.dominate.ProxyBridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The app's part: load the sample plug-in and open its launcher activity through the proxy.
// Robolectric does Android's part. Run: mvn -q test -Dtest=PluginExample
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void run(){
        Activity host = Robolectric.setupActivity(Activity.class);
        // Set before init so the loader logs what it finds to standard error.
        BridgeContext.isDebug = true;
        PluginLoadInstance loader = PluginLoadInstance.getInstance();
        loader.init(host,"target/plugin.apk");
        System.out.println("loaded, launcher: " + loader.getLauncherName());

        ProxyBridgeActivity.start(host,loader.getLauncherName());
        // Robolectric records the start instead of launching it, so the intent is taken from the
        // host's shadow and used to build the proxy.
        Intent sent = shadowOf(host).getNextStartedActivity();
        System.out.println("start sent: " + sent + " var1=" + sent.getStringExtra("var1"));

        ActivityController<ProxyBridgeActivity> proxy = Robolectric.buildActivity(ProxyBridgeActivity.class,sent).setup();
        // Compares identity: true only when the proxy returns the loader's own Resources object.
        System.out.println("proxy resumed, serves the plug-in's resources: " + (proxy.get().getResources() == loader.getResources()));
        proxy.pause().stop().destroy();
        System.out.println("proxy destroyed");
    }
}
