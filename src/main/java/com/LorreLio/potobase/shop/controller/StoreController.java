/*
 * loadData fetches the sections on an io thread and handles the result on the main thread: store
 * writes every resource into Realm, the shown list is replaced in place, and a StoreEvent with
 * null data is published. A failure publishes the error instead and leaves the list unchanged.
 * EVENTS is static, so subscribers hear the loads of every instance.
 */
package com.LorreLio.potobase.shop.controller;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Loads the store's sections from the server into the list the store screen shows, and keeps their
 * resources in Realm so that detail screens find them. Each load ends with a StoreEvent.
 */
public class StoreController {
    /**
     * One section as decoded from the response; store writes its items into Realm.
     */
    public static class StoreData {
        public String title;
        public int viewType;
        public List<ResourceItem> items;
    }

    /**
     * The end of a load: error is null when it succeeded; data is null when the whole list changed.
     */
    public static class StoreEvent {
        public final Throwable error;
        public final StoreData data;

        public StoreEvent(Throwable error, StoreData data) {
            this.error = error;
            this.data = data;
        }
    }

    /**
     * PublishSubject passes a subscriber only the events that come after it subscribes, so
     * subscribe before calling loadData.
     */
    private static final PublishSubject<StoreEvent> EVENTS = PublishSubject.create();

    /**
     * getStoreData hands this list out by reference, and onNext clears and refills it, so callers
     * see each reload without asking again.
     */
    private final List<StoreData> storeData = new ArrayList<>();
    private Subscription subscription;

    public static Observable<StoreEvent> getEventObservable() {
        return EVENTS;
    }

    public List<StoreData> getStoreData() {
        return storeData;
    }

    public void loadData() {
        subscription = RESTfulFactory.handleRequest(RESTfulFactory.getInstance().create(StoreApi.class)
                .getStoreList(PotoApplication.getInstance().getVersionCode()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StoreData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        EVENTS.onNext(new StoreEvent(e, null));
                    }

                    @Override
                    public void onNext(List<StoreData> sections) {
                        // Realm is written before the list changes, so a screen reacting to the
                        // event finds each resource already stored.
                        store(sections);
                        storeData.clear();
                        storeData.addAll(sections);
                        EVENTS.onNext(new StoreEvent(null, null));
                    }
                });
    }

    /**
     * Keeps each resource in Realm, with the download path of the copy already stored.
     */
    private static void store(List<StoreData> sections) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (StoreData section : sections) {
            for (ResourceItem item : section.items) {
                // Looks up the stored row by id and copies its absolutePath onto the incoming
                // item, since copyToRealmOrUpdate overwrites each field with the incoming values.
                ResourceItem stored = realm.where(ResourceItem.class).equalTo("id", item.realmGet$id()).findFirst();
                if (stored != null) {
                    item.realmSet$absolutePath(stored.realmGet$absolutePath());
                }
            }
            realm.copyToRealmOrUpdate(section.items);
        }
        // All sections go into one transaction, which is committed before the instance is closed.
        realm.commitTransaction();
        realm.close();
    }

    public void release() {
        // The field is null until loadData runs, and it holds only the latest request.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
