// Stand-in for the ad service's native ads: this replacement has no ads to give.
package com.google.android.gms.ads.nativead;

import android.content.Context;

public abstract class NativeAd {
    /** The next native ad for this ad unit, or null when there is none. */
    public static NativeAd next(Context context, String adUnitId) {
        return null;
    }

    public abstract String getHeadline();

    public abstract String getBody();
}
