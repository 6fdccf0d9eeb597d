package com.adcolony.sdk;

/** Stand-in for the AdColony zone that a not-filled request names. */
public class AdColonyZone {
    AdColonyZone() {
    }
}
