/*
 * Robolectric tests that drive the shared PluginLoadInstance singleton and ProxyBridgeActivity
 * against the sample plug-in APK at target/plugin.apk. Each test gets a fresh host, a
 * re-initialised loader and an empty SampleActivity call log from setUp. The tests cover four
 * things: what loading exposes (launcher name, package info, assets, class loader and debug
 * logging), lifecycle forwarding through the proxy, rewriting of navigation inside the plug-in,
 * and the refusal of bad starts.
 */
package dc.android.libs.dominate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dc.android.common.BridgeContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Scanner;

import sample.plugin.SampleActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginHostTest {

    /**
     * A singleton, so the same loader carries over between tests; setUp re-inits it each time.
     */
    private final PluginLoadInstance loader = PluginLoadInstance.getInstance();

    private Activity host;

    @Before
    public void setUp(){
        host = Robolectric.setupActivity(Activity.class);
        loader.init(host,"target/plugin.apk");
        // calls is static, so without this, records from earlier tests would pile up and break the
        // exact-list check in the lifecycle test.
        SampleActivity.calls.clear();
    }

    private ActivityController<ProxyBridgeActivity> proxyFor(String className){
        // The "var1" extra carries the plug-in activity's class name; the proxy is built directly
        // rather than started from the host.
        Intent intent = new Intent(host,ProxyBridgeActivity.class).putExtra("var1",className);
        return Robolectric.buildActivity(ProxyBridgeActivity.class,intent);
    }

    @Test
    public void loadsThePlugin() throws Exception {
        assertEquals(SampleActivity.class.getName(),loader.getLauncherName());
        assertEquals("sample.plugin.SecondActivity",loader.getPackageInfo().activities[1].name);
        assertEquals("Hello from the sample plug-in",new Scanner(loader.getAssets().open("hello.txt")).nextLine());
        // The plug-in's class loader returns the very Class the test sees, so the calls list the
        // plug-in fills is the one asserted on.
        assertSame(SampleActivity.class,loader.getDexClassLoader().loadClass(loader.getLauncherName()));

        // Logger.w writes to System.err, so stderr is captured to check what init logs in debug
        // mode.
        PrintStream err = System.err;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setErr(new PrintStream(shown));
        // The flag is static and global, so it is switched on only around this init and reset
        // straight after, keeping other tests quiet.
        BridgeContext.isDebug = true;
        loader.init(host,"target/plugin.apk");
        BridgeContext.isDebug = false;
        // Stderr is restored before asserting so that a failure is reported normally.
        System.setErr(err);
        assertTrue(shown.toString().contains("W sample.plugin.SecondActivity"));
        assertTrue(shown.toString().contains("W hello.txt"));
    }

    @Test
    public void opensThePluginThroughTheProxyAndForwardsItsLifecycle(){
        ProxyBridgeActivity.start(host,loader.getLauncherName());
        Intent sent = shadowOf(host).getNextStartedActivity();
        // The intent captured from the host is fed to Robolectric, standing in for the system
        // launching the proxy.
        ActivityController<ProxyBridgeActivity> controller = Robolectric.buildActivity(ProxyBridgeActivity.class,sent).setup();
        ProxyBridgeActivity proxy = controller.get();
        assertSame(loader.getResources(),proxy.getResources());
        assertSame(loader.getDexClassLoader(),proxy.getClassLoader());
        // After restart comes a second pause and stop; no resume is driven, so onResume is
        // expected only once.
        controller.pause().stop().restart().pause().stop().destroy();
        // The onCreate entry holds the first line of hello.txt, which shows the proxy's assets
        // reach the plug-in's APK.
        assertEquals(Arrays.asList("attach","onCreate Hello from the sample plug-in","onStart","onResume",
                "onPause","onStop","onRestart","onStart","onPause","onStop","onDestroy"),SampleActivity.calls);
    }

    @Test
    public void navigationInsideThePluginOpensANewProxy(){
        ProxyBridgeActivity proxy = proxyFor(loader.getLauncherName()).create().get();
        String second = loader.getPackageInfo().activities[1].name;
        // Starting a plug-in class is rewritten into a ProxyBridgeActivity intent with var1 set to
        // that class, keeping the action and extras.
        proxy.startActivity(new Intent("sample.SHOW").setClassName(proxy,second).putExtra("page",2));
        Intent sent = shadowOf(proxy).getNextStartedActivity();
        assertEquals(ProxyBridgeActivity.class.getName(),sent.getComponent().getClassName());
        assertEquals(second,sent.getStringExtra("var1"));
        assertEquals("sample.SHOW",sent.getAction());
        assertEquals(2,sent.getIntExtra("page",0));
        // An intent that names no plug-in class goes out unchanged.
        proxy.startActivity(new Intent(Intent.ACTION_VIEW));
        assertEquals(Intent.ACTION_VIEW,shadowOf(proxy).getNextStartedActivity().getAction());
    }

    @Test
    public void refusesAnEmptyStartAndFinishesOnAClassThatIsNoPlugin(){
        // An empty class name or a null context starts nothing.
        ProxyBridgeActivity.start(host,"");
        ProxyBridgeActivity.start(null,loader.getLauncherName());
        assertNull(shadowOf(host).getNextStartedActivity());
        // Both a missing class and a class that does not implement IActivityPlugin make the proxy
        // finish during create.
        assertTrue(proxyFor("sample.plugin.Missing").create().get().isFinishing());
        assertTrue(proxyFor("java.lang.Object").create().get().isFinishing());
    }
}
