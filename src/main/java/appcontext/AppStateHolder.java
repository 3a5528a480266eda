/*
 * A process-wide singleton that hands out the current activity, app context, screen orientation
 * and app settings by asking a provider set through initializeApp. Until initializeApp runs, or
 * when it is given null, the getters return null, and orientation returns ORIENTATION_UNDEFINED. A
 * later initializeApp call replaces the provider.
 */
package appcontext;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public class AppStateHolder {
    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static AppStateHolder instance = new AppStateHolder();
    private AppStateProvider provider;

    public static AppStateHolder getInstance() {
        return instance;
    }

    private AppStateHolder() {
    }

    public interface AppStateProvider {
        Activity getCurrentActivity();

        Context getAppContext();
    }

    public void initializeApp(AppStateProvider provider) {
        this.provider = provider;
    }

    public Activity getCurrentActivity() {
        if (provider == null)
            return null;

        return provider.getCurrentActivity();
    }

    public int getCurrentOrientation() {
        // ORIENTATION_UNDEFINED when no provider or activity is available.
        if (provider == null || provider.getCurrentActivity() == null)
            return Configuration.ORIENTATION_UNDEFINED;

        // Reads the orientation field of the activity's current Configuration, such as
        // ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
        return provider
                .getCurrentActivity()
                .getResources()
                .getConfiguration()
                .orientation;
    }

    public Context getAppContext() {
        if (provider == null) {
            return null;
        }
        return provider.getAppContext();
    }

    /** The app's own settings, such as the stream cookies; null before initializeApp. */
    public SharedPreferences getAppSettings() {
        Context context = getAppContext();
        // Opens the private preferences file named "app_settings"; each call asks the context
        // again rather than caching the result.
        return context == null ? null : context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }
}
