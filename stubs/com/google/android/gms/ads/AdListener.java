package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: subclasses override the events they care about.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
