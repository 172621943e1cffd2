/*
 * Loads the home screen content in two stages. The "home.json" file is read through
 * JsonAssetLoader, and when that stream completes or fails, a remote request follows. A remote
 * response that parses successfully is written back to "home.json", so the next load starts from
 * it. Parsing turns the response's "top" and "bottom" arrays into elements and its "config" list
 * into entries, replaces the three shared lists while holding the lock on HomeDataLoader.class,
 * and posts a HomeUpdateEvent. The remote request also posts a LoadingFinishEvent with its
 * outcome, and setResourcePath lets later download results patch a bottom resource item in place.
 */
package com.LorreLio.potobase.home.data;

import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.Analytics;
import com.LorreLio.potobase.utils.StringUtil;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.file.CacheDirManager.JsonAssetLoader;
import com.LorreLio.potobase.utils.file.CacheDirManager.JsonFileWriter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;

public class HomeDataLoader {
    /**
     * Written only by applyHome, together with topItems and items, and each swap is done under the
     * HomeDataLoader.class lock; configs holds the entries from the latest accepted response.
     */
    final List<HomeConfig> configs = new ArrayList<>();
    final List<HomeElement> topItems = new ArrayList<>();
    /**
     * Bottom elements from the latest accepted response, sorted so resources without a local path
     * come first; this is the list setResourcePath searches.
     */
    final List<HomeElement> items = new ArrayList<>();

    /**
     * Returns the shared list itself, which applyHome clears and refills in place, so a caller
     * keeping the reference sees every later reload.
     */
    public List<HomeElement> getItems() {
        return items;
    }

    /**
     * The fetch is started from both onCompleted and onError, so a missing or unreadable file
     * still leads to a network request; a readable file is parsed in onNext first, before
     * completion starts the fetch.
     */
    public void loadCachedHome() {
        new JsonAssetLoader("home.json")
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        fetchRemoteHome();
                    }

                    @Override
                    public void onError(Throwable e) {
                        fetchRemoteHome();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        handleResponse(json);
                    }

                    // The parse result is ignored here, because content read from the file is
                    // never written back.
                    public void handleResponse(JSONObject json) {
                        parseHome(json);
                    }
                });
    }

    /**
     * Callbacks run on the io scheduler's thread, since no observeOn is applied. onCompleted posts
     * LoadingFinishEvent(true) and onError posts LoadingFinishEvent(false), and the activity uses
     * that flag to decide whether to show its error tip.
     */
    public void fetchRemoteHome() {
        RESTfulFactory.getInstance().createJson(HomeResponse.class)
                .getHomeData(Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        EventBus.getInstance().post(new LoadingFinishEvent(true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getInstance().post(new LoadingFinishEvent(false));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        handleResponse(json);
                    }

                    public void handleResponse(final JSONObject json) {
                        // The raw response is saved to "home.json" only when parseHome accepts it
                        // (code 1 with a "data" object); the writer's callbacks do nothing with
                        // the result.
                        if (parseHome(json)) {
                            new JsonFileWriter(json, "home.json")
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<String>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(String s) {
                                            handleSaved(s);
                                        }

                                        public void handleSaved(String uri) {

                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Finds the first "resource" element in items whose id matches and stores the path on it,
     * returning true; with duplicate ids only the first match is updated, and topItems is never
     * searched. The class lock keeps this from interleaving with applyHome's clear and refill.
     */
    public boolean setResourcePath(int id, String absolutePath) {
        synchronized (HomeDataLoader.class) {
            for (HomeElement element : items) {
                if (element.type.equals("resource")) {
                    ResourceItem item = (ResourceItem) element.getData();
                    if (item.realmGet$id() == id) {
                        item.realmSet$absolutePath(absolutePath);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false and leaves every list untouched only when "code" or "data" is missing or
     * "code" is not 1. Past that check it always applies and returns true, even if "top", "bottom"
     * or "config" fail to parse, and those parts are then left unset in HomeData.
     */
    private boolean parseHome(JSONObject json) {
        JSONObject data;
        try {
            if (json.getInt("code") != 1) {
                return false;
            }
            data = (JSONObject) json.get("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        HomeData homeData = new HomeData();
        try {
            // Both arrays share one try, so a missing "top" also leaves "bottom" unset.
            homeData.setTop(data.getJSONArray("top"));
            homeData.setBottom(data.getJSONArray("bottom"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<HomeConfig>>() {
            }.getType();
            // A missing "config" key throws JSONException here and leaves the configs in HomeData
            // unset, which applyHome treats as an empty list.
            homeData.setConfigs(gson.<List<HomeConfig>>fromJson(data.get("config").toString(), type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        applyHome(homeData);
        return true;
    }

    /**
     * Each new list is built without the lock and then swapped in with clear and addAll under it.
     * Readers therefore never see a half-built list, though the three swaps are separate, so
     * configs can already be new while items is still old. The Realm instance opened here serves
     * HomeElement.fromJson and is closed once the bottom list is built.
     */
    private void applyHome(HomeData homeData) {
        List<HomeConfig> newConfigs = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        if (homeData.getConfigs() != null) {
            newConfigs.addAll(homeData.getConfigs());
        }
        for (HomeConfig config : newConfigs) {
            // Only the "showRateAfterDownload" key is acted on; its value is read with
            // Integer.parseInt, so "3" passes 3 to Analytics.
            if (config != null && config.key != null && config.value != null &&
                    config.key.equals("showRateAfterDownload")) {
                Analytics.setShowRateAfterDownload(Integer.parseInt(config.value));
            }
        }

        synchronized (HomeDataLoader.class) {
            configs.clear();
            configs.addAll(newConfigs);
        }

        List<HomeElement> newTop = new ArrayList<>();
        if (homeData.getTop() != null) {
            for (int i = 0; i < homeData.getTop().length(); i++) {
                try {
                    // A bad entry is skipped on its own, whether it throws JSONException or
                    // fromJson returns null, so one broken element does not drop the rest of the
                    // array.
                    HomeElement element = HomeElement.fromJson(realm, homeData.getTop().getJSONObject(i));
                    if (element != null)
                        newTop.add(element);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (HomeDataLoader.class) {
            topItems.clear();
            topItems.addAll(newTop);
        }

        List<HomeElement> newItems = new ArrayList<>();
        if (homeData.getBottom() != null) {
            for (int i = 0; i < homeData.getBottom().length(); i++) {
                try {
                    HomeElement element = HomeElement.fromJson(realm, homeData.getBottom().getJSONObject(i));
                    if (element != null)
                        newItems.add(element);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Resources without a local path come before downloaded ones.
        Collections.sort(newItems, new Comparator<HomeElement>() {
            @Override
            public int compare(HomeElement lhs, HomeElement rhs) {
                String path1 = null;
                String path2 = null;
                if (lhs.type.equals("resource")) {
                    path1 = ((ResourceItem) lhs.getData()).realmGet$absolutePath();
                }
                if (rhs.type.equals("resource")) {
                    path2 = ((ResourceItem) rhs.getData()).realmGet$absolutePath();
                }
                if (StringUtil.isEmpty(path1) && !StringUtil.isEmpty(path2)) {
                    return -1;
                } else if (!StringUtil.isEmpty(path1) && StringUtil.isEmpty(path2)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        synchronized (HomeDataLoader.class) {
            items.clear();
            items.addAll(newItems);
        }
        realm.close();

        // Posted from the io thread that ran the parse, which is why the activity's handlers
        // re-post their work onto a view.
        EventBus.getInstance().post(new HomeUpdateEvent());
    }
}
