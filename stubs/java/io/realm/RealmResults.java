// Stand-in for Realm's RealmResults (Realm is not served here): a live list of every stored object
// of one class. After each write it is refilled and its listeners are told, on the main looper.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordinary mutable list, unlike Realm's RealmResults, whose add and clear throw
 * UnsupportedOperationException.
 */
public class RealmResults<E> extends ArrayList<E> {
    private final Class<E> type;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(Class<E> type) {
        this.type = type;
        refresh();
    }

    void refresh() {
        clear();
        addAll(Realm.snapshot(type));
    }

    void notifyListeners() {
        refresh();
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        Realm.watch(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            Realm.unwatch(this);
        }
    }

    /**
     * Removes all change listeners.
     */
    public void removeAllChangeListeners() {
        listeners.clear();
        Realm.unwatch(this);
    }
}
