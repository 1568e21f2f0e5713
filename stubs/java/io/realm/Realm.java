// Stand-in for the Realm database: keeps the stored objects in memory, by class, for the life of the process.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final Map<Class<?>, List<Object>> store = new HashMap<>();
    private static final ThreadLocal<Realm> threadInstance = new ThreadLocal<>();
    // How many getDefaultInstance() calls on this thread are not closed yet.
    private int count;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    /** Hands the thread's open instance, opening one if there is none, and counts it. */
    public static Realm getDefaultInstance() {
        Realm realm = threadInstance.get();
        if (realm == null) {
            realm = new Realm();
            threadInstance.set(realm);
        }
        realm.count++;
        return realm;
    }

    /** Releases one count; the instance is closed once none is left. */
    public void close() {
        count--;
        if (count == 0) {
            threadInstance.remove();
        }
    }

    private void checkOpen() {
        if (count <= 0) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    public void beginTransaction() {
        checkOpen();
    }

    public void commitTransaction() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /** Runs the transaction later on this thread's looper, then calls onSuccess there. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        new Handler(Looper.myLooper()).post(() -> {
            Realm realm = getDefaultInstance();
            realm.executeTransaction(transaction);
            realm.close();
            onSuccess.onSuccess();
        });
    }

    /** Replaces the stored object of the same class with the same @PrimaryKey, or adds it. */
    public void insertOrUpdate(RealmObject object) {
        List<Object> objects = store.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
        String key = null;
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field.getName();
            }
        }
        Object value = RealmQuery.get(object, key);
        for (int i = 0; i < objects.size(); i++) {
            if (Objects.equals(value, RealmQuery.get(objects.get(i), key))) {
                objects.set(i, object);
                return;
            }
        }
        objects.add(object);
    }

    public void deleteAll() {
        store.clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    static List<Object> stored(Class<?> clazz) {
        List<Object> objects = store.get(clazz);
        return objects == null ? Collections.emptyList() : objects;
    }
}
