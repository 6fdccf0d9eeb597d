package com.adcolony.sdk;

/** Stand-in for the reward that AdColony grants when a video was watched. */
public class AdColonyReward {
    AdColonyReward() {
    }
}
