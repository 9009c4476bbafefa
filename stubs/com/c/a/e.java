// Stand-in for the leak watcher that the app names com.c.a.e (not served under that name).
// Plain: it watches nothing. The app calls it only when isDebugLeak is true.
package com.c.a;

import android.app.Application;

public class e {
    public static void a(Application application) {
    }
}
