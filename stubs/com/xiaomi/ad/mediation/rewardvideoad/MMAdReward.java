package com.xiaomi.ad.mediation.rewardvideoad;

/** Stand-in for the ad SDK's granted reward. */
public class MMAdReward {
}
