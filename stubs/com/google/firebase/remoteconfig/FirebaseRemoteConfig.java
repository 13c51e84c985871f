/*
 * Stand-in for Firebase Remote Config, whose served version lacks setDefaults(int) and activateFetched():
 * only what the app calls. It reads the defaults from the app's XML resource; no remote config server
 * exists here, so a fetch brings no remote value and the defaults stay in force.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /***
     * Reads the defaults of an XML resource of entries: defaultsMap/entry/key and value.
     */
    public void setDefaults(int resourceId) {
        // Without a google-services configuration no FirebaseApp holds the context: the running
        // application gives it.
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    mDefaults.put(key, parser.getText().trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable remote config defaults " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /***
     * Fetches the remote values: there is no server here, so the fetch completes with none.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /***
     * @return false: no fetched value is there to replace a default.
     */
    public boolean activateFetched() {
        return false;
    }

    public long getLong(String key) {
        String value = mDefaults.get(key);
        return value == null ? 0L : Long.parseLong(value);
    }
}
