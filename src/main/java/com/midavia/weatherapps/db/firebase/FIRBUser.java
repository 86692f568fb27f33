/*
 * Mirrors one Firestore document of the "users" collection as a map from field name to value. The
 * setters only change the map, and save writes a copy of the whole map under the id stored in
 * "userId". load builds an instance from the server's copy. Setters that take a java.sql.Timestamp
 * store a java.util.Date instead, and the number and id getters return 0 or "" for absent fields.
 */
package com.midavia.weatherapps.db.firebase;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.midavia.weatherapps.utils.Utilities;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's record in Firestore ("users", by the app's user id). Timestamps are kept as Dates,
 * which Firestore reads back.
 */
public class FIRBUser {
    static final String COLLECTION = "users";

    /**
     * The keys are the Firestore field names, and this instance owns the map: load and save each
     * work on a copy.
     */
    private final Map<String, Object> data;

    public FIRBUser() {
        this(new HashMap<>());
    }

    private FIRBUser(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * The record stored for this install's user id, when Firestore has it at hand; otherwise null.
     */
    public static FIRBUser load(Context context) {
        String id = Utilities.getUserId(context);
        // With an empty user id, load returns null without touching Firestore.
        if (id.isEmpty()) {
            return null;
        }
        // Source.SERVER asks the server, not the local cache. The task is checked at once and
        // never awaited, so null is returned whenever it has not yet completed, has failed, or
        // found no document.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(COLLECTION).document(id).get(Source.SERVER);
        if (task.isComplete() && task.isSuccessful() && task.getResult().exists()) {
            // Copying the returned data gives this instance its own mutable map for the setters.
            return new FIRBUser(new HashMap<>(task.getResult().getData()));
        }
        return null;
    }

    public void save(Context context) {
        // setUserId must have been called first, since the document id is read from "userId". set
        // without merge options replaces the whole document with this map's fields.
        FirebaseFirestore.getInstance().collection(COLLECTION).document((String) data.get("userId")).set(new HashMap<>(data));
    }

    /**
     * Keeps the milliseconds that getTime returns, and Firestore stores the Date as its timestamp
     * type.
     */
    private static Date date(Timestamp timestamp) {
        return new Date(timestamp.getTime());
    }

    public void setUserId(String userId) { data.put("userId", userId); }
    public void setCreatedAtTimestamp(Timestamp timestamp) { data.put("createdAtTimestamp", date(timestamp)); }
    public void setCreatedAtDate(Date date) { data.put("createdAtDate", date); }
    public void setClickCountFreeWidget(long count) { data.put("clickCountFreeWidget", count); }
    public void setClickCountPremiumWidget(long count) { data.put("clickCountPremiumWidget", count); }
    public void setInstallTimeFreeWidget(Timestamp timestamp) { data.put("installTimeFreeWidget", date(timestamp)); }
    public void setInstallTimePremiumWidget(Timestamp timestamp) { data.put("installTimePremiumWidget", date(timestamp)); }
    public void setFreeWidgetSessionCount(int count) { data.put("freeWidgetSessionCount", count); }
    public void setPremiumWidgetSessionCount(int count) { data.put("premiumWidgetSessionCount", count); }
    public void setFreeApiArray(List<String> array) { data.put("freeApiArray", array); }
    public void setPremiumApiArray(List<String> array) { data.put("premiumApiArray", array); }
    public void setFreeApiFailArray(List<String> array) { data.put("freeApiFailArray", array); }
    public void setInstallVersion(String version) { data.put("installVersion", version); }
    public void setAppKey(String appKey) { data.put("appKey", appKey); }
    public void setAdIdType(String type) { data.put("adIdType", type); }
    public void setCountry(String country) { data.put("country", country); }
    public String getAdvertisingId() {
        Object id = data.get("advertisingId");
        // An absent advertising id reads as "".
        return id == null ? "" : (String) id;
    }
    public void setAdvertisingId(String id) { data.put("advertisingId", id); }
    public void setTimeZone(String timeZone) { data.put("timeZone", timeZone); }
    public void setDevice(String device) { data.put("device", device); }
    public void setManufacturer(String manufacturer) { data.put("manufacturer", manufacturer); }
    public void setLanguage(String language) { data.put("language", language); }
    public void setSessions(int sessions) { data.put("sessions", sessions); }
    public void setUpdatedAtDate(Date date) { data.put("updatedAtDate", date); }
    public void setUpdatedAtTimestamp(Timestamp timestamp) { data.put("updatedAtTimestamp", date(timestamp)); }
    public void setOSVersion(String version) { data.put("osVersion", version); }
    public void setCurrentVersion(String version) { data.put("currentVersion", version); }
    public void setAppBuild(int build) { data.put("appBuild", build); }
    public void setOneSignalUID(String uid) { data.put("oneSignalUID", uid); }
    public void setPushTags(String tags) { data.put("pushTags", tags); }
    public void setPushToken(String token) { data.put("pushToken", token); }
    public double getLatitude() { return number("latitude"); }
    public void setLatitude(double latitude) { data.put("latitude", latitude); }
    public double getLongitude() { return number("longitude"); }
    public void setLongitude(double longitude) { data.put("longitude", longitude); }
    public void setBannerAds(int count) { data.put("bannerAds", count); }
    public void setInterstitialAds(int count) { data.put("interstitialAds", count); }
    public void setNativeAds(int count) { data.put("nativeAds", count); }
    public void setNativeAdsB(int count) { data.put("nativeAdsB", count); }
    /**
     * The opt-in and opt-out times are kept as separate fields, each converted to a Date.
     */
    public void setDataAgreementOptInTimestamp_v1(Timestamp timestamp) { data.put("dataAgreementOptInTimestamp_v1", date(timestamp)); }
    public void setDataAgreementOptOutTimestamp_v1(Timestamp timestamp) { data.put("dataAgreementOptOutTimestamp_v1", date(timestamp)); }
    public void setIsBetaTester(boolean betaTester) { data.put("isBetaTester", betaTester); }

    private double number(String key) {
        Object value = data.get(key);
        // The cast goes through Number because Firestore can return a whole value as a Long and a
        // fractional one as a Double, so a stored 12 reads as 12.0. An absent field reads as 0.
        return value == null ? 0 : ((Number) value).doubleValue();
    }
}
