// Stand-in for ActiveAndroid (not served by any registry): opens the app's database.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
    public static void initialize(Context context) {
    }
}
