// Stand-in for ActiveAndroid's com.activeandroid.app.Application (not served by any registry):
// an Application that opens the app's ActiveAndroid database at start.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
