/*
 * The application object. It keeps a static handle to itself and records what the ad layer passes
 * to the game: the config state, two switches, a reward count and an ad result count. Each setter
 * also logs its value.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.app.Application;

import com.jaltalor.util.Logger;

/** The application: what the ad layer hands to the game is kept here and logged. */
public class App extends Application {
    /**
     * Null until onCreate() runs, so getInstance() is only usable after the application has
     * started.
     */
    private static App instance;
    public int cfgState;
    public int rewardIcon;
    public int rewardIntercept;
    public int rewards;
    public int adResults;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setCfgState(int state) {
        cfgState = state;
        Logger.logInfo("game: config state " + state);
    }

    public void setRewardIcon(int value) {
        rewardIcon = value;
        Logger.logInfo("game: reward icon " + value);
    }

    public void setRewardIntercept(int value) {
        rewardIntercept = value;
        Logger.logInfo("game: reward intercept " + value);
    }

    public void notifyReward(int value) {
        // Counts calls; the value passed in is only logged.
        rewards++;
        Logger.logInfo("game: reward " + value);
    }

    public void onAdResult(Activity activity) {
        // Counts calls; the activity argument isn't used here.
        adResults++;
        Logger.logInfo("game: ad result");
    }
}
