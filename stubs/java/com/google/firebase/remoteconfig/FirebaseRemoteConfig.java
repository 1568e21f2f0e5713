// Stand-in for Firebase Remote Config: there is no settings server, so a fetch fails unless a test gave the server's values.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Map<String, Object> server = new HashMap<>();
    private Map<String, Object> fetched = new HashMap<>();
    private Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** What the settings server holds, as on a new install: nothing fetched or activated yet. Fetches succeed while it is not empty. */
    public void setServerValues(Map<String, Object> serverValues) {
        server = serverValues;
        fetched = new HashMap<>();
        values = new HashMap<>();
    }

    public Task<Void> fetch() {
        if (server.isEmpty()) {
            return Tasks.forException(new Exception("No settings server"));
        }
        fetched = new HashMap<>(server);
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return fetch();
    }

    /** The getters read the fetched values once this completes, later on the main thread; true when they changed. */
    public Task<Boolean> activate() {
        TaskCompletionSource<Boolean> activated = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean changed = !fetched.equals(values);
            values = fetched;
            activated.setResult(changed);
        });
        return activated.getTask();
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
