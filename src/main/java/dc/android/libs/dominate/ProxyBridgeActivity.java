/*
 * Runs plugin activities inside one declared host activity. start and startActivity put the plugin
 * class name in the "var1" extra; onCreate loads that class through PluginLoadInstance's class
 * loader and, if it implements IActivityPlugin, attaches it and forwards each lifecycle callback
 * to it before the framework's own. Resources, assets and class loader are redirected to the
 * plugin, so PluginLoadInstance must be initialised before a proxy is launched; when no plugin is
 * attached, the activity finishes.
 */
package dc.android.libs.dominate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import dc.android.libs.plugin.IActivityPlugin;
import dc.common.Logger;
import dc.common.utils.StringUtils;

public class ProxyBridgeActivity extends FragmentActivity {

    public static void start(Context context,String target){
        Logger.w(target,context);
        // A null context or empty class name launches nothing.
        if(null == context || StringUtils.isEmpty(target)){
            return;
        }
        Intent starter = new Intent(context,ProxyBridgeActivity.class);
        starter.putExtra("var1",target);
        context.startActivity(starter);
    }

    private IActivityPlugin plugin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = this.getIntent().getStringExtra("var1");
        Logger.w(this.getClass().getSimpleName(),className,savedInstanceState);
        loadPluginActivity(className);
    }

    protected void loadPluginActivity(String className){
        try {
            Class<?> clazz = PluginLoadInstance.getInstance().getDexClassLoader().loadClass(className);
            // Needs an accessible no-argument constructor; otherwise InstantiationException or
            // IllegalAccessException is thrown and only printed.
            Object object = clazz.newInstance();

            Logger.w(this.getClass().getSimpleName(),clazz,object,object instanceof IActivityPlugin,this,this instanceof Activity);

            if(object instanceof IActivityPlugin){
                plugin = (IActivityPlugin)object;
                plugin.attach(this);
                // A new empty Bundle is passed, so savedInstanceState never reaches the plugin.
                plugin.onCreate(new Bundle());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e){
            e.printStackTrace();
        } catch (AbstractMethodError e) {
            e.printStackTrace();
        }

        Logger.w(this.getClass().getSimpleName(),plugin);
        // Covers both a load failure and a loaded object that does not implement IActivityPlugin.
        if(null == plugin) {
            this.finish();
        }

    }

    @Override
    public void startActivity(Intent intent) {
        // Intents with no explicit component pass through unchanged; only explicit ones are
        // redirected.
        if(null == intent.getComponent()){
            super.startActivity(intent);
            return;
        }
        // The copy keeps action, data, extras and flags but targets the proxy, and the wanted
        // class goes into "var1", so starting plugin class a.B opens a new ProxyBridgeActivity
        // whose onCreate loads a.B from the plugin archive.
        Intent proxy = new Intent(intent).setClass(this,ProxyBridgeActivity.class);
        proxy.putExtra("var1",intent.getComponent().getClassName());
        super.startActivity(proxy);
    }

    @Override
    public void onStart() {
        // Each lifecycle method calls the plugin before super, and only once onCreate has attached
        // one.
        if(isParasitic()){
            plugin.onStart();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if(isParasitic()){
            plugin.onResume();
        }
        super.onResume();
    }

    @Override
    public void onRestart() {
        if(isParasitic()){
            plugin.onRestart();
        }
        super.onRestart();
    }

    @Override
    public void onPause() {
        if(isParasitic()){
            plugin.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if(isParasitic()){
            plugin.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(isParasitic()){
            plugin.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        // Layouts, strings and drawables looked up through this activity come from the plugin
        // archive's resource table, not the host's.
        return PluginLoadInstance.getInstance().getResources();
    }

    public AssetManager getAssets() {
        return PluginLoadInstance.getInstance().getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        // Class lookups through this activity go to the plugin loader, which still reaches host
        // classes through its parent.
        return PluginLoadInstance.getInstance().getDexClassLoader();
    }

    private boolean isParasitic(){
        return null != plugin;
    }
}
