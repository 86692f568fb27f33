/*
 * Holds one user as an item of the Users table, keyed by the userId attribute. load reads the item
 * for the id that Utilities.getUserId returns, and skips the lookup when that id is empty. save
 * writes this object on a new background thread and reports a failure to CrashReporter instead of
 * throwing. Both take their DynamoDBMapper from mapper, which reuses HomeActivity's mapper when
 * given that activity and otherwise builds a Cognito-backed client for US West 2.
 */
package com.midavia.weatherapps;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.utils.Utilities;
import app.core.CrashReporter;

import java.util.Date;

/**
 * The user's record in DynamoDB, keyed by the app's user id. Timestamps are in seconds, widget
 * install times in ms. save sends the record off the calling thread.
 */
@DynamoDBTable(tableName = "Users")
public class DDBUser {

    /**
     * load finds a saved item only when this value equals the id that Utilities.getUserId returns
     * for the install.
     */
    @DynamoDBHashKey(attributeName = "userId")
    private String userId;
    /**
     * Seconds, per the class rule: a clock reading of 5,000 ms is stored as 5.
     */
    private long createdAtTimestamp;
    private Date createdAtDate;
    private long clickCountFreeWidget;
    private long clickCountPremiumWidget;
    /**
     * Milliseconds, unlike the seconds timestamps, so mixing the two scales a value by 1000.
     */
    private long installTimeFreeWidget;
    private long installTimePremiumWidget;
    private int freeWidgetSessionCount;
    private int premiumWidgetSessionCount;
    private String freeApiArray;
    private String premiumApiArray;
    private String freeApiFailArray;
    private String installVersion;
    private String appKey;
    private String adIdType;
    private String country;
    private boolean legacy;
    private String subExperimentName;
    /**
     * Starts as "", and setAdvertisingId turns null into "", so getAdvertisingId gives "" rather
     * than null when no id is known.
     */
    private String advertisingId = "";
    private String timeZone;
    private String device;
    private String manufacturer;
    private String language;
    private int legacyBannerAds;
    private int sessions;
    private Date updatedAtDate;
    private long updatedAtTimestamp;
    private boolean adBlockerActive;
    private String osVersion;
    private String currentVersion;
    private int appBuild;
    private String oneSignalUID;
    private String pushTags;
    private String pushToken;
    private double latitude;
    private double longitude;
    private int bannerAds;
    private int interstitialAds;
    private int nativeAds;
    private int nativeAdsB;
    private Date rateDate;
    private boolean rateValue;
    /**
     * Holds seconds as a String, unlike the long timestamps above.
     */
    private String dataAgreementOptInTimestamp_v1;
    private String dataAgreementOptOutTimestamp_v1;
    private boolean isBetaTester;

    /**
     * The record saved for this install's user id, or null.
     */
    public static DDBUser load(Context context) {
        // isEmpty is called on the result directly, so this depends on getUserId returning a
        // non-null id. An empty id means no user yet.
        String id = Utilities.getUserId(context);
        // DynamoDBMapper.load returns null when no item has that key, so both branches can yield
        // null.
        return id.isEmpty() ? null : mapper(context).load(DDBUser.class, id);
    }

    /**
     * Returns at once and the write happens later, so the caller learns nothing of its outcome.
     */
    public void save(Context context) {
        // The mapper is taken on the calling thread before the worker starts, so the context is
        // used only here and the thread holds just the mapper and this object.
        DynamoDBMapper mapper = mapper(context);
        // The thread saves this object itself and not a copy, so finish every setter before
        // calling save, or later changes may or may not reach the item.
        new Thread(() -> {
            try {
                mapper.save(this);
            } catch (Exception ex) {
                CrashReporter.recordException(ex);
            }
        }).start();
    }

    /** HomeActivity's mapper, or a new one for any other context. */
    private static DynamoDBMapper mapper(Context context) {
        // Calls from HomeActivity share its mapper, and with it its client and credentials.
        if (context instanceof HomeActivity) {
            return ((HomeActivity) context).getDynamoDBMapper();
        }
        // Any other context gets a new provider, client and mapper on each call. They are built
        // from the application context, so no activity is held.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_WEST_2);
        AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        // Points the client at US West 2, the same region that the credentials provider above
        // uses.
        ddbClient.setRegion(Region.getRegion(Regions.US_WEST_2));
        return new DynamoDBMapper(ddbClient);
    }

    public void setUserId(String userId) { this.userId = userId; }
    public void setCreatedAtTimestamp(long seconds) { this.createdAtTimestamp = seconds; }
    public void setCreatedAtDate(Date date) { this.createdAtDate = date; }
    public void setClickCountFreeWidget(long count) { this.clickCountFreeWidget = count; }
    public void setClickCountPremiumWidget(long count) { this.clickCountPremiumWidget = count; }
    public void setInstallTimeFreeWidget(long ms) { this.installTimeFreeWidget = ms; }
    public void setInstallTimePremiumWidget(long ms) { this.installTimePremiumWidget = ms; }
    public void setFreeWidgetSessionCount(int count) { this.freeWidgetSessionCount = count; }
    public void setPremiumWidgetSessionCount(int count) { this.premiumWidgetSessionCount = count; }
    public void setFreeApiArray(String array) { this.freeApiArray = array; }
    public void setPremiumApiArray(String array) { this.premiumApiArray = array; }
    public void setFreeApiFailArray(String array) { this.freeApiFailArray = array; }
    public void setInstallVersion(String version) { this.installVersion = version; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setAdIdType(String type) { this.adIdType = type; }
    public void setCountry(String country) { this.country = country; }
    public void setLegacy(boolean legacy) { this.legacy = legacy; }
    public void setSubExperimentName(String name) { this.subExperimentName = name; }
    public String getAdvertisingId() { return advertisingId; }
    public void setAdvertisingId(String id) { this.advertisingId = id == null ? "" : id; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public void setDevice(String device) { this.device = device; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setLanguage(String language) { this.language = language; }
    public void setLegacyBannerAds(int count) { this.legacyBannerAds = count; }
    public void setSessions(int sessions) { this.sessions = sessions; }
    public void setUpdatedAtDate(Date date) { this.updatedAtDate = date; }
    public void setUpdatedAtTimestamp(long seconds) { this.updatedAtTimestamp = seconds; }
    public boolean getAdBlockerActive() { return adBlockerActive; }
    public void setAdBlockerActive(boolean active) { this.adBlockerActive = active; }
    public void setOSVersion(String version) { this.osVersion = version; }
    public void setCurrentVersion(String version) { this.currentVersion = version; }
    public void setAppBuild(int build) { this.appBuild = build; }
    public void setOneSignalUID(String uid) { this.oneSignalUID = uid; }
    public void setPushTags(String tags) { this.pushTags = tags; }
    public void setPushToken(String token) { this.pushToken = token; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setBannerAds(int count) { this.bannerAds = count; }
    public void setInterstitialAds(int count) { this.interstitialAds = count; }
    public void setNativeAds(int count) { this.nativeAds = count; }
    public void setNativeAdsB(int count) { this.nativeAdsB = count; }
    public void setRateDate(Date date) { this.rateDate = date; }
    public void setRateValue(boolean value) { this.rateValue = value; }
    public void setDataAgreementOptInTimestamp_v1(String seconds) { this.dataAgreementOptInTimestamp_v1 = seconds; }
    public void setDataAgreementOptOutTimestamp_v1(String seconds) { this.dataAgreementOptOutTimestamp_v1 = seconds; }
    public void setIsBetaTester(boolean betaTester) { this.isBetaTester = betaTester; }
}
