// Stand-in for the Google Mobile Ads SDK (not served): the loader never calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
