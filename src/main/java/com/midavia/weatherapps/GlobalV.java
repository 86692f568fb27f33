/*
 * Application subclass that, at process start, initializes the Audience Network, Firebase with
 * Crashlytics collection, RevenueCat purchases, HyBid and OneSignal SDKs. It also creates two
 * thread pools that other code reaches through the getters. Purchases are configured with the
 * stored user id, and both pools are shut down in onTerminate.
 */
package com.midavia.weatherapps;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.midavia.weatherapps.utils.Utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.pubnative.lite.sdk.HyBid;

public class GlobalV extends Application {


    private ExecutorService ioExecutor, networkExecutor;

    public ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }

    public ExecutorService getIoExecutor() {
        return ioExecutor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);

        // Two threads for disk work and ten for network work. The pools exist only after onCreate;
        // before that, the getters return null.
        ioExecutor = Executors.newFixedThreadPool(2);
        networkExecutor = Executors.newFixedThreadPool(10);

        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        Purchases.setDebugLogsEnabled(true);
        String userId = Utilities.getUserId(this);
        // An empty id is only logged differently here; the same empty string is still passed to
        // appUserID below.
        if (userId.isEmpty()) {
            Utilities.logMessage(this, "REVCAT", "SDK initialized with null user id");
        } else {
            Utilities.logMessage(this, "REVCAT", "Initialize SDK with user id:" + userId);
        }

        Purchases.configure(new PurchasesConfiguration.Builder(this, "REVENUECAT_API_KEY")
                .appUserID(userId)
                .build());

        Purchases.getSharedInstance().collectDeviceIdentifiers();



        HyBid.initialize(getString(R.string.hybid_apptoken), this);
        HyBid.setTestMode(false);

        OneSignal.initWithContext(this, "ONESIGNAL_APP_ID");
    }



    @Override
    public void onTerminate() {
        super.onTerminate();
        // shutdown accepts no new tasks but lets already queued ones finish.
        networkExecutor.shutdown();
        ioExecutor.shutdown();
    }

}
