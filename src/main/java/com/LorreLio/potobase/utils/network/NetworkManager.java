/*
 * Holds the poster tags fetched from the server. loadPosterTags subscribes on an io thread to the
 * tag API for the app's version code and unwraps the envelope through handleRequest. It then
 * stores the list, and getPosterTags reads whatever has arrived so far.
 */
package com.LorreLio.potobase.utils.network;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;

import java.util.List;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * Server data the app fetches once when it starts and keeps: the poster tags.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    /**
     * volatile, so a list set on the io thread is seen by other threads that read it.
     */
    private volatile List<String> posterTags;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * The poster tags, or null until the server has told them.
     */
    public List<String> getPosterTags() {
        return posterTags;
    }

    public void loadPosterTags() {
        RESTfulFactory.handleRequest(RESTfulFactory.getInstance().create(PosterTagApi.class)
                .getPosterTags(PotoApplication.getInstance().getVersionCode()))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure, including a server code other than 1, leaves the tags as they
                        // were: null if never loaded.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<String> tags) {
                        posterTags = tags;
                    }
                });
    }
}
