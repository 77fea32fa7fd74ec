// Stand-in for Google Mobile Ads' AdRequest (ads are not rebuilt).
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code every load of the stand-in ends with: there is no ad to fill. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
