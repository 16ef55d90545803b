/*
 * Contract for a plug-in activity: attach hands it the proxy Activity, and the proxy's lifecycle
 * callbacks follow.
 */
package dc.android.libs.plugin;

import android.app.Activity;
import android.os.Bundle;

public interface IActivityPlugin {

    void attach(Activity proxy);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();
}
