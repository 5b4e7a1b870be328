/*
 * Stand-in for the ads library's InterstitialAd, which no reachable registry serves. No ad ever
 * loads: isLoaded() answers false, so callers take their no-ad branches.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
