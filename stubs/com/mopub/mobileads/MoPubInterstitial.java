// Stand-in for the MoPub SDK's MoPubInterstitial. No ad network is reached: a load reports no fill
// to the listener on the main looper, and nothing is ever ready to show.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.d("MoPub", "interstitial: no fill for ad unit " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /**
     * False: no ad ever loads.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Shows nothing, as nothing is loaded, and says so.
     */
    public boolean show() {
        return false;
    }

    /**
     * Drops the listener, so a pending failure is no longer delivered.
     */
    public void destroy() {
        listener = null;
    }
}
