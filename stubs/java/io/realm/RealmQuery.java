// Stand-in for Realm's RealmQuery (Realm is not served here): filters stored objects by int fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final Class<E> type;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Class<E> type) {
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, int value) {
        conditions.add(new Object[]{field, value});
        return this;
    }

    public E findFirst() {
        for (E object : Realm.snapshot(type)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Finds every object of the class; the results fill in on the main looper, as an asynchronous
     * query does, and stay live.
     */
    public RealmResults<E> findAllAsync() {
        // The equalTo conditions are never applied here, unlike Realm, which filters asynchronous
        // results as findAll does.
        final RealmResults<E> results = new RealmResults<>(type);
        results.clear();
        Realm.MAIN.post(new Runnable() {
            @Override
            public void run() {
                results.notifyListeners();
            }
        });
        return results;
    }

    private boolean matches(E object) {
        try {
            for (Object[] condition : conditions) {
                Field field = Realm.field(object.getClass(), (String) condition[0]);
                if (!condition[1].equals(field.get(object))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
