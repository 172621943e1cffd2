// Stand-in for Realm (not served here): one in-memory store per process. Objects are kept as
// given; writes inside a transaction tell the live results after the commit, on the main looper.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Class<?>, List<Object>> STORE = new LinkedHashMap<>();
    private static final List<RealmResults<?>> WATCHED = new ArrayList<>();

    private boolean closed;

    public static Realm getDefaultInstance() {
        // Always a new instance over the one shared store, unlike Realm, which returns the
        // thread's cached, reference-counted instance.
        return new Realm();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(type);
    }

    /**
     * The body is empty, so writes work without a transaction here, unlike Realm, which throws
     * IllegalStateException for a write outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        changed();
    }

    /**
     * Runs the transaction on a background thread, then tells the live results.
     */
    public void executeTransactionAsync(final Transaction transaction) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                transaction.execute(Realm.this);
                changed();
            }
        }).start();
    }

    /**
     * Inserts each object, or replaces the stored one with the same id.
     */
    public <E> void copyToRealmOrUpdate(Iterable<E> objects) {
        // Stores the given objects themselves and returns nothing, unlike Realm, which returns
        // managed copies; the key here is the field named id.
        synchronized (STORE) {
            for (E object : objects) {
                List<Object> stored = objectsOf(object.getClass());
                Object id = idOf(object);
                int index = -1;
                for (int i = 0; i < stored.size(); i++) {
                    if (id != null && id.equals(idOf(stored.get(i)))) {
                        index = i;
                    }
                }
                if (index >= 0) {
                    stored.set(index, object);
                } else {
                    stored.add(object);
                }
            }
        }
    }

    public void delete(Class<?> type) {
        synchronized (STORE) {
            objectsOf(type).clear();
        }
    }

    /**
     * Writes every stored object as JSON, one class after another.
     */
    public void writeCopyTo(File file) {
        synchronized (STORE) {
            // Writes Gson JSON, unlike Realm, which writes a copy of the database file.
            try (FileWriter writer = new FileWriter(file)) {
                new Gson().toJson(STORE.values(), writer);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> snapshot(Class<E> type) {
        synchronized (STORE) {
            return new ArrayList<>((List<E>) objectsOf(type));
        }
    }

    static void watch(RealmResults<?> results) {
        synchronized (WATCHED) {
            if (!WATCHED.contains(results)) {
                WATCHED.add(results);
            }
        }
    }

    static void unwatch(RealmResults<?> results) {
        synchronized (WATCHED) {
            WATCHED.remove(results);
        }
    }

    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + type.getName());
    }

    private static List<Object> objectsOf(Class<?> type) {
        List<Object> stored = STORE.get(type);
        if (stored == null) {
            stored = new ArrayList<>();
            STORE.put(type, stored);
        }
        return stored;
    }

    private static Object idOf(Object object) {
        try {
            return field(object.getClass(), "id").get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void changed() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<RealmResults<?>> watched;
                synchronized (WATCHED) {
                    watched = new ArrayList<>(WATCHED);
                }
                for (RealmResults<?> results : watched) {
                    results.notifyListeners();
                }
            }
        });
    }
}
