package com.midavia.weatherapps.ui.home;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import app.core.CrashReporter;

/**
 * Queues a loaded native ad for the pages, in list A or B by its ad unit, counts it and tells the
 * pages through the "native-ad-loaded" broadcast; a failed request is only reported.
 */
class NativeAdListener implements MoPubNative.MoPubNativeNetworkListener {
    private final HomeActivity activity;
    private final boolean unitA;

    NativeAdListener(HomeActivity activity, String adUnitId) {
        this.activity = activity;
        this.unitA = adUnitId.equals("YOUR_NATIVE_AD_UNIT_ID_A");
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        if (unitA) {
            activity.nativeAdsA.add(nativeAd);
            activity.userSettings.setNativeAdCount(activity.userSettings.getNativeAdCount() + 1);
        } else {
            activity.nativeAdsB.add(nativeAd);
            activity.userSettings.setNativeAdCountB(activity.userSettings.getNativeAdCountB() + 1);
        }
        Intent intent = new Intent("native-ad-loaded");
        intent.putExtra("ad", unitA ? "A" : "B");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        CrashReporter.log("native ad " + (unitA ? "A" : "B") + " failed: " + errorCode);
    }
}
