/*
 * Builds and drives the game's ad placements from one lazily created instance. loadAllAds picks a
 * config (a valid cached JSON first, else ConfigManager.configResponse), fills adMap with one
 * AdBase per ad id and adRules with two rows of id lists per placement key. showAd chooses a row,
 * rotates its primary ids by a per-placement counter and appends its secondary ids. It then either
 * shows an already-ready ad while preloading the rest, or walks the ids through tryShowChain,
 * moving on when one fails. bindActivity(activity, rootView) must run before any showing, since it
 * supplies the containers and triggers loadAllAds. The handle* methods read switches from the
 * config data to choose placements to release and show, and processPending replays one deferred
 * action stored by setPendingAction.
 */
package com.jaltalor.ad;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.StringDecoder;
import com.petterp.floatingx.assist.FxGravity;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.R;
import com.jaltalor.util.DeviceInfo;
import com.jaltalor.util.Logger;
import com.jaltalor.util.UiHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared by callers through getInstance; every method reads or replaces the maps and counters held
 * here, so a rebuild in loadAllAds changes what later show calls find.
 */
public class AdManager {
    private static AdManager instance;
    /**
     * Ad ids used both as adMap keys and inside the rule tables; loadAllAds replaces it with the
     * config's list after applyDefaults, and compares it with isSameAs to skip a rebuild.
     */
    private AdResponse.AdList adList = new AdResponse.AdList();
    /**
     * Set only at the end of loadAllAds; together with an unchanged ad list it makes later
     * loadAllAds calls return before touching adMap.
     */
    private boolean initialized = false;

    /**
     * Placement key to rows; in each row, [0] holds primary ids that showAd rotates and [1] holds
     * secondary ids that it appends as fallbacks and releases first. The index argument of showAd
     * and loadGroup selects the row.
     */
    private Map<String, String[][][]> adRules = new HashMap<>();
    private Activity activity;
    private View rootView;
    /**
     * Ad id to ad object. If two config values are equal, the later put replaces the earlier ad
     * under that id.
     */
    private Map<String, AdBase> adMap = new HashMap<>();

    /**
     * Created together with the instance, so it exists once getInstance has been called; it runs
     * the delayed steps of handleCounter, handleStartup and handleExit.
     */
    private static UiHandler mainHandler;

    /**
     * Overwritten in handleCounter with c14 + 1 before it is used.
     */
    private int threshold = 3;
    private String defaultTag = StringDecoder.decode(new byte[]{}, "");
    /**
     * validateCount uses maxRetry + 1 as its period, so with 2 the full-screen ad fires on every
     * third count.
     */
    private int maxRetry = 2;
    private int initDelay = 0;


    private int rightSize = 170;
    /**
     * Gravity and dp offsets for the right-side floating element; getRightOffsetPx converts the
     * offsets to pixels on demand.
     */
    private FxGravity rightGravity = FxGravity.RIGHT_OR_TOP;
    private int rightOffset_0 = 60;
    private int rightOffset_1 = 0;
    private int rightOffset_2 = 0;
    private int rightOffset_3 = 0;
    /**
     * Raised by handleFeed each time it shows an interstitial, and reset to 0 by handleCounter
     * when it fires.
     */
    private int actionCount;

    private int retryCount = 0;
    private int leftSize = 200;
    private FxGravity leftGravity = FxGravity.LEFT_OR_TOP;
    private int leftOffset_0 = 140;
    private int leftOffset_1 = 0;
    private int leftOffset_2 = 0;
    private int leftOffset_3 = 0;


    /**
     * A single deferred action; setPendingAction overwrites it, processPending reads it by
     * substring and clears it.
     */
    private String pendingAction;

    private FrameLayout bannerContainer;
    private FrameLayout templateContainer;
    private FrameLayout holderContainer;
    private FrameLayout overlayContainer;

    /**
     * The handler is created inside the same guarded block, so callers that reach mainHandler have
     * already gone through here.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                    mainHandler = new UiHandler(Looper.getMainLooper());
                }
            }
        }
        return instance;
    }

    /**
     * Only records the activity and the main-thread runner; unlike the two-argument form it
     * neither looks up containers nor loads ads.
     */
    public void bindActivity(Activity activity) {
        AdBase.MainThreadRunner = new UiHandler(Looper.getMainLooper());
        this.activity = activity;
    }

    public FxGravity getRightGravity() {
        return rightGravity;
    }
    /**
     * Maps slot 0 to 3 onto the stored dp offsets and returns pixels; any other slot returns the
     * conversion of 0. With the defaults, slot 0 converts 60 dp and slots 1 to 3 convert 0.
     */
    public int getRightOffsetPx(int i) {
        switch (i) {
            case 0:
                return DeviceInfo.dpToPx(App.getInstance(), rightOffset_0);
            case 1:
                return DeviceInfo.dpToPx(App.getInstance(), rightOffset_1);
            case 2:
                return DeviceInfo.dpToPx(App.getInstance(), rightOffset_2);
            case 3:
                return DeviceInfo.dpToPx(App.getInstance(), rightOffset_3);
            default:
                return DeviceInfo.dpToPx(App.getInstance(), 0.0F);
        }
    }

    public FxGravity getLeftGravity() {
        return leftGravity;
    }
    /**
     * Same mapping as the right side; with the defaults, slot 0 converts 140 dp and the others 0.
     */
    public int getLeftOffsetPx(int i) {
        switch (i) {
            case 0:
                return DeviceInfo.dpToPx(App.getInstance(), leftOffset_0);
            case 1:
                return DeviceInfo.dpToPx(App.getInstance(), leftOffset_1);
            case 2:
                return DeviceInfo.dpToPx(App.getInstance(), leftOffset_2);
            case 3:
                return DeviceInfo.dpToPx(App.getInstance(), leftOffset_3);
            default:
                return DeviceInfo.dpToPx(App.getInstance(), 0.0F);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public Activity getActivity() {
        return activity;
    }
    /**
     * Containers must be found before loadAllAds, because it passes them to the ad constructors
     * and also reads R.id.primary from rootView.
     */
    public void bindActivity(Activity activity, View rootView) {
        AdBase.MainThreadRunner = new UiHandler(Looper.getMainLooper());
        this.activity = activity;
        this.rootView = rootView;
        this.bannerContainer = rootView.findViewById(R.id.banner);
        this.templateContainer = rootView.findViewById(R.id.template);
        this.holderContainer = rootView.findViewById(R.id.holder);
        this.overlayContainer = rootView.findViewById(R.id.overlay);
        loadAllAds();
    }

    /**
     * Rebuilds adMap and adRules from the chosen config; returns early without an activity or when
     * already built from an equal ad list.
     */
    public void loadAllAds() {
        if (activity == null) {
            Logger.error(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // A cached config wins over ConfigManager.configResponse only when it parses and is marked
        // valid.
        String cachedConfig = DeviceInfo.loadCachedConfig();
        AdResponse adConfig = ConfigManager.configResponse;
        if (!TextUtils.isEmpty(cachedConfig)) {
            AdResponse parsedConfig = DeviceInfo.parseJson(cachedConfig, AdResponse.class);
            if (parsedConfig != null && parsedConfig.valid) {
                Logger.error(StringDecoder.decode(new byte[]{}, ""));
                adConfig = parsedConfig;
            }
        }
        // When neither config is valid, adList keeps its previous value (a default list on first
        // run) and the maps are still rebuilt from it.
        if (adConfig != null && adConfig.valid) {
            if (initialized && adList.isSameAs(adConfig.adlist)) {
                Logger.error(StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            adList = adConfig.adlist.applyDefaults();
        }
        Logger.error(StringDecoder.decode(new byte[]{}, ""));
        // Rules are built first, from the adList just chosen, so rule ids and adMap keys come from
        // the same values.
        initAdRules();
        // Old ad objects are dropped from the map here without being released.
        adMap.clear();
        // Every ad is created with its placement key, its id and the same 180000 value; the
        // placement key is what releaseAd later matches.
        adMap.put(BannerConstants.mainAdId1, new TemplateAdController(ConfigKeys.keyMain, BannerConstants.mainAdId1, 180000, templateContainer));
        adMap.put(BannerConstants.mainAdId2, new TemplateAdController(ConfigKeys.keyMain, BannerConstants.mainAdId2, 180000, templateContainer));
        adMap.put(adList.configValue01, new RewardVideoAd(ConfigKeys.keyReward, adList.configValue01, 180000));
        adMap.put(adList.configValue02, new RewardVideoAd(ConfigKeys.keyReward, adList.configValue02, 180000));
        adMap.put(adList.configValue05, new BannerAd(ConfigKeys.keySplash,adList.configValue05, 180000, bannerContainer));
        adMap.put(adList.configValue06, new BannerAd(ConfigKeys.keySplash,adList.configValue06, 180000, bannerContainer));
        // Seeds the placement counter with the current milliseconds mod 100, a value in 0..99, so
        // the rotation in showAd starts at a varying id. Example: a time ending in 37 gives 37,
        // and with two splash ids the rotation starts at index 1.
        ConfigManager.setCount(ConfigKeys.keySplash+ ConfigKeys.countSuffix,(int)(System.currentTimeMillis() %  100));
                // rootView must already be set by bindActivity(activity, rootView) when this line
                // runs.
                FrameLayout primaryContainer = rootView.findViewById(R.id.primary);
        adMap.put(adList.configValue11, new TemplateAdHolder(ConfigKeys.keyBanner, adList.configValue11, 180000, holderContainer, primaryContainer));
        adMap.put(adList.configValue12, new TemplateAdHolder(ConfigKeys.keyBanner, adList.configValue12, 180000, holderContainer, primaryContainer));
        adMap.put(adList.configValue13, new TemplateAdHolder(ConfigKeys.keyBanner, adList.configValue13, 180000, holderContainer, primaryContainer));
        ConfigManager.setCount(ConfigKeys.keyBanner+ConfigKeys.countSuffix,(int)(System.currentTimeMillis() % 100));
        // The last argument is true for the full-screen placement and false for the four
        // interstitial ads below.
        adMap.put(adList.configValue03, new FullScreenAd(ConfigKeys.keyFullscreen,adList.configValue03, 180000, true));
        adMap.put(adList.configValue04, new FullScreenAd(ConfigKeys.keyFullscreen,adList.configValue04, 180000, true));
        ConfigManager.setCount(ConfigKeys.keyFullscreen+ConfigKeys.countSuffix,(int)(System.currentTimeMillis()%  100));
        adMap.put(adList.configValue07, new FullScreenAd(ConfigKeys.keyInterstitial, adList.configValue07, 180000, false));
        adMap.put(adList.configValue08, new FullScreenAd(ConfigKeys.keyInterstitial, adList.configValue08, 180000, false));
        adMap.put(adList.configValue09, new FullScreenAd(ConfigKeys.keyInterstitial, adList.configValue09, 180000, false));
        adMap.put(adList.configValue10, new FullScreenAd(ConfigKeys.keyInterstitial, adList.configValue10, 180000, false));
        ConfigManager.setCount(ConfigKeys.keyInterstitial+ConfigKeys.countSuffix,(int)(System.currentTimeMillis() % 100));
        initialized = true;
    }
    /**
     * Each placement gets exactly two rows; the one-argument showAd uses row 1. Main and splash
     * have empty primaries in row 0, so showAd with index 0 returns false for them.
     */
    private void initAdRules() {
        Logger.error(StringDecoder.decode(new byte[]{}, "") + adList.toString());
        String [][][] mainRules = {
                { {},{}},
                {{BannerConstants.mainAdId1,BannerConstants.mainAdId2},{}},
        };
        // Row 1 lists the full-screen ids as secondaries, so showing a reward ad releases any
        // full-screen ad on screen and keeps those ids as fallbacks; the full-screen rules mirror
        // this.
        String [][][] rewardRules = {
                {{adList.configValue01, adList.configValue02},{}},
                {{adList.configValue01, adList.configValue02},{adList.configValue03, adList.configValue04}},
        };
        String [][][] fullScreenRules = {
                {{adList.configValue03, adList.configValue04},{}},
                {{adList.configValue03, adList.configValue04}, {adList.configValue01, adList.configValue02}},
        };
        String [][][] splashRules = {
                 {{},{}},
                 {{adList.configValue05, adList.configValue06},{}},
        };
        String [][][] bannerRules = {
                {{adList.configValue11, adList.configValue12, adList.configValue13},{}},
                {{adList.configValue11, adList.configValue12, adList.configValue13},{}},
        };
        // Row 1 of interstitial adds the three banner-key holder ids as fallbacks and releases
        // them while showing.
        String [][][] interstitialRules = {
                { {adList.configValue07, adList.configValue08,adList.configValue09,adList.configValue10},{}},
                {{adList.configValue07, adList.configValue08,adList.configValue09,adList.configValue10},{adList.configValue11, adList.configValue12, adList.configValue13}},
        };
        // Only these six keys get rules; showAd logs and returns false for any other key, such as
        // keyStartup, keyNative or keyExit.
        adRules.clear();
        adRules.put(ConfigKeys.keyMain, mainRules);
        adRules.put(ConfigKeys.keySplash, splashRules);
        adRules.put(ConfigKeys.keyBanner, bannerRules);
        adRules.put(ConfigKeys.keyReward, rewardRules);
        adRules.put(ConfigKeys.keyInterstitial, interstitialRules);
        adRules.put(ConfigKeys.keyFullscreen, fullScreenRules);
    }

    /**
     * Releases only ads currently showing; every entry stays in adMap, so it can be shown again
     * later.
     */
    public void releaseAll() {
        Logger.error(StringDecoder.decode(new byte[]{}, ""));
        for (String tag : adMap.keySet()) {
            AdBase ad = adMap.get(tag);
            if (ad != null && ad.isShowing()) {
                Logger.error(StringDecoder.decode(new byte[]{}, "") + ad.key);
               ad.release();
            }
        }
    }
    /**
     * Matches on each ad's placement key, not on the map key, so it releases every showing ad of
     * that placement; an empty key does nothing.
     */
    public void releaseAd(String key) {
        Logger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""),key));
        if(TextUtils.isEmpty(key)) {
            return;
        }
        for (String tag : adMap.keySet()) {
            AdBase ad = adMap.get(tag);
            if (ad != null &&ad.key != null &&ad.key.equals(key)) {
                Logger.debug(StringDecoder.decode(new byte[]{}, "") + tag+ StringDecoder.decode(new byte[]{}, "") + ad.key);

                if(ad.isShowing()) {
                    ad.release();
                }
            }
        }
    }
    /**
     * Compares each ad's key with the key followed by the decimal index, so key k with index 2
     * matches only ads whose key is k2.
     */
    public void releaseAdWithIndex(String key, int index) {
        Logger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), key, index));
        if(TextUtils.isEmpty(key)) {
            return;
        }
        for (String tag : adMap.keySet()) {
            AdBase ad = adMap.get(tag);
            if (ad != null && ad.key.equals(key + index)) {
                if(ad.isShowing()) {
                    ad.release();
                }
            }
        }
    }

    /**
     * Uses rule row 1 and no caller listener.
     */
    public boolean showAd(String key) {
        Logger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""),key));
        return showAd(key, 1, null);
    }

    /**
     * Returns true when a show was started, not when an ad actually appeared; false for unknown
     * keys, an index at or past the row count, or an empty primary list.
     */
    public boolean showAd(String key, int index, AdListener listener) {
        Logger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), key, index));
        // Read before the increment further down, so this call rotates by the value as it stood
        // before the call.
        int currentCount = ConfigManager.getCount(key + ConfigKeys.countSuffix);
        if (adRules.containsKey(key)) {
            String [][][] rules = adRules.get(key);
            if (rules == null || rules.length == 0) {
                Logger.error(StringDecoder.decode(new byte[]{}, "") + key);
                return false;
            }
            if(index >= rules.length) {
                Logger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), rules.length, index));
                return false;
            }
            List<String> adTags = new ArrayList<>();
            // Rotation example: primaries [a, b, c] with count 4 give index (i + 4) % 3, so the
            // order becomes b, c, a.
            Collections.addAll(adTags,rotate(rules[index][0],currentCount));
            if (adTags.isEmpty()) {
                Logger.error(StringDecoder.decode(new byte[]{}, "") + key);
                return false;
            }
            Logger.debug(StringDecoder.decode(new byte[]{}, "") + adTags.size());
            // Secondaries always follow the rotated primaries, and any of them on screen is
            // released before the new show.
            if(rules[index].length > 1 && rules[index][1].length > 0) {
                String[] mixedArr = rules[index][1];
                if (mixedArr.length > 0) {
                    Collections.addAll(adTags,mixedArr);
                    Logger.debug(StringDecoder.decode(new byte[]{}, "") + adTags.size());
                    for (String tag : mixedArr) {
                        if (adMap.containsKey(tag)) {
                            AdBase ad = adMap.get(tag);
                            if (ad != null && ad.isShowing()) {
                                ad.release();
                            }
                        }
                    }
                }
            }
            // The counter advances only after the rule checks pass, so failed lookups do not shift
            // the next rotation.
            ConfigManager.incrementCount(key+ConfigKeys.countSuffix);
            Logger.debug(StringDecoder.decode(new byte[]{}, "") + key);
            boolean useLocalCache = true;
            AdBase targetAd = null;
            // These four placements try an already-loaded ad first; main and splash skip straight
            // to the show chain.
            if(ConfigKeys.keyFullscreen.equals(key) || ConfigKeys.keyInterstitial.equals(key) ||ConfigKeys.keyBanner.equals(key)|| ConfigKeys.keyReward.equals(key)) {
                // Prefer an ad that is already loaded; preload the remaining ones
                String readyTag = "";
                // Takes the first id in sequence order whose ad is ready and not showing; ids
                // missing from adMap are skipped.
                for(String tag:adTags) {
                    if( !adMap.containsKey(tag)){
                        continue;
                    }
                    targetAd = adMap.get(tag);
                    if(targetAd!=null && targetAd.isReady() && !targetAd.isShowing() ) {
                        Logger.debug(StringDecoder.decode(new byte[]{}, "") + targetAd.adId);
                        readyTag = targetAd.adId;
                        break;
                    }
                }
                // The id about to be shown is removed from the preload list: the ready one if
                // found, otherwise the first id, which tryShowChain will show from position 0.
                List<String> newTags = new ArrayList<>(adTags);
                if(TextUtils.isEmpty(readyTag)) {
                    newTags.remove(adTags.get(0));
                }else {
                    newTags.remove(readyTag);
                }
                // Starts loading the remaining ids one after another; it stops at the first
                // success or at the first ad that is already ready.
                preloadChain(0, join(StringDecoder.decode(new byte[]{}, ""),newTags));
                if(adMap.containsKey(readyTag)) {
                    targetAd = adMap.get(readyTag);
                }else {
                    targetAd = null;
                }
                // The ready ad gets the caller's listener directly, so the logging and event
                // reporting wrapped around shows in tryShowChain are not applied on this path.
                if(targetAd!=null && targetAd.isReady() ) {
                    Logger.debug(StringDecoder.decode(new byte[]{}, "") + readyTag);
                    targetAd.show(listener);
                    return true;
                }else {
                    // Passed to tryShowChain as its retry flag: false makes a failure scan for any
                    // ready ad instead of stepping to the next id.
                    useLocalCache =  false;
                }
            }
            // Main and splash arrive here with true, so each failure moves on to the next id in
            // the joined sequence.
            return tryShowChain(0,join(StringDecoder.decode(new byte[]{}, ""),adTags),listener,useLocalCache);
        } else {
            Logger.error(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), key));
            return false;
        }



    }


    /**
     * Returns an empty string for a null or empty list; an empty splitter is replaced with a
     * decoded one before joining.
     */
    private String join(String splitter, List<String> list) {
        if(list == null || list.isEmpty()) {
            return "";
        }
        if(TextUtils.isEmpty(splitter)) {
            splitter = StringDecoder.decode(new byte[]{}, "");
        }
        int len = list.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(list.get(i));
            if (i < len - 1) {
                sb.append(splitter);
            }
        }
        return sb.toString();
    }

    /**
     * Checks reward row 0 primaries: returns true if any is ready, and starts loading every one
     * that is not, even after a ready one is found.
     */
    public boolean ensureLoaded() {
        boolean ret = false;
        if( adRules.containsKey(ConfigKeys.keyReward)) {
            String [][][] rules = adRules.get(ConfigKeys.keyReward);
            if( rules != null){
                String [] tags = rules[0][0];
                for(String tag:tags) {
                    if( adMap.containsKey(tag)){
                        AdBase ad = adMap.get(tag);
                        if(ad!=null ) {
                            if(ad.isReady()){
                                ret  = true;
                            }else {
                                ad.load();
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Shows the reward placement through row 1 with no listener.
     */
    public void showPrimaryAd() {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""));
        this.showAd(ConfigKeys.keyReward);
    }

    /**
     * Starts loading the not-yet-ready primaries of the chosen row; returns true once the key and
     * index pass the checks, without waiting for loads.
     */
    public boolean loadGroup(String key, int index) {
        Logger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), key, index));
        ConfigManager.getCount(key + ConfigKeys.countSuffix);
        if (adRules.containsKey(key)) {
            String [][][] rules = adRules.get(key);
            if (rules == null || rules.length == 0) {
                Logger.error(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            String [][] adTags = rules[0];
            if (adTags.length == 0) {
                Logger.error(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            if(index >= rules.length) {
                Logger.debug(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), rules.length, index));
                return false;
            }
            // Only primaries are loaded; the secondary ids of the row are left as they are.
            String [] primaryTags = rules[index][0];
            for (String tag : primaryTags) {
                if (adMap.containsKey(tag)) {
                    AdBase ad = adMap.get(tag);
                    if (ad!=null && !ad.isReady()) {
                        ad.load();
                    }
                }
            }
        } else {
            Logger.error(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), key));
            return false;
        }
        return true;
    }





    /**
     * Shows the ad at the given position of the sequence string, re-splitting the string on each
     * step; returns true as soon as show is called and false if the position is past the end or
     * the id has no ad.
     */
    private boolean tryShowChain(int position, String adSequence,  AdListener listener,boolean retry) {
        Logger.debug(StringDecoder.decode(new byte[]{}, "")+position+StringDecoder.decode(new byte[]{}, "")+adSequence);
        if (adSequence == null || adSequence.isEmpty()) {
            Logger.error(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        List<String> adTags=Arrays.asList(adSequence.split(StringDecoder.decode(new byte[]{}, "")));


        if(position < adTags.size()) {
            String adTag = adTags.get(position);
            if (adTag == null ) {
                Logger.error(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            AdBase ad = adMap.get(adTag);
            if (ad == null ) {
                Logger.error(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            ad.show(new AdListener() {
                @Override
                public void onLoaded() {
                    Logger.debug(StringDecoder.decode(new byte[]{}, "") + ad.key + StringDecoder.decode(new byte[]{}, "")  + ad.adId);
                    if(listener != null) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Logger.error(StringDecoder.decode(new byte[]{}, "") + ad.key + StringDecoder.decode(new byte[]{}, "") + ad.adId+StringDecoder.decode(new byte[]{}, "")+errorCode+StringDecoder.decode(new byte[]{}, "")+errorMessage);
                    // With retry, a failure schedules the next position 100 later on the
                    // main-thread runner; only the final failure records lastAttemptTime, logs the
                    // error event, runs processPending and forwards onError to the caller, so
                    // earlier errors stay hidden.
                    if(retry) {
                        if(position+1 < adTags.size()) {
                            AdBase.MainThreadRunner.postDelayed(()->retry(position+1,adSequence,listener,retry),100);
                        }else {
                            AdBase.lastAttemptTime.put(ad.key,System.currentTimeMillis());
                            ConfigManager.logEventWithLabel(ad.key,2,errorCode+StringDecoder.decode(new byte[]{}, "")+errorMessage);
                            AdBase.MainThreadRunner.post(()->proceedLater());
                            if(listener != null) {
                                listener.onError(errorCode, errorMessage);
                            }
                        }

                    }else {
                        // Without retry, the whole list is scanned in order and the first ready ad
                        // is shown with the caller's listener; if none is ready only
                        // processPending runs, and the caller's onError is never called.
                        boolean succShowed = false;
                        for (String tag:adTags) {
                            if(adMap.containsKey(tag)) {
                                AdBase readyAd = adMap.get(tag);
                                if(readyAd != null&& readyAd.isReady()) {
                                    readyAd.show(listener);
                                    succShowed = true;
                                    break;
                                }
                            }
                        }
                        if(!succShowed) {
                            AdBase.MainThreadRunner.post(()->proceedNow());
                        }
                    }

                }
                private void retry(int nextPosition,String nextTags,AdListener listener,boolean retry) {
                    tryShowChain(nextPosition, nextTags, listener, retry);
                }
                private void proceedLater() {
                    processPending();
                }
                private void proceedNow() {
                    processPending();
                }
                // Every placement except main reports a floating event with the ad's extra info
                // before the caller hears of the show.
                @Override
                public void onShow() {
                    Logger.debug(StringDecoder.decode(new byte[]{}, "") + ad.key + StringDecoder.decode(new byte[]{}, "") + ad.adId + StringDecoder.decode(new byte[]{}, "") + ad.extraInfo);
                    if(!ConfigKeys.keyMain.equals(ad.key)) {
                        ConfigManager.handleFloatingEvent(ad.key, 1, "",ad.extraInfo);
                    }
                    if(listener != null) {
                        listener.onShow();
                    }
                }

                @Override
                public void onClick() {
                    Logger.debug(StringDecoder.decode(new byte[]{}, ""  )+ ad.key + StringDecoder.decode(new byte[]{}, "") + ad.adId);
                    // Click and close each log an event for the placement before forwarding to the
                    // caller.
                    ConfigManager.logSimpleEvent(ad.key, 4);
                    if(listener != null) {
                        listener.onClick();
                    }
                }

                @Override
                public void onClose() {
                    Logger.debug(StringDecoder.decode(new byte[]{}, "") + ad.key + StringDecoder.decode(new byte[]{}, "") + ad.adId);
                    ConfigManager.logSimpleEvent(ad.key, 3);
                    if(listener != null) {
                        listener.onClose();
                    }
                }


            });
            return true;
        }
        return false;
    }


    /**
     * Loads the ad at the position in the background; returns false without loading when the id is
     * unknown or its ad is already ready, so [a ready, b] loads nothing.
     */
    private boolean preloadChain(int position,String adSequence) {
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + position+StringDecoder.decode(new byte[]{}, "") + adSequence);
        if (adSequence == null || adSequence.isEmpty()) {
            Logger.debug(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }

        List<String> adTags=Arrays.asList(adSequence.split(StringDecoder.decode(new byte[]{}, "")));
        if(position < adTags.size()) {
            String adTag = adTags.get(position);
            if (adTag == null ) {
                Logger.error(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            AdBase ad = adMap.get(adTag);
            if (ad == null ) {
                Logger.error(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            if(ad.isReady()) {
                Logger.error(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            ad.load(false,new AdListener() {
                @Override
                public void onLoaded() {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Logger.error(StringDecoder.decode(new byte[]{}, "") + ad.key + StringDecoder.decode(new byte[]{}, "") + ad.adId + StringDecoder.decode(new byte[]{}, "")+errorCode+StringDecoder.decode(new byte[]{}, "")+errorMessage);
                    // Only a load error moves the chain on, 100 later; a successful load ends the
                    // chain, and a final failure records lastAttemptTime.
                    if(position+1 < adTags.size()) {
                        AdBase.MainThreadRunner.postDelayed(()->tryNext(position+1,adSequence),100);
                    }else {
                        AdBase.lastAttemptTime.put(ad.key,System.currentTimeMillis());
                    }

                }
                private void tryNext(int nextPosition,String nextTags) {
                    preloadChain(nextPosition, nextTags);
                }
                @Override
                public void onShow() {
                }

                @Override
                public void onClick() {
                }

                @Override
                public void onClose() {
                }


            });
            return true;
        }
        return false;
    }

    // Rotates the array left by k positions
    private String[] rotate(String[] arr, int k) {
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + k);
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + String.join(StringDecoder.decode(new byte[]{}, ""), arr));
        // Negative k, a null array or an empty one returns the input as is; otherwise a new array
        // is built and the input is left unchanged.
        if (k < 0 || arr == null || arr.length == 0) {
            return arr;
        }
        int len = arr.length;
        String[] tmp = new String[len];
        for (int i = 0; i < len; i++) {
            tmp[i] = arr[(i + k) % len];
        }
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + String.join(StringDecoder.decode(new byte[]{}, ""), tmp));
        return tmp;
    }

    /**
     * Overwrites any earlier pending action; only one is kept.
     */
    public void setPendingAction(String action) {
        this.pendingAction = action;
        Logger.debug(StringDecoder.decode(new byte[]{}, "") + action);
    }

    /**
     * A zero c09 does nothing whether or not the config is valid; the validity check only decides
     * whether the info line is logged. Non-zero releases and then reshows the main placement.
     */
    public void handleBanner() {
        int switchFlag = ConfigManager.configResponse.data.c09;
        if (ConfigManager.isValid() && switchFlag == 0) {
            Logger.info(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (switchFlag != 0) {
            releaseAd(ConfigKeys.keyMain);
            showAd(ConfigKeys.keyMain);
        }
    }

    /**
     * Switched by c02; releases the startup, native and splash placements, then shows the splash
     * placement.
     */
    public void handleInterstitial() {
        int switchFlag = ConfigManager.configResponse.data.c02;
        if (ConfigManager.isValid() && switchFlag == 0) {
            Logger.info(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (switchFlag != 0) {
            releaseAd(ConfigKeys.keyStartup);
            releaseAd(ConfigKeys.keyNative);
            releaseAd(ConfigKeys.keySplash);
            showAd(ConfigKeys.keySplash);
        }
    }

    /**
     * Shares the c02 switch with handleInterstitial; the inner check repeats the outer test, so
     * after its own releases it always calls handleInterstitial, which releases again and shows
     * splash.
     */
    public void handleNative() {
        int switchFlag = ConfigManager.configResponse.data.c02;
        if (ConfigManager.isValid() && switchFlag == 0) {
            Logger.info(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (switchFlag != 0) {
            releaseAd(ConfigKeys.keyStartup);
            releaseAd(ConfigKeys.keySplash);
            releaseAd(ConfigKeys.keyNative);
            if(ConfigManager.configResponse.data.c02!=0) {
                AdManager.getInstance().handleInterstitial();
            }
        }
    }

    /**
     * Releases the same three placements as handleInterstitial without showing anything.
     */
    public void releaseStartupAds() {
        releaseAd(ConfigKeys.keyStartup);
        releaseAd(ConfigKeys.keySplash);
        releaseAd(ConfigKeys.keyNative);
    }

    /**
     * Switched by c04; releases and then reshows the banner placement.
     */
    public void handleFullscreen() {
        int switchFlag = ConfigManager.configResponse.data.c04;
        if (ConfigManager.isValid() && switchFlag == 0) {
            Logger.info(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (switchFlag != 0) {
            Logger.info(StringDecoder.decode(new byte[]{}, ""));
            releaseAd(ConfigKeys.keyBanner);
            showAd(ConfigKeys.keyBanner);
        }
    }

    /**
     * Switched by c03; releases the banner placement, shows an interstitial and counts the action
     * for handleCounter.
     */
    public void handleFeed() {
        int switchFlag = ConfigManager.configResponse.data.c03;
        if (ConfigManager.isValid() && switchFlag == 0) {
            Logger.info(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (switchFlag != 0) {
            Logger.info(StringDecoder.decode(new byte[]{}, ""));
            releaseAd(ConfigKeys.keyBanner);
            showAd(ConfigKeys.keyInterstitial);
            actionCount +=1;
        }
    }

    /**
     * Example with c14 = 2: the threshold is 3, so actionCount 3 resets the count and shows an
     * interstitial 500 later, while 1 or 2 runs processPending. With c14 = 0 the product is 0, so
     * it always goes to processPending.
     */
    public void handleCounter() {
        Logger.error(StringDecoder.decode(new byte[]{}, ""));
        threshold = ConfigManager.configResponse.data.c14 + 1;
        if(ConfigManager.configResponse.data.c14 * actionCount >0 &&actionCount % threshold == 0  ) {
            Logger.error(StringDecoder.decode(new byte[]{}, ""));
            actionCount =0;
            mainHandler.postDelayed(()->showDelayed(),500);
        }else{
            Logger.error(StringDecoder.decode(new byte[]{}, "")+pendingAction);
            processPending();
        }
    }
    private void showDelayed(){
        showAd(ConfigKeys.keyInterstitial);
    }

    /**
     * The first matching substring wins, in the order interstitial, fullscreen, splash, banner,
     * exit; a splash match goes through handleInterstitial. Any non-empty action is cleared
     * afterwards, even when nothing matched.
     */
    public void processPending() {
        Logger.error(StringDecoder.decode(new byte[]{}, "") + pendingAction);
        if (!TextUtils.isEmpty(pendingAction)) {
            if (pendingAction.contains(ConfigKeys.keyInterstitial)) {
                showAd(ConfigKeys.keyInterstitial);
            }
            else if (pendingAction.contains(ConfigKeys.keyFullscreen)) {
                showAd(ConfigKeys.keyFullscreen);
            }
            else if (pendingAction.contains(ConfigKeys.keySplash)) {
                handleInterstitial();
            }
            else if (pendingAction.contains(ConfigKeys.keyBanner)) {
                showAd(ConfigKeys.keyBanner);
            }
            else if (pendingAction.contains(ConfigKeys.keyExit)) {
                if(this.activity instanceof MainActivity) {
                    ((MainActivity) activity).sendMsg(StringDecoder.decode(new byte[]{}, ""));
                }

            }
            pendingAction = "";
        }
    }
    
    /**
     * The counter is raised before it is read, so the first call sees 1. With c11 non-zero, odd
     * counts 1, 3, 5 show an ad (reward when c13 is 1, else full-screen) and even counts show
     * none; onAdResult runs on every path.
     */
    public boolean handleRewardFlow() {
        ConfigManager.incrementCount(StringDecoder.decode(new byte[]{}, ""));
        int rewardValue = ConfigManager.getCount(StringDecoder.decode(new byte[]{}, ""));
        if (ConfigManager.configResponse.data.c11 == 0) {
            App.getInstance().onAdResult(this.activity);
            return false;
        }
        if ((rewardValue % 2) != 1) {
            App.getInstance().onAdResult(this.activity);
            return false;
        }
        if (ConfigManager.configResponse.data.c13 == 1) {
            showAd(ConfigKeys.keyReward);
        } else {
            showAd(ConfigKeys.keyFullscreen);
        }
        App.getInstance().onAdResult(this.activity);
        return true;
    }
    /**
     * With c05 equal to 1 the feed interstitial runs at once; native and banner handling follow
     * 5000 later, and true is always returned.
     */
    public boolean handleStartup() {
        Logger.info(StringDecoder.decode(new byte[]{}, ""));
        if(ConfigManager.configResponse.data.c05  == 1) {
            handleFeed();
        }
        mainHandler.postDelayed(()->afterStartDelay(), 5000);
        return true;
    }
    private void afterStartDelay() {
        handleNative();
        handleBanner();
    }

    /**
     * Releases every showing ad first, then 1000 later replays the startup sequence of feed (when
     * c05 is 1), native and banner.
     */
    public boolean handleExit() {
        Logger.info(StringDecoder.decode(new byte[]{}, ""));
        releaseAll();
        mainHandler.postDelayed(()->afterExit(), 1000);
        return true;
    }

    private void afterExit() {
        if(ConfigManager.configResponse.data.c05 == 1) {
            handleFeed();
        }
        handleNative();
        handleBanner();
    }

    /**
     * With maxRetry 2 the period is 3: unforced calls count 1, 2 return false and count 3 shows
     * the full-screen ad. A forced call treats the stored count as one higher: stored 2 gives 3
     * and returns true without storing; stored 0 gives 1, stores the increment and returns false.
     */
    public boolean validateCount(boolean force) {
        if(!force) {
           ConfigManager.incrementCount(ConfigKeys.keyFullscreen + ConfigKeys.limitSuffix);
        }
        if(ConfigManager.isValid()) {
            int triggerCount = maxRetry + 1;
            if (triggerCount == 0) {
                Logger.info(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
            int currentCount = ConfigManager.getCount(ConfigKeys.keyFullscreen + ConfigKeys.limitSuffix);
            if(force) {
                currentCount +=1;
            }
            if (currentCount*triggerCount >0 && (currentCount % triggerCount) == 0) {
                Logger.error(StringDecoder.decode(new byte[]{}, "") + currentCount + StringDecoder.decode(new byte[]{}, "") + triggerCount+ StringDecoder.decode(new byte[]{}, ""));
            } else {
                Logger.info(StringDecoder.decode(new byte[]{}, "") + currentCount + StringDecoder.decode(new byte[]{}, "") + triggerCount+ StringDecoder.decode(new byte[]{}, "")+ (currentCount % triggerCount));
                if(force) {
                    ConfigManager.incrementCount(ConfigKeys.keyFullscreen + ConfigKeys.limitSuffix);
                }
                return false;
            }
        }
        // Reached with an invalid config too; a forced call then returns true without showing,
        // while an unforced call shows the full-screen ad.
        if(force) {
            return true;
        }
        Logger.info(StringDecoder.decode(new byte[]{}, ""));
        showAd(ConfigKeys.keyFullscreen);
        return true;
    }




}
