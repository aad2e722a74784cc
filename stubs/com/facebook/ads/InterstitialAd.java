/*
 * Stand-in for the ad service's SDK (not rebuilt here): an interstitial that never loads. loadAd
 * reports onError, isAdLoaded stays false and show does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener mListener;

    /**
     * Both arguments are ignored in this stub, while the SDK keeps them for requesting the ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mListener != null) {
            mListener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
