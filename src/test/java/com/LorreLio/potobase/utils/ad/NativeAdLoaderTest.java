/*
 * Checks under Robolectric how NativeAdLoader picks, shows and reloads ad slots, using the
 * Facebook NativeAd stub, which answers loads on the main looper and titles each ad "Ad " plus its
 * placement id. Each loader gets one Facebook slot per given id and counts onAdLoaded and
 * onAdFailed in the test's fields. Ads are shown into one shared RelativeLayout. A load only
 * completes once the main looper is idled, so every step loads, idles and then asserts.
 */
package com.LorreLio.potobase.utils.ad;

import android.app.Application;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every shown ad is added here, so its last child is always the most recent ad.
     */
    private final RelativeLayout root = new RelativeLayout(app);
    /**
     * JUnit makes a new instance for each test method, so both counters start at zero in every
     * test.
     */
    private int loaded;
    private int failed;

    private NativeAdLoader loader(final String... unitIds) {
        NativeAdLoader loader = new NativeAdLoader() {
            @Override
            protected void populateNodes(List<AdUtil.AdSlot> slots) {
                // Listed lowest priority first: the loader must sort them.
                for (int i = 0; i < unitIds.length; i++) {
                    // The last value, i * 10, grows with position: with ("LOW", "HIGH"), LOW gets
                    // 0 and HIGH gets 10.
                    slots.add(new AdUtil.AdSlot("slot" + i, unitIds[i], AdUtil.AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_screen, i * 10));
                }
            }
        };
        loader.setListener(new AdUtil.AdListener2() {
            @Override
            public void onAdLoaded() {
                loaded++;
            }

            @Override
            public void onAdFailed() {
                failed++;
            }

            @Override
            public void onAdClicked() {
            }
        });
        return loader;
    }

    private void load(NativeAdLoader loader) {
        loader.initialize(app);
        // Runs the callbacks that the NativeAd stub posted to the main looper, so the loads have
        // answered when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastShownTitle() {
        // Reads the title view of the newest child of root, which holds the stub's "Ad <id>" text.
        return ((TextView) root.getChildAt(root.getChildCount() - 1).findViewById(R.id.native_ad_title)).getText().toString();
    }

    @Test
    public void showsHighestPriorityThenPrefersATitleNotYetShown() {
        NativeAdLoader loader = loader("LOW", "HIGH");
        load(loader);
        assertEquals(2, loaded);
        loader.showAd(app, root);
        assertEquals("Ad HIGH", lastShownTitle());

        // The used slot reloads with the same title, so the other one is shown next.
        load(loader);
        // Only the used slot loaded again, so the count goes from 2 to 3, not 4.
        assertEquals(3, loaded);
        loader.showAd(app, root);
        assertEquals("Ad LOW", lastShownTitle());

        // Every loaded title was shown: the highest-priority loaded slot is shown again.
        load(loader);
        loader.showAd(app, root);
        assertEquals("Ad HIGH", lastShownTitle());
    }

    @Test
    public void anEmptyPlacementFailsAndIsRetriedWhileShowingTriggersALoad() {
        // The stub reports onError for an empty placement id, so every load of this loader fails.
        NativeAdLoader loader = loader("");
        load(loader);
        assertEquals(1, failed);
        assertFalse(loader.hasLoadedAd());
        load(loader);
        assertEquals(2, failed);

        NativeAdLoader fresh = loader("UNIT");
        fresh.showAd(app, root);
        // Nothing was loaded yet, so nothing is added to root. The call instead starts a load,
        // which is answered once the looper is idled below.
        assertEquals(0, root.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fresh.hasLoadedAd());
    }
}
