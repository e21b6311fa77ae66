// Stand-in for Alibaba Cloud push's AndroidPopupActivity (com.alibaba.sdk.android.push), not
// served by any registry here: only what this app uses. No push service is reached. A tapped
// notification starts the app's subclass with the notice in the intent: "title", "summary", and
// every other String extra as the notice's extras; onCreate hands them to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** The activity a tapped system notice opens. */
public abstract class AndroidPopupActivity extends Activity {

    public static final String TITLE = "title";
    public static final String SUMMARY = "summary";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        Map<String, String> extMap = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!TITLE.equals(key) && !SUMMARY.equals(key) && value instanceof String) {
                extMap.put(key, (String) value);
            }
        }
        onSysNoticeOpened(extras.getString(TITLE), extras.getString(SUMMARY), extMap);
    }

    /** A system notice was tapped: its title, summary and extras. */
    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
