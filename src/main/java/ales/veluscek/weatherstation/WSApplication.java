/*
 * Enables multidex by installing the app's extra dex files as soon as the base context is
 * attached.
 */
package ales.veluscek.weatherstation;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class WSApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
