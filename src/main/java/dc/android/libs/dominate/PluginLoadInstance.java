/*
 * Loads an external APK at runtime as a plugin and keeps, in one process-wide instance, the class
 * loader, resources and package metadata that host components use to run its code. init must run
 * first: setContext stores the application context that loadApk needs for the optimized-dex
 * directory, the package manager and the display configuration, and loadApk fills the three fields
 * that every getter reads. Getters called before loadApk return null or throw.
 */
package dc.android.libs.dominate;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import dc.android.common.BridgeContext;
import dc.common.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class PluginLoadInstance {

    private PluginLoadInstance(){}

    public static PluginLoadInstance getInstance(){
        return Holder.instance;
    }

    /**
     * The JVM runs this holder's initialiser once, on the first getInstance call, so the instance
     * is created lazily.
     */
    private static class Holder{
        private static PluginLoadInstance instance = new PluginLoadInstance();
    }

    private Context ctx;

    private DexClassLoader classLoader;

    private Resources resources;

    private PackageInfo packageInfo;


    public void init(Context ctx,String pluginPath){
        setContext(ctx);
        loadApk(pluginPath);
        if(BridgeContext.isDebug){
            showInfo();
        }
    }

    public void setContext(Context ctx){
        // The application context is kept instead of the caller's, so a passed Activity is not
        // held by the singleton.
        this.ctx = ctx.getApplicationContext();
    }

    public void loadApk(String dexPath){
        Logger.w(this.getClass().getSimpleName(),dexPath);

        String dexOptFile = ctx.getDir("dex",Context.MODE_PRIVATE).getAbsolutePath();
        // The host class loader is the parent, so by parent delegation classes the host already
        // has resolve there first, and only the rest come from the plugin archive; the null
        // library path means no native libraries are searched.
        classLoader = new DexClassLoader(dexPath,dexOptFile,null,ctx.getClassLoader());

        // GET_ACTIVITIES fills packageInfo.activities, which getLauncherName and showInfo walk;
        // the result is null if the archive cannot be parsed.
        packageInfo = ctx.getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES);

        // Hidden addAssetPath makes the plugin's resources reachable through a fresh AssetManager
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();
            AssetManager.class.getDeclaredMethod("addAssetPath",String.class).invoke(assetManager,dexPath);
        } catch (InstantiationException e) {
            // Any reflection failure aborts loading with an unchecked exception, so resources is
            // not rebuilt by this call.
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        Logger.w(this.getClass().getSimpleName(),assetManager,ctx.getResources().getDisplayMetrics(),ctx.getResources().getConfiguration());
        // Plugin assets are paired with the host's display metrics and configuration, so plugin
        // resources resolve for the current screen and locale.
        resources = new Resources(assetManager,ctx.getResources().getDisplayMetrics(),ctx.getResources().getConfiguration());

    }

    public DexClassLoader getDexClassLoader() {
        return classLoader;
    }

    public Resources getResources() {
        return resources;
    }

    public PackageInfo getPackageInfo(){
        return packageInfo;
    }

    public AssetManager getAssets() {
        return resources.getAssets();
    }

    public String getLauncherName(){
        // Takes the first activity in the archive's manifest order; at least one activity must
        // have been parsed.
        return packageInfo.activities[0].name;
    }

    public void showInfo(){
        Logger.w(this.getClass().getSimpleName(),classLoader);
        for(ActivityInfo info:packageInfo.activities){
            Logger.w(info.name);
        }
        try {
            // An empty path lists the top level of the plugin's assets folder.
            for (String file:resources.getAssets().list("")){
                Logger.w(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
