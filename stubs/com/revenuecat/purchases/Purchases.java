// Stand-in for RevenueCat's com.revenuecat.purchases.Purchases, the billing entry point. Offerings
// come from the catalogue in the app's assets (src/main/assets/revenuecat/catalogue.json). Customer
// info and restores answer no entitlements and every purchase fails with a store problem: the app
// stays unpaid unless a test calls setTestOutcome. Callbacks arrive on the main looper.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public class Purchases {
    static final String CATALOGUE = "revenuecat/catalogue.json";

    private static Purchases sharedInstance;
    private static boolean debugLogsEnabled;
    private static PurchasesError testError;
    private static Set<String> testEntitlements = Collections.emptySet();

    private final Context context;
    /** Product ids of the subscriptions bought since configure (only a granted test buys). */
    private final Set<String> activeSubscriptions = new HashSet<>();
    private Offerings offerings;

    private Purchases(PurchasesConfiguration configuration) {
        context = configuration.context;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogsEnabled = enabled;
    }

    /** Each configure starts unpaid: an outcome a test set earlier is dropped. */
    public static Purchases configure(PurchasesConfiguration configuration) {
        setTestOutcome(null);
        sharedInstance = new Purchases(configuration);
        log("configured for user " + configuration.appUserID);
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases.configure has not been called");
        }
        return sharedInstance;
    }

    /**
     * Test hook: only tests call it. With an error, every call below answers that error (a purchase
     * with PurchaseCancelledError as cancelled by the user). Otherwise the entitlements named are
     * active and purchases succeed; setTestOutcome(null) is the unpaid default again.
     */
    public static void setTestOutcome(PurchasesError error, String... activeEntitlements) {
        testError = error;
        testEntitlements = new HashSet<>(Arrays.asList(activeEntitlements));
    }

    /** There is no attribution service behind the stand-in to send them to. */
    public void collectDeviceIdentifiers() {
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        PurchasesError error = testError;
        if (error == null) {
            try {
                Offerings result = loadOfferings();
                post(() -> callback.onReceived(result));
                return;
            } catch (IOException | JSONException e) {
                error = new PurchasesError(PurchasesErrorCode.StoreProblemError, "catalogue unreadable: " + e.getMessage());
            }
        }
        PurchasesError answer = error;
        log("offerings: " + answer.getUnderlyingErrorMessage());
        post(() -> callback.onError(answer));
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        answerCustomerInfo(callback::onReceived, callback::onError);
    }

    /**
     * Restoring gives the same answer as getCustomerInfo, and nothing is queried from Google Play,
     * unlike RevenueCat, which syncs the store's purchases first.
     */
    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        answerCustomerInfo(callback::onReceived, callback::onError);
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        answerCustomerInfo(listener::onReceived, listener::onError);
    }

    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        answerCustomerInfo(listener::onReceived, listener::onError);
    }

    /**
     * The activity is ignored because no Play billing screen is launched, whereas RevenueCat
     * starts the store's purchase flow on it.
     */
    public void purchasePackage(Activity activity, Package packageToPurchase, PurchaseCallback callback) {
        PurchasesError error = testError;
        if (error == null && testEntitlements.isEmpty()) {
            error = new PurchasesError(PurchasesErrorCode.StoreProblemError, "billing is not available in this build");
        }
        if (error != null) {
            PurchasesError answer = error;
            log("purchase: " + answer.getUnderlyingErrorMessage());
            post(() -> callback.onError(answer, answer.getCode() == PurchasesErrorCode.PurchaseCancelledError));
            return;
        }
        StoreProduct product = packageToPurchase.getProduct();
        // A product with a period counts as a subscription and stays active until the next
        // configure, since no expiry is tracked, unlike RevenueCat, where lapsed subscriptions
        // drop out.
        if (product.getPeriod() != null) {
            activeSubscriptions.add(product.getSku());
        }
        String token = UUID.randomUUID().toString();
        StoreTransaction transaction = new StoreTransaction("GPA." + token.substring(0, 8), token,
                Collections.singletonList(product.getSku()));
        PurchaserInfo info = new PurchaserInfo(testEntitlements, activeSubscriptions);
        post(() -> callback.onCompleted(transaction, info));
    }

    private void answerCustomerInfo(Consumer<PurchaserInfo> onReceived, Consumer<PurchasesError> onError) {
        PurchasesError error = testError;
        if (error != null) {
            post(() -> onError.accept(error));
            return;
        }
        PurchaserInfo info = new PurchaserInfo(testEntitlements, activeSubscriptions);
        post(() -> onReceived.accept(info));
    }

    private Offerings loadOfferings() throws IOException, JSONException {
        if (offerings == null) {
            JSONObject current = new JSONObject(readCatalogue()).optJSONObject("current_offering");
            Offering offering = null;
            if (current != null) {
                JSONArray packages = current.getJSONArray("packages");
                List<Package> list = new ArrayList<>();
                for (int i = 0; i < packages.length(); i++) {
                    JSONObject p = packages.getJSONObject(i);
                    list.add(new Package(PackageType.valueOf(p.getString("package_type")),
                            new StoreProduct(p.getJSONObject("product").toString())));
                }
                offering = new Offering(Collections.unmodifiableList(list));
            }
            offerings = new Offerings(offering);
        }
        return offerings;
    }

    private String readCatalogue() throws IOException {
        try (InputStream in = context.getAssets().open(CATALOGUE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void log(String message) {
        if (debugLogsEnabled) {
            Log.d("Purchases", message);
        }
    }
}
