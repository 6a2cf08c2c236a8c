/*
 * Stand-in for Baidu's interstitial ad (ad services are not rebuilt): loadAd loads an empty ad and
 * reports success; showAd shows nothing.
 */
package com.baidu.appx;

import android.app.Activity;

public class BDInterstitialAd {

    public interface InterstitialAdListener {
        void onAdvertisementViewWillStartNewIntent();

        void onAdvertisementViewDidShow();

        void onAdvertisementViewDidHide();

        void onAdvertisementViewDidClick();

        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementDataDidLoadFailure();
    }

    private InterstitialAdListener listener;
    private boolean loaded;

    public BDInterstitialAd(Activity activity, String appKey, String adPlaceId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdvertisementDataDidLoadSuccess();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd() {
    }
}
