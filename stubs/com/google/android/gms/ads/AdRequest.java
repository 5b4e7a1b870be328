/*
 * Stand-in for the ads library's AdRequest, which no reachable registry serves. It carries
 * nothing: the stand-in never loads an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
