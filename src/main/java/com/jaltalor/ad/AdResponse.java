/*
 * Holds the config server's reply, parsed from JSON. The data fields are numeric switches that
 * other code reads. adlist names the ad id of each unit slot. When the server leaves a slot empty,
 * applyDefaults() puts back the built-in id. isSameAs() compares all thirteen ids in slot order,
 * which tells whether a new reply changes any unit.
 */
package com.jaltalor.ad;

import android.text.TextUtils;

import java.util.Arrays;

/** The config server's reply: switches in data, the ad ids in adlist. */
public class AdResponse {
    /**
     * The tests use 200 for a good reply, 300 for a refused one, and -1 when the server can't be
     * reached.
     */
    public int code;
    public boolean valid;
    public Data data = new Data();
    public AdList adlist = new AdList();

    public static class Data {
        public int c01, c02, c03, c04, c05, c06, c07, c08, c09, c10, c11, c12, c13, c14;
    }

    public static class AdList {
        public String configValue01 = "reward-1";
        public String configValue02 = "reward-2";
        public String configValue03 = "fullscreen-1";
        public String configValue04 = "fullscreen-2";
        public String configValue05 = "splash-1";
        public String configValue06 = "splash-2";
        public String configValue07 = "interstitial-1";
        public String configValue08 = "interstitial-2";
        public String configValue09 = "interstitial-3";
        public String configValue10 = "interstitial-4";
        public String configValue11 = "banner-1";
        public String configValue12 = "banner-2";
        public String configValue13 = "banner-3";

        /**
         * The fixed slot order that both isSameAs() and toString() rely on; a new slot must be
         * added here too.
         */
        private String[] values() {
            return new String[]{configValue01, configValue02, configValue03, configValue04, configValue05, configValue06,
                    configValue07, configValue08, configValue09, configValue10, configValue11, configValue12, configValue13};
        }

        public boolean isSameAs(AdList other) {
            // A null argument gives false. Otherwise the ids are compared pairwise, so swapping
            // two ids counts as a change.
            return other != null && Arrays.equals(values(), other.values());
        }

        /** Fills the ids that the server left empty with the defaults. */
        public AdList applyDefaults() {
            AdList d = new AdList();
            // TextUtils.isEmpty treats both null and "" as empty. For example, an empty
            // configValue05 becomes "splash-1", while "cached-splash-1" is kept.
            if (TextUtils.isEmpty(configValue01)) configValue01 = d.configValue01;
            if (TextUtils.isEmpty(configValue02)) configValue02 = d.configValue02;
            if (TextUtils.isEmpty(configValue03)) configValue03 = d.configValue03;
            if (TextUtils.isEmpty(configValue04)) configValue04 = d.configValue04;
            if (TextUtils.isEmpty(configValue05)) configValue05 = d.configValue05;
            if (TextUtils.isEmpty(configValue06)) configValue06 = d.configValue06;
            if (TextUtils.isEmpty(configValue07)) configValue07 = d.configValue07;
            if (TextUtils.isEmpty(configValue08)) configValue08 = d.configValue08;
            if (TextUtils.isEmpty(configValue09)) configValue09 = d.configValue09;
            if (TextUtils.isEmpty(configValue10)) configValue10 = d.configValue10;
            if (TextUtils.isEmpty(configValue11)) configValue11 = d.configValue11;
            if (TextUtils.isEmpty(configValue12)) configValue12 = d.configValue12;
            if (TextUtils.isEmpty(configValue13)) configValue13 = d.configValue13;
            // Fills the fields of this same object rather than a copy and returns it, so the call
            // can be chained after parsing.
            return this;
        }

        @Override
        public String toString() {
            return Arrays.toString(values());
        }
    }
}
