/*
 * Stores the application context in a static field at app start; getAppContext returns null until
 * onCreate has run.
 */
package studio.galtalin.ycm;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class YcmApplication extends MultiDexApplication {
    static Context appContext;

    public static Context getAppContext() {
        return YcmApplication.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YcmApplication.appContext = this.getApplicationContext();
    }
}
