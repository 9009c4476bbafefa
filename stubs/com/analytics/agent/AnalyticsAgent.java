// Stand-in for the analytics agent com.analytics.agent.AnalyticsAgent (not served by any registry). Plain:
// onEvent records the event in events and reports it nowhere.
package com.analytics.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyticsAgent {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String event) {
        events.add(event);
    }
}
