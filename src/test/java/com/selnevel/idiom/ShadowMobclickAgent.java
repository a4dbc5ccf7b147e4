package com.selnevel.idiom;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the Umeng events that the app sends, so that a test can read them.
 */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    public static final List<String> events = new ArrayList<String>();
    public static final List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();

    @Implementation
    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        events.add(eventId);
        values.add(map);
    }
}
