/*
 * Tests HomeDataLoader, which shows a home list from a cached home.json and then replaces it with
 * the server's answer when that answer has code 1. It announces the end of each load with a
 * LoadingFinishEvent on the shared EventBus, and the test registers itself on the bus to catch
 * that event. Tests rewrite the server's home.json under ServerStandIn.DATA, and tearDown restores
 * its original bytes. Other checks cover resources already stored in Realm moving to the end of
 * the list, and RESTfulFactory.handleRequest passing data on only for code 1.
 */
package com.LorreLio.potobase.home.data;

import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.apimanager.HttpResponse;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.file.CacheDirManager;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HomeDataLoaderTest {
    private static final Path SERVER_HOME = ServerStandIn.DATA.resolve("home.json");
    private final HomeDataLoader loader = new HomeDataLoader();
    private LoadingFinishEvent finished;
    /**
     * The server file's original bytes, read before each test and written back after it, because
     * tests overwrite that file.
     */
    private byte[] serverHome;

    /**
     * Receives the event posted when a load ends; load() polls until this field is set.
     */
    @Subscribe
    public void onFinished(LoadingFinishEvent event) {
        finished = event;
    }

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        serverHome = Files.readAllBytes(SERVER_HOME);
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering stops this instance from receiving events posted by later tests.
        EventBus.getInstance().unregister(this);
        Files.write(SERVER_HOME, serverHome);
    }

    private static File cachedHome() {
        return new File(CacheDirManager.getInstance().getCacheDirPath(), "home.json");
    }

    private static void writeCache(String name) throws Exception {
        // A minimal cached answer with code 1 and one bottom resource, id 900, named by the
        // argument, so tests can tell cached items from server items by name.
        String json = "{\"code\":1,\"data\":{\"top\":[],\"bottom\":[{\"type\":\"resource\",\"data\":{\"id\":900,\"displayName\":\""
                + name + "\",\"mainCover\":{\"url\":\"x\"}}}],\"config\":[]}}";
        Files.write(cachedHome().toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private void load() throws Exception {
        loader.loadCachedHome();
        // finished stays null until the event arrives, so a test that loads twice must reset it
        // first.
        ServerStandIn.waitFor(() -> finished != null);
    }

    @Test
    public void theServersAnswerReplacesTheCachedHomeAndIsCached() throws Exception {
        writeCache("Cached");
        load();
        assertTrue(finished.isSuccess());
        // The server's answer gives 4 items and is written back to the cache; "Spring stickers"
        // comes only from the server data.
        assertEquals(4, loader.getItems().size());
        assertTrue(new String(Files.readAllBytes(cachedHome().toPath()), StandardCharsets.UTF_8).contains("Spring stickers"));
    }

    @Test
    public void anAnswerWithAnotherCodeIsDroppedAndAFailedRequestIsReported() throws Exception {
        writeCache("Cached");
        // A well-formed answer with code 0 is ignored: the cached item stays shown and the cache
        // file keeps its content.
        Files.write(SERVER_HOME, "{\"code\":0,\"msg\":\"maintenance\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        load();
        // The cached home stays shown.
        assertEquals("Cached", ((ResourceItem) loader.getItems().get(0).getData()).realmGet$displayName());
        assertTrue(new String(Files.readAllBytes(cachedHome().toPath()), StandardCharsets.UTF_8).contains("Cached"));

        finished = null;
        // Unparseable JSON makes the request itself fail, which is reported as an unsuccessful
        // finish.
        Files.write(SERVER_HOME, "{broken".getBytes(StandardCharsets.UTF_8));
        load();
        assertFalse(finished.isSuccess());
    }

    @Test
    public void downloadedResourcesGoLastAndTheirPathIsSetById() throws Exception {
        // With no cache file the list comes from the server alone.
        cachedHome().delete();
        ResourceItem stored = new ResourceItem();
        stored.realmSet$id(101);
        stored.realmSet$absolutePath("/downloaded/101");
        // A stored resource with id 101 counts as downloaded; after loading it is last in the
        // list, while 102 leads.
        Realm.getDefaultInstance().copyToRealmOrUpdate(Collections.singletonList(stored));
        load();
        List<HomeElement> items = loader.getItems();
        assertEquals(101, ((ResourceItem) items.get(items.size() - 1).getData()).realmGet$id());
        assertEquals(102, ((ResourceItem) items.get(0).getData()).realmGet$id());

        // setResourcePath finds the item by id, here 105 at index 2, and returns false when no
        // item has that id.
        assertTrue(loader.setResourcePath(105, "/downloaded/105"));
        assertEquals("/downloaded/105", ((ResourceItem) items.get(2).getData()).realmGet$absolutePath());
        assertFalse(loader.setResourcePath(999, "/nowhere"));
        // Stored resources are cleared so later tests start with no downloads.
        Realm.getDefaultInstance().delete(ResourceItem.class);
    }

    @Test
    public void handleRequestPassesDataOnlyForCodeOne() {
        HttpResponse<String> good = new HttpResponse<>();
        good.code = 1;
        good.data = "data";
        // Code 1 unwraps to the data field; any other code, here 2, fails the observable with an
        // error whose message contains the code.
        assertEquals("data", RESTfulFactory.handleRequest(Observable.just(good)).toBlocking().single());

        HttpResponse<String> bad = new HttpResponse<>();
        bad.code = 2;
        bad.data = "data";
        try {
            RESTfulFactory.handleRequest(Observable.just(bad)).toBlocking().single();
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("2"));
        }
    }
}
