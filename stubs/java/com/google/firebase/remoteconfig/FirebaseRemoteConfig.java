// Stand-in for Firebase Remote Config: there is no settings server, so a fetch fails unless values were given.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Fetches succeed, and the getters read these values, while the map is not empty. */
    public void setDefaultsAsync(Map<String, Object> defaults) {
        values = defaults;
    }

    public Task<Void> fetch() {
        if (values.isEmpty()) {
            return Tasks.forException(new Exception("No settings server"));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return fetch();
    }

    public void activate() {
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(values.get(key)));
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0 : Long.parseLong(String.valueOf(value));
    }
}
