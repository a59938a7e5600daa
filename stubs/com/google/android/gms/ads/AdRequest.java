package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request. It carries nothing, since no ad is ever served.
 */
public class AdRequest {
    /**
     * The code an ad listener gets when the service has no ad to give.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
