/*
 * Runs the app against a local ConfigServer, or with none, to check the start-up config request.
 * The test starts MainActivity, whose onCreate sends the device report. It then waits, through
 * await, for App.cfgState to change as the reply comes back on a worker thread. It checks the
 * cached JSON, the switches passed to the game, the rebuilt units, and which events reach the
 * server.
 */
package com.jaltalor;

import static com.jaltalor.AdLayerTest.await;
import static com.jaltalor.AdLayerTest.validConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.AdResponse;
import com.jaltalor.ad.ConfigKeys;
import com.jaltalor.ad.ConfigManager;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.R;
import com.jaltalor.server.ConfigServer;
import com.jaltalor.util.DeviceInfo;
import com.jaltalor.util.Logger;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ConfigServerTest {
    private ConfigServer server;

    @Before
    public void reset() {
        // The config and the cache switch are static, so each test starts from an empty reply and
        // the switch turned off.
        ConfigManager.configResponse = new AdResponse();
        Logger.isCacheValid = false;
    }

    @After
    public void stop() {
        // Tests that start no server leave the field null.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startGetsTheConfigCachesItAndRebuildsTheUnits() throws Exception {
        server = new ConfigServer(ConfigServer.DATA_FILE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App app = App.getInstance();
        await(() -> app.cfgState == 1);
        // Exactly one device report per start.
        assertEquals(1, server.reports.size());
        assertTrue(ConfigManager.isValid());
        assertEquals(200, ConfigManager.configResponse.code);
        // The cached JSON holds the server's ad ids, and the splash shown afterwards uses its
        // srv-splash ids, so the units were rebuilt from the reply.
        assertTrue(DeviceInfo.loadCachedConfig().contains("srv-reward-1"));
        assertEquals(1, app.rewardIcon);
        assertEquals(1, app.rewardIntercept);
        AdManager.getInstance().showAd(ConfigKeys.keySplash);
        AdLayerTest.idle();
        FrameLayout banner = activity.findViewById(R.id.banner);
        assertTrue(((TextView) banner.getChildAt(0)).getText().toString().startsWith("srv-splash-"));
    }

    @Test
    public void code300RefusesTheConfigUnlessTheCacheCounts() throws Exception {
        Path data = Files.createTempFile("ad-config", ".json");
        // A reply carrying only code 300: the config is refused, cfgState becomes -1 and isValid()
        // is false.
        Files.writeString(data, "{\"code\":300}");
        server = new ConfigServer(data);
        Robolectric.buildActivity(MainActivity.class).setup();
        App app = App.getInstance();
        await(() -> app.cfgState == -1);
        assertFalse(ConfigManager.isValid());

        // With the cache switch set, the same reply is accepted when the device report is sent
        // again.
        Logger.isCacheValid = true;
        ConfigManager.reportDeviceInfo();
        await(() -> app.cfgState == 1);
        assertTrue(ConfigManager.isValid());
    }

    @Test
    public void serverDownTakesTheFailureBranch() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no server, the reply code becomes -1 and the config is invalid, yet cfgState still
        // becomes 1, so the game goes on.
        await(() -> ConfigManager.configResponse.code == -1);
        assertFalse(ConfigManager.isValid());
        assertEquals(1, App.getInstance().cfgState);
    }

    @Test
    public void eventsReachTheServerOnlyWithAValidConfigAndC01() throws Exception {
        server = new ConfigServer(ConfigServer.DATA_FILE);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> App.getInstance().cfgState == 1);
        ConfigManager.configResponse = validConfig();
        // Only the third event is sent: the first has c01 off, the second has no valid config, and
        // the third has both.
        ConfigManager.configResponse.data.c01 = 0;
        ConfigManager.logEvent("event", 1);
        ConfigManager.configResponse = new AdResponse();
        ConfigManager.logEventWithParam("event", 1, "param");
        ConfigManager.configResponse = validConfig();
        ConfigManager.logEventWithParam("event", 2, "param");
        await(() -> server.events.size() == 1);
        // A short wait after the first event arrives, so that a late second event would still be
        // counted.
        Thread.sleep(100);
        assertEquals(1, server.events.size());
    }
}
