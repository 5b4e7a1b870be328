/*
 * Stand-in for the ads library's AdListener, which no reachable registry serves. The stand-in
 * never shows an ad, so nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
