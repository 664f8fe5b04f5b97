/*
 * Robolectric tests for the ad layer. Each test starts a fresh MainActivity, which binds the
 * AdManager singleton and installs the floating view. The test then calls the ad manager, or
 * ConfigManager directly, and checks the containers, the listener calls and the App counters. Ad
 * SDK callbacks only run once the main looper is idled. The stub SDK fails any ad id listed in
 * StubAds.failingAdIds and otherwise adds a TextView showing its ad id to the unit's container.
 */
package com.jaltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalor.ad.AdListener;
import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.AdResponse;
import com.jaltalor.ad.ConfigKeys;
import com.jaltalor.ad.ConfigManager;
import com.jaltalor.ad.RewardVideoAd;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.R;
import com.jaltalor.util.DeviceInfo;
import com.jaltalor.util.Logger;
import com.xiaomi.ad.mediation.StubAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {
    protected MainActivity activity;
    protected AdManager ads;
    protected App app;

    @Before
    public void start() {
        // Static state carries over between tests, so the config, the list of failing ids and the
        // cache switch are reset before the activity starts.
        ConfigManager.configResponse = new AdResponse();
        StubAds.failingAdIds.clear();
        Logger.isCacheValid = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ads = AdManager.getInstance();
        app = App.getInstance();
    }

    static void idle() {
        // Runs every task now queued on the main looper; posted load, show and listener callbacks
        // happen only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the HTTP stand-in answers from a worker thread. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries of 10 ms each, so about five seconds, before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    FrameLayout container(int id) {
        return activity.findViewById(id);
    }

    String shownAdId(int id) {
        FrameLayout container = container(id);
        // Gives null for an empty container; otherwise the text of the first child, which is the
        // ad id of the shown unit.
        return container.getChildCount() == 0 ? null : ((TextView) container.getChildAt(0)).getText().toString();
    }

    static AdResponse validConfig() {
        AdResponse config = new AdResponse();
        // A good reply with switches c01, c11 and c13 on and the default ad ids.
        config.code = 200;
        config.valid = true;
        config.data.c01 = 1;
        config.data.c11 = 1;
        config.data.c13 = 1;
        return config;
    }

    @Test
    public void startBindsTheContainersAndInstallsTheFloatingView() {
        for (int id : new int[]{R.id.primary, R.id.holder, R.id.overlay, R.id.template, R.id.banner}) {
            assertNotNull(container(id));
        }
        assertEquals(activity, ads.getActivity());
        assertTrue(com.petterp.floatingx.FloatingX.isInstalled(ConfigKeys.floatingViewTag));
        assertNotNull(com.petterp.floatingx.FloatingX.control(ConfigKeys.floatingViewTag).getView().getParent());
    }

    @Test
    public void cachedConfigBuildsTheUnitsOnTheNextStart() {
        AdResponse cached = validConfig();
        cached.adlist.configValue05 = "cached-splash-1";
        cached.adlist.configValue06 = "cached-splash-2";
        // Caches a config whose splash slots have their own ids. A second activity is then
        // started, which should build the units from that cache.
        DeviceInfo.saveConfigJson(JSONObject.toJSONString(cached));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ads.showAd(ConfigKeys.keySplash));
        idle();
        // Splash units show in the banner container, so the prefix proves the cached ids were
        // used.
        assertTrue(shownAdId(R.id.banner).startsWith("cached-splash-"));
    }

    @Test
    public void rewardVideoShownByGroupReachesTheGame() {
        // The one-argument overload picks the group's unit itself; after the posted callbacks run,
        // the game has been rewarded once.
        assertTrue(ads.showAd(ConfigKeys.keyReward));
        idle();
        assertEquals(1, app.rewards);
    }

    @Test
    public void viewFormatsShowInTheirContainersAndRelease() {
        assertTrue(ads.showAd(ConfigKeys.keyMain));
        assertTrue(ads.showAd(ConfigKeys.keySplash));
        // The banner group with index 0 uses the holder unit, which hides the primary container
        // once shown.
        assertTrue(ads.showAd(ConfigKeys.keyBanner, 0, null));
        idle();
        assertTrue(shownAdId(R.id.template).startsWith("main-template-"));
        assertNotNull(shownAdId(R.id.banner));
        assertNotNull(shownAdId(R.id.holder));
        assertEquals(View.GONE, container(R.id.primary).getVisibility());

        // Releasing only the banner group empties the holder and brings the primary back, while
        // the other containers keep their ads.
        ads.releaseAd(ConfigKeys.keyBanner);
        assertEquals(0, container(R.id.holder).getChildCount());
        assertEquals(View.VISIBLE, container(R.id.primary).getVisibility());
        ads.releaseStartupAds();
        assertEquals(0, container(R.id.banner).getChildCount());
        ads.releaseAll();
        assertEquals(0, container(R.id.template).getChildCount());
    }

    @Test
    public void fullScreenAndInterstitialPlayThroughToTheListener() {
        List<String> calls = new ArrayList<>();
        AdListener listener = new AdListener() {
            public void onLoaded() { calls.add("loaded"); }
            public void onError(int errorCode, String errorMessage) { calls.add("error"); }
            public void onShow() { calls.add("show"); }
            public void onClick() { calls.add("click"); }
            public void onClose() { calls.add("close"); }
        };
        // Both loads finish before the idle. The queue then holds: full-screen onLoaded,
        // full-screen show, interstitial onLoaded, interstitial show. Each show() posts its own
        // onShow and onClose to the back of the queue. That gives loaded, loaded, show, close,
        // show, close.
        assertTrue(ads.showAd(ConfigKeys.keyFullscreen, 0, listener));
        assertTrue(ads.showAd(ConfigKeys.keyInterstitial, 0, listener));
        idle();
        assertEquals(List.of("loaded", "loaded", "show", "close", "show", "close"), calls);
    }

    @Test
    public void unknownGroupOrIndexPastTheRulesGivesFalse() {
        assertFalse(ads.showAd("nothing"));
        // Index 2 is past the reward group's rules. The explicit-index overload also gives false
        // for the main group with index 0, while the one-argument form shows it.
        assertFalse(ads.showAd(ConfigKeys.keyReward, 2, null));
        assertFalse(ads.showAd(ConfigKeys.keyMain, 0, null));
        assertFalse(ads.loadGroup("nothing", 0));
    }

    @Test
    public void chainFallsBackWhenItsFirstUnitFailsToLoad() {
        // The first reward unit fails, so the group has to move on to the second unit for the
        // reward to arrive.
        StubAds.failingAdIds.add("reward-1");
        assertTrue(ads.showAd(ConfigKeys.keyReward));
        idle();
        assertEquals(1, app.rewards);
    }

    @Test
    public void rewardFlowShowsOnOddCountsAndReportsEveryTime() {
        ConfigManager.configResponse = validConfig();
        // The first call shows and returns true, the second returns false. Both report a result,
        // so adResults is 2 while rewards is 1.
        assertTrue(ads.handleRewardFlow());
        idle();
        assertFalse(ads.handleRewardFlow());
        idle();
        assertEquals(1, app.rewards);
        assertEquals(2, app.adResults);
    }

    @Test
    public void rewardFlowWithC11ZeroShowsNothing() {
        ConfigManager.configResponse = validConfig();
        ConfigManager.configResponse.data.c11 = 0;
        // With c11 off nothing is shown, but the result is still reported once.
        assertFalse(ads.handleRewardFlow());
        idle();
        assertEquals(0, app.rewards);
        assertEquals(1, app.adResults);
    }

    @Test
    public void preloadReadiesTheRewardUnitsAndReloadsExpiredOnes() throws InterruptedException {
        // The first call finds nothing ready and starts the loads; after idle() they are done, so
        // the second call gives true.
        assertFalse(ads.ensureLoaded());
        idle();
        assertTrue(ads.ensureLoaded());
        assertTrue(ads.loadGroup(ConfigKeys.keySplash, 0));

        RewardVideoAd ad = new RewardVideoAd(ConfigKeys.keyReward, "short-lived", 50);
        // Zero interval, so startLoad() never holds back the second load on timing.
        ad.minIntervalMillis = 0;
        ad.load();
        idle();
        assertTrue(ad.isReady());
        // 60 ms is past the 50 ms expiry, so isReady() clears loaded, and the following load()
        // goes ahead because isLoaded() is false.
        Thread.sleep(60);
        assertFalse(ad.isReady());
        ad.load();
        idle();
        assertTrue(ad.isReady());
    }

    @Test
    public void sceneHooksShowByTheConfigAndPassTheExitOn() {
        ConfigManager.configResponse = validConfig();
        ConfigManager.configResponse.data.c03 = 1;
        ConfigManager.configResponse.data.c14 = 1;
        String interstitials = ConfigKeys.keyInterstitial + ConfigKeys.countSuffix;
        // Counted relative to the starting value, since the counter is kept in preferences.
        int before = ConfigManager.getCount(interstitials);
        ads.handleFeed();
        ads.handleFeed();
        ads.handleCounter();
        // Idling for a second also runs tasks posted with a delay, up to that time; the two feeds
        // and the counter add 3.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(before + 3, ConfigManager.getCount(interstitials));

        // With the exit action pending, handleCounter hands a message to the activity and
        // validateCount(false) then gives false.
        ads.setPendingAction(ConfigKeys.keyExit);
        ads.handleCounter();
        assertNotNull(activity.lastMsg);
        assertFalse(ads.validateCount(false));
    }

    @Test
    public void floatingViewHidesOnItsEventAndComesBack() {
        View floating = com.petterp.floatingx.FloatingX.control(ConfigKeys.floatingViewTag).getView();
        // Event 1 hides the view and turns the flag on; event 4 shows it again and turns the flag
        // off.
        ConfigManager.handleFloatingEvent(ConfigKeys.floatingTagKey, 1, "", "");
        assertEquals(View.INVISIBLE, floating.getVisibility());
        assertTrue(ConfigManager.floatingEnabled);
        ConfigManager.handleFloatingEvent(ConfigKeys.floatingTagKey, 4, "", "");
        assertEquals(View.VISIBLE, floating.getVisibility());
        assertFalse(ConfigManager.floatingEnabled);
    }

    @Test
    public void countersAndTheDeviceIdKeepApart() {
        ConfigManager.setCount("c", 4);
        // 4 plus one increment is 5; resetCount brings it back to 0.
        ConfigManager.incrementCount("c");
        assertEquals(5, ConfigManager.getCount("c"));
        ConfigManager.resetCount("c");
        assertEquals(0, ConfigManager.getCount("c"));
        String id = ConfigManager.getDeviceId();
        // The device id is stable across calls and never empty.
        assertEquals(id, ConfigManager.getDeviceId());
        assertNotEquals("", id);
        ConfigManager.incrementCount(ConfigManager.keyCount);
        // keyCount is counted like any other key, starting from 0 in a fresh test.
        assertEquals(1, ConfigManager.getCount(ConfigManager.keyCount));
    }
}
