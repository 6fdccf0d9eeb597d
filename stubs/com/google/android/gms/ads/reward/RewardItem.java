package com.google.android.gms.ads.reward;

/** Stand-in for AdMob's reward that a rewarded video grants. */
public interface RewardItem {
}
