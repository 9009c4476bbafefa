// Stand-in for the analytics agent that the app names com.e.a.b (here b_2; not served by any
// registry). Plain: a(Context, event) records the event in events and reports it nowhere.
package com.e.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void a(Context context, String event) {
        events.add(event);
    }
}
