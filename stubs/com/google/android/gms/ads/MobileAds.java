package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's SDK entry point. The ad service is not rebuilt here: starting it
 * does nothing.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
