/*
 * Runs after a successful paywall purchase. It first stores the subscribed and ad-free flags on
 * the device, then builds a purchase record from the transaction and saves it to DynamoDB. The
 * flags are set before the try block, so a failed save never undoes them. The failure is only
 * reported.
 */
package com.midavia.weatherapps.ui.onboarding.subscription;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.android.billingclient.api.j;
import com.midavia.weatherapps.DDBPurchase;
import com.midavia.weatherapps.utils.Utilities;

import java.util.Calendar;
import java.util.Locale;

import app.core.AppPrefs;
import app.core.CrashReporter;

/**
 * Runs off the main thread after a paywall purchase: stores the paid and ad-free states, then
 * records the purchase in DynamoDB (a failed record is only reported).
 */
class PurchaseSuccessTask implements Runnable {
    private final Context context;
    private final j purchase;

    PurchaseSuccessTask(SubscriptionFragment frag, j purchase) {
        // Only the application context is kept, so this background task holds no reference to the
        // fragment or its activity after it ends.
        this.context = frag.context.getApplicationContext();
        this.purchase = purchase;
    }

    @Override
    public void run() {
        // These are the flags that later gate ad removal and theme access, such as choose in the
        // theme store.
        AppPrefs.setSubscribed(context, true);
        AppPrefs.putBoolean(context, AppPrefs.KEY_AD_FREE, true);
        try {
            DDBPurchase record = new DDBPurchase();
            record.setUserId(Utilities.getUserId(context));
            record.setAdIdType("AAID");
            record.setCountry(Locale.getDefault().getCountry());
            record.setDate(Calendar.getInstance().getTime());
            // The timestamp is in whole seconds, for example 1,700,000,123,456 ms becomes
            // 1,700,000,123.
            record.setTimestamp(System.currentTimeMillis() / 1000);
            record.setAppKey("grumpy");
            record.setOrderId(purchase.getOrderId());
            record.setPayload(purchase.getPurchaseToken());
            record.setProductId(purchase.getSkus().toString());
            record.setToken(purchase.getPurchaseToken());
            record.setStore("Google Play");
            record.setIsRestore(false);
            // The client and its Cognito credentials are built again on every purchase. The region
            // is set on the client as well as on the provider.
            AmazonDynamoDBClient client = new AmazonDynamoDBClient(new CognitoCachingCredentialsProvider(
                    context, "us-west-2:YOUR_IDENTITY_POOL_ID", Regions.US_WEST_2));
            client.setRegion(Region.getRegion(Regions.US_WEST_2));
            new DynamoDBMapper(client).save(record);
        } catch (Exception e) {
            CrashReporter.recordException(e);
        }
    }
}
