// Stand-in for Realm's query: filters and sorts the stored objects of one class, reading their fields by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private String sortField;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        conditions.add(o -> Boolean.valueOf(value).equals(get(o, fieldName)));
        return this;
    }

    /** INSENSITIVE is the only case the app asks for. */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        // The casing argument is ignored and matching is always case-insensitive, whereas Realm
        // honours Case.SENSITIVE too.
        conditions.add(o -> {
            Object field = get(o, fieldName);
            return field != null && field.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
        });
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    /** DESCENDING is the only order the app asks for. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        // The order argument is ignored and findAll always sorts descending, where Realm sorts in
        // the order asked.
        sortField = fieldName;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // A snapshot built at call time, unlike Realm's results, which stay live and follow later
        // changes to the data.
        RealmResults<E> results = new RealmResults<>();
        for (Object o : Realm.stored(clazz)) {
            if (conditions.stream().allMatch(c -> c.test(o))) {
                results.add(clazz.cast(o));
            }
        }
        if (sortField != null) {
            results.sort((a, b) -> ((Comparable<Object>) get(b, sortField)).compareTo(get(a, sortField)));
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    static Object get(Object o, String fieldName) {
        try {
            Field field = o.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
