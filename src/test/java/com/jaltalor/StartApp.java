/*
 * Robolectric drives MainActivity through its setup lifecycle while a real HTTP config server runs
 * locally; the test then polls App and server state through AdLayerTest's await until config has
 * arrived, one reward has been granted and the server has logged its events.
 */
package com.jaltalor;

import static com.jaltalor.AdLayerTest.await;

import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.ConfigKeys;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.server.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the config server, then the app as Android would, shows a reward video and prints the log (README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ConfigServer server = new ConfigServer(ConfigServer.DATA_FILE);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> App.getInstance().cfgState == 1);
            AdManager.getInstance().showAd(ConfigKeys.keyReward);
            await(() -> App.getInstance().rewards == 1);
            await(() -> server.events.size() >= 3);
        } finally {
            // Stopping in finally frees the server's fixed address even when an await fails, so
            // the next run can bind it again.
            server.stop();
        }
    }
}
