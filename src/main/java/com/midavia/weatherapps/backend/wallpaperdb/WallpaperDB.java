/*
 * Picks and resolves weather wallpapers from Firestore collections and Cloud Storage buckets, with
 * a dev/prod switch that changes every collection name and the bucket. getWallpaper is the entry
 * point: a new wallpaper tries a dated regional override, then falls back to
 * fetchShuffledWallpaper, which picks a theme and runs queryThemeAndImages (theme document, then
 * time and condition keys, then matching images with the lowest local count first). A repeat
 * request re-reads the stored image id through fetchWallpaper. Results are written into the
 * WeatherDataObject's image metadata and reach the caller through listener callbacks, while
 * per-image show counts live in a lazily cached SharedPreferences.
 */
package com.midavia.weatherapps.backend.wallpaperdb;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.CrashReporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ComparisonChain;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.midavia.weatherapps.backend.weatherapi.WeatherAPIHelper;
import com.midavia.weatherapps.db.models.WDOImageMeta;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import themes.ThemeInfo;

public abstract class WallpaperDB {
    /**
     * Cached on first use from whichever Context arrives first; holds one integer show count per
     * image id.
     */
    private static SharedPreferences prefs;

    /**
     * Formats the current day in the default time zone as month-day-year with two-digit month and
     * day. getWallpaper matches this string against the override documents' date field, so the
     * stored values must use the same layout.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("MM-dd-yyyy").format(new Date());
    }

    /**
     * Lazily opens the private wallpaper prefs file once and returns the same instance afterwards,
     * so the context argument matters only on the first call.
     */
    public static SharedPreferences getCountPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(AppConstants.WALLPAPER_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }
    /**
     * Asks the server only, with no cache fallback, for theme documents whose apps array contains
     * grumpy and whose enabled_android flag is true. The raw list is filled and handed back
     * asynchronously by processThemesQuery.
     */
    @SuppressWarnings("unchecked,rawtypes")
    public static void loadThemes(Context context, final ThemesListener listener) {

        Query q = FirebaseFirestore.getInstance().collection(getThemesCollection(context));
        final List themes = new ArrayList<ThemeInfo>();
        q.whereArrayContains("apps", "grumpy")
                .whereEqualTo("enabled_android", true)
                .get(Source.SERVER)
                .addOnCompleteListener(task -> processThemesQuery(context, themes, listener, task));

    }

    /**
     * On success, builds one ThemeInfo per allowed document, sorts the list with ThemeInfo's own
     * ordering and delivers it. An empty result or a failed task is reported as an error instead,
     * so onThemesLoaded is called only for a non-empty query result, although the list can still
     * be empty if every document was filtered out.
     */
    private static void processThemesQuery(Context context, List themes, ThemesListener listener, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            if (!task.getResult().isEmpty()) {
                //for the query data is not empty
                for (DocumentSnapshot document : task.getResult().getDocuments()) {

                    // Ids are matched ignoring case, so Grumpy-Original is filtered too, while the
                    // ownership check uses the exact id.
                    String themeId = document.getId();
                    // skip the boo or grumpy original theme unless it is in the owned themes
                    boolean isAllowed = !(themeId.equalsIgnoreCase("boo-original")
                            || themeId.equalsIgnoreCase("grumpy-original"))
                            || AppPrefs.getOwnedThemes(context).contains(themeId);

                    if (isAllowed) {
                        ThemeInfo themeData = new ThemeInfo();
                        // The casts expect Firestore's Boolean and Long types for these fields, so
                        // a field stored with another type throws ClassCastException.
                        themeData.setEnabledAndroid((Boolean) document.get("enabled_android"));
                        themeData.setFree((Boolean) document.get("free"));
                        themeData.setPriority((Long) document.get("priority"));
                        themeData.setLastModified(document.getDate("last_modified"));
                        // The icon path is content/v1/<theme id>/icon.png inside the bucket chosen
                        // by getBucketUrl, so dev mode and the device time zone decide which
                        // bucket serves the icon.
                        final StorageReference storageRef = FirebaseStorage.getInstance(WallpaperDB.getBucketUrl(context))
                                .getReferenceFromUrl(WallpaperDB.getBucketUrl(context))
                                .child("content")
                                .child("v1")
                                .child(document.getId())
                                .child("icon.png");
                        themeData.setId(document.getId());

                        HashMap<String, String> titles = (HashMap<String, String>)document.get("title") ;
                        // The title map is keyed by language code. The device language, e.g. fr,
                        // is tried first and en is the fallback; if the language is missing and
                        // there is no en entry, null is passed as the title.
                        String local = Locale.getDefault().getLanguage();
                        if (titles.containsKey(local)){
                            themeData.setTitle(titles.get(local));
                        }else{
                            themeData.setTitle(titles.get("en"));
                        }

                        themeData.setIconReference(storageRef);
                        Log.e("AN-154", "" + themeData.getId());
                        themes.add(themeData);
                    }
                }
                // sort  list by prio
                Collections.sort(themes);
                listener.onThemesLoaded(themes);
            }

            else {
                CrashReporter.recordException(new Exception("WallpaperDB.getThemes returned 0 themes"));
                listener.onError("no themes returned by query");
            }
        } else {
            Utilities.logWarning(context, "WALLPAPER_DB_TAG", "WallpaperDB.getTheme failed " + task.getException().getLocalizedMessage());
            CrashReporter.recordException(task.getException());
            listener.onError(task.getException().getLocalizedMessage());
        }
    }


    // STEP 0 - theme update check
    /*
    This just checks if there is a difference between the remote version vs the local version of the last theme update
    for the current theme
     */


    public static void checkThemeUpdates(final String themeKey, final Context context) {
        Set<String> themes;
        // A key containing -shuffle stands for the user's shuffle selection, so every selected
        // theme is checked; any other key is checked alone. Each theme issues its own server read,
        // and a missing document is skipped silently.
        if (themeKey.contains("-shuffle")) {
            themes = AppPrefs.getShuffleThemes(context);
        } else {
            themes = new HashSet<>(Arrays.asList(themeKey));
        }
        for (final String shuffleTheme : themes) {
            FirebaseFirestore.getInstance()
                    .collection(getThemesCollection(context))
                    .document(shuffleTheme)
                    .get(Source.SERVER)
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                if (task.getResult().exists()) {
                                    // last_modified may be absent, which gives null, and
                                    // checkThemeUpdate ignores null.
                                    Date dtm = task.getResult().getDate("last_modified");
                                    checkThemeUpdate(context, dtm, shuffleTheme);
                                }
                            } else {
                                CrashReporter.recordException(task.getException());
                            }
                        }
                    });
        }

    }

    /**
     * Compares the server's last_modified with the timestamp stored per theme key in the
     * theme-update prefs. When the server date is newer, it re-reads that theme's image documents
     * from the server. The new timestamp is saved only after that read succeeds, so a failed read
     * is retried on the next check.
     */
    public static void checkThemeUpdate(final Context context, final Date modified, final String themeKey) {
        if (modified != null) {

            SharedPreferences prefs = context.getSharedPreferences(AppConstants.THEME_UPDATE_PREFS, Context.MODE_PRIVATE);
            // Stored values are milliseconds from Date.getTime, and new Date reads the default the
            // same way, so a theme with no stored value is refreshed whenever its server date is
            // after that default.
            long lastUpdate = prefs.getLong(themeKey, 1499237100); //default to old date
            final Date lastModified = new Date(lastUpdate);

            if (modified.after(lastModified)) {
                //get most recent version from server and store in db per theme
                // try query server

                FirebaseFirestore.getInstance()
                        .collection(getThemeImagesCollection(context))
                        .whereEqualTo("theme_key", themeKey)
                        .get(Source.SERVER)
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                // The query's documents are not read here; success alone moves the
                                // stored timestamp forward.
                                if (task.isSuccessful()) {
                                    long dtm = modified.getTime();
                                    prefs.edit().putLong(themeKey, dtm).apply();

                                } else {
                                    // report errors
                                    CrashReporter.recordException(task.getException());
                                }
                            }
                        });
            }


        }
    }


    // ----------


    // STEP 1 - Env toggling - dev or prod
    public static void toggleDevMode(Context context) {
        // Flipping this flag switches every collection name and the storage bucket returned by
        // this class on their next call.
        AppPrefs.putBoolean(context, AppConstants.DEV_MODE_KEY, !isDevMode(context));
    }

    public static boolean isDevMode(Context context) {
        return AppPrefs.getPrefs(context).getBoolean(AppConstants.DEV_MODE_KEY, false);
    }

    // STEP 2 - Query themes table
    public static String getThemeImagesCollection(Context context) {
        return isDevMode(context) ? "v1_dev_theme_images" : "v1_prd_theme_images";
    }

    /**
     * Two chained asynchronous steps: fetchThemeDocument resolves which time and condition keys
     * the theme offers for the current weather, then queryImagesTable selects an image with those
     * keys. Errors reach the caller prefixed with theme query: or image query:, so the message
     * tells which step failed.
     */
    public static void queryThemeAndImages(final Context context, final WeatherDataObject wdo, final String themeKey, final ImageSize imageSize, final GetWallpaperResultListener listener) {

        fetchThemeDocument(context, themeKey, wdo, new GetTimeKeyAndConditionKeyListener() {
            @Override
            public void onKeysFound(String theme, String timeKey, String conditionKey, WeatherDataObject data) {

                // query images table
                queryImagesTable(context, theme, imageSize, conditionKey, timeKey, data, new QueryImageTableListener() {
                    @Override
                    public void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta) {
                        listener.onSuccess(imageCount, wallpaperId, imageMeta);
                    }

                    @Override
                    public void onError(String err) {
                        Log.e("WALLPAPER_DB_TAG", " QUERY IMAGES " + err);
                        listener.onError("image query:" + err);

                    }
                });

            }

            @Override
            public void onError(String err) {

                Log.e("WALLPAPER_DB_TAG", " DOC THEMES " + err);
                listener.onError("theme query:" + err);

            }
        });
    }


    /**
     * Resolves keys locally from a theme document. The time key starts as day or night from the
     * weather data, but a theme offering a single time key forces that one. Condition candidates
     * are tried in the order WeatherAPIHelper returns them, and the first one listed for that time
     * wins: with candidates [rain, cloudy] and day keys [cloudy, clear], cloudy is chosen. Any
     * time key other than day reads the night list.
     */
    static private void processThemeSnapshot(Context context, DocumentSnapshot document, String theme, WeatherDataObject wdo, GetTimeKeyAndConditionKeyListener listener) {

        // determine appropriate condition/timekey
        List<String> iconKeys = WeatherAPIHelper.getConditionIconKeys(context, wdo);
        String timeKey = WeatherAPIHelper.getDayOrNight(wdo);
        List<String> timeKeys = (ArrayList<String>) document.getData().get("available_time_keys");

        // check if we have only one timekey e.g day or night option
        // adjust accordingly.
        if (timeKeys.size() == 1) {
            timeKey = timeKeys.get(0);
        }

        List<String> conditionKeys = null;
        if (timeKey.equals("day")) {
            conditionKeys = (ArrayList<String>) document.getData().get("available_day_keys");
        } else {
            conditionKeys = (ArrayList<String>) document.getData().get("available_night_keys");
        }
        String conditionKey = null;
        for (String key : iconKeys) {
            if (conditionKeys.contains(key)) {
                conditionKey = key;
                break;
            }
        }

        // no matching condition key found
        if (conditionKey == null) {// this should not happen
            String message = String.format("null condition key for theme:%s timeKey:%s", theme, timeKey);
            CrashReporter.recordException(new Exception(message));
        }

        listener.onKeysFound(theme, timeKey, conditionKey, wdo);
    }


    /**
     * Looks up the image document named by the stored wallpaper id in the given collection,
     * reading the local cache only. ImageFetchCallback receives the document reference along with
     * the request data. An empty id fails at once through onError without touching Firestore.
     */
    private static void fetchImageDocument(final Context context, final String collection, final String theme, final ImageSize size, final WeatherDataObject wdo, final GetImageResultListener listener) {

        if (wdo.getWallpaperId().isEmpty()) {
            Utilities.logWarning(context, "WALLPAPER_DB_TAG", "Wallpaper id not set - cold be due to upgrade or city reset");
            CrashReporter.recordException(new Exception("WallpaperDB.getImage" + "Wallpaper id not set - cold be due to upgrade or city reset"));
            listener.onError("Wallpaper id not set - cold be due to upgrade or city reset");

        } else {
            final DocumentReference dr = FirebaseFirestore.getInstance()
                    .collection(collection)
                    .document(wdo.getWallpaperId());
            dr.
                    get(Source.CACHE)
                    .addOnCompleteListener(new ImageFetchCallback(context, theme, size, wdo, listener, dr));
        }
    }

    /**
     * Searches the override collection on the server only, matching app grumpy, the given date
     * string and any of the given regions. A non-empty result goes to processOverrideQuery, an
     * empty result is onNotFound and a failed query is onError; getWallpaper falls back to a
     * normal wallpaper in both of the last two cases.
     */
    public static void queryOverride(Context context, WeatherDataObject wdo, String date, List regions, GetOverrideResultListener listener) {

        FirebaseFirestore.getInstance()
                .collection(getOverrideCollection(context))
                .whereEqualTo("app_key", "grumpy")
                .whereEqualTo("date", date)
                .whereIn("region", regions)
                .get(Source.SERVER)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        if (!task.getResult().isEmpty()) {
                            processOverrideQuery(context, task.getResult(), wdo, listener);
                        } else {
                            String message = " no records for app:" + "grumpy" + " date:" + date + " region:" + regions.toString() + " found locally";
                            listener.onNotFound(message);
                        }

                    } else {
                        String message = " unable to query override from server";
                        if (task.getException().getLocalizedMessage() != null) {
                            message = " Exception:" + task.getException().getLocalizedMessage();
                        }
                        Utilities.logWarning(context, "WALLPAPER_DB_TAG", message);
                        String notFound = " no records for app:" + "grumpy" + " date:" + date + " region:" + regions.toString() + " found locally";
                        Utilities.logWarning(context, "WALLPAPER_DB_TAG", notFound);
                        CrashReporter.recordException(task.getException());
                        listener.onError(message);
                    }
                });


    }

    /**
     * Only the first document of the result is used, whatever the count. Each override filename is
     * shown once: a filename already in the consumed set yields onNotFound. Otherwise the filename
     * is recorded as consumed before onSuccess, so a later query for the same date skips it.
     */
    public static void processOverrideQuery(Context context, QuerySnapshot querySnapshot, WeatherDataObject wdo,  GetOverrideResultListener listener) {

        DocumentSnapshot document = querySnapshot.getDocuments().get(0);

        String fname = document.getString("filename");
        String imageId = document.getId();

        // create small filename
        int extPos = fname.indexOf(".");
        // The suffix goes before the first dot: sunny.jpg becomes sunny_wgt1.jpg and a.b.png
        // becomes a_wgt1.b.png. For a name without a dot, indexOf returns -1 and substring throws.
        String small = fname.substring(0, extPos) + "_wgt1" + fname.substring(extPos);

        // Color code g maps to 140 and any other value to 255; a missing color field makes equals
        // throw on null.
        int color = document.getString("color").equals("g") ? 140 : 255;

        if (AppPrefs.getConsumedOverrides(context).contains(fname)) {
            listener.onNotFound("Override already consumed");

        } else {
            // The weather data object is updated in place. The override flag and id set here are
            // what fetchWallpaper later reads to reload this image from the override collection.
            wdo.setIsWallpaperOverride(true);
            wdo.setWallpaperId(imageId);

            // store consumed override locally
            AppPrefs.addConsumedOverride(context, fname);

            if (wdo.currentImageMetaData == null) {
                wdo.currentImageMetaData = new WDOImageMeta();
            }

            wdo.currentImageMetaData.setBucketURL(getBucketUrl(context));
            wdo.currentImageMetaData.setFolder("content");
            wdo.currentImageMetaData.setVersion("v1");
            wdo.currentImageMetaData.setTheme("overrides");
            wdo.currentImageMetaData.setFilename(fname);
            wdo.currentImageMetaData.setSmallFilename(small);
            wdo.currentImageMetaData.setColor(color);
            wdo.currentImageMetaData.setOverride(true);
            // Overrides always report an image count of 0.
            listener.onSuccess(0, imageId, wdo.currentImageMetaData);

        }

    }


    /**
     * Builds image metadata from one fetched image document, reusing the metadata object already
     * on the weather data when there is one. The override flag is copied from the weather data
     * rather than the document, and the reported count is 0 because this path reloads an image
     * already chosen. A document with no fields fails through onError.
     */
    public static void handleImageDocument(final Context context, final DocumentSnapshot document, final String theme, final ImageSize size, final WeatherDataObject wdo, final GetImageResultListener listener) {

        if (document.getData().isEmpty()) {
            listener.onError(wdo.getWallpaperId() + " empty snapshot returned");
        } else {

            String fname = document.getString("filename");
            int extPos = fname.indexOf(".");
            // Uses the same first-dot widget suffix rule as for overrides.
            String small = fname.substring(0, extPos) + "_wgt1" + fname.substring(extPos);
            Integer newCount = 0;
            int color = document.getString("color").equals("g") ? 140 : 255;
            Boolean isOverride = false;

            if (wdo.mIsWallpaperOverride) {
                isOverride = true;
            }

            if (wdo.currentImageMetaData == null) {
                wdo.currentImageMetaData = new WDOImageMeta();
            }

            wdo.currentImageMetaData.setBucketURL(getBucketUrl(context));
            wdo.currentImageMetaData.setFolder("content");
            wdo.currentImageMetaData.setVersion("v1");
            wdo.currentImageMetaData.setTheme(theme);
            wdo.currentImageMetaData.setFilename(fname);
            wdo.currentImageMetaData.setSmallFilename(small);
            wdo.currentImageMetaData.setColor(color);
            wdo.currentImageMetaData.setOverride(isOverride);
            listener.onSuccess(newCount, document.getId(), wdo.currentImageMetaData);
        }
    }


    /**
     * Package-level entry used by ImagesQueryCompleteListener; it only delegates.
     */
    static void handleImagesQuery(Context context, QuerySnapshot querySnapshot, WeatherDataObject wdo, String theme, ImageSize size, QueryImageTableListener listener) {
        processImagesQuery(context, querySnapshot, wdo, theme, size, listener);
    }

    /**
     * Copies each image document into a map together with its local show count, sorts the maps,
     * takes the first one as the new wallpaper and writes its id, theme and metadata into the
     * weather data object. The caller must supply a non-empty result, because the first element is
     * read unconditionally.
     */
    private static void processImagesQuery(final Context context, QuerySnapshot querySnapshot, WeatherDataObject wdo, final String theme, final ImageSize size, QueryImageTableListener listener) {


        List<HashMap<String, Object>> sortedWrappers = new ArrayList<>();
        for (DocumentSnapshot document : querySnapshot.getDocuments()) {

            HashMap<String, Object> wrapper = new HashMap<>();
            wrapper.put("id", document.getId());
            wrapper.put("theme_key", document.getString("theme_key"));
            wrapper.put("filename", document.getString("filename"));
            wrapper.put("priority", document.getLong("priority"));
            wrapper.put("color", document.getString("color"));
            wrapper.put("format", document.getString("format"));
            wrapper.put("loop_interval", document.getLong("loop_interval"));
            wrapper.put("count", getImageCount(context, document.getId()));
            sortedWrappers.add(wrapper);
        }

        // sort images by count & priority

        Collections.sort(sortedWrappers, new Comparator<HashMap<String, Object>>() {
            // Orders by lower local count first, then lower priority value, then the larger number
            // before the first underscore in the filename. For example, with equal counts and
            // priorities, 12_storm.png sorts before 3_storm.png. If parsing throws, the exception
            // is reported and any prefix not yet parsed stays 0.
            @Override
            public int compare(HashMap<String, Object> p1, HashMap<String, Object> p2) {

                Integer count1 = (Integer) p1.get("count");
                Integer count2 = (Integer) p2.get("count");
                Long priority1 = (Long) p1.get("priority");
                Long priority2 = (Long) p2.get("priority");
                Integer anim1 = 0;
                Integer anim2 = 0;
                try {
                    String filename1 = (String) p1.get("filename");
                    String filename2 = (String) p2.get("filename");

                    String[] parts1 = filename1.split("_");
                    String[] parts2 = filename2.split("_");
                    anim1 = Integer.parseInt(parts1[0]);
                    anim2 = Integer.parseInt(parts2[0]);
                } catch (Exception ex) {
                    CrashReporter.recordException(ex);
                }

                // lowest count and priority first, then the largest leading filename number
                return ComparisonChain.start()
                        .compare(count1, count2)
                        .compare(priority1, priority2)
                        .compare(anim2, anim1)
                        .result();

            }
        });

        // select first image out of sorted queue

        HashMap<String, Object> selected = sortedWrappers.get(0);

        // The selected image has the lowest count, because count is the first sort key.
        String newImageId = (String) selected.get("id");
        String newTheme = (String) selected.get("theme_key");
        String fname = (String) selected.get("filename");
        int extPos = fname.indexOf(".");
        String small = fname.substring(0, extPos) + "_wgt1" + fname.substring(extPos);
        Integer newCount = 1;
        Integer currentCount = getImageCount(context, newImageId);

        // use the largest count gap to the selected image
        for (int ii = 0; ii < sortedWrappers.size(); ii++) {
            Integer tmpCount = getImageCount(context, (String) sortedWrappers.get(ii).get("id"));

            // newCount starts at 1 and becomes the largest difference between any image's count
            // and the selected one's. With counts 2 (selected), 2, 5 and 7 it ends at 5, enough to
            // lift the selected image level with the most shown one.
            if (tmpCount - currentCount > newCount) {
                newCount = tmpCount - currentCount;
            }
        }


        int color = selected.get("color").equals("g") ? 140 : 255;
        // collect & store newImageId, theme 
        wdo.setIsWallpaperOverride(false);
        // Clears any override flag so the next fetchWallpaper reads this id from the theme images
        // collection. The recorded theme is what a shuffle key later uses as the image theme.
        wdo.setWallpaperId(newImageId);
        wdo.setWallpaperTheme(theme);

        if (wdo.currentImageMetaData == null) {
            wdo.currentImageMetaData = new WDOImageMeta();
        }

        wdo.currentImageMetaData.setBucketURL(getBucketUrl(context));
        wdo.currentImageMetaData.setFolder("content");
        wdo.currentImageMetaData.setVersion("v1");
        wdo.currentImageMetaData.setTheme(theme);
        wdo.currentImageMetaData.setFilename(fname);
        wdo.currentImageMetaData.setSmallFilename(small);
        wdo.currentImageMetaData.setColor(color);
        wdo.currentImageMetaData.setOverride(false);

        listener.onSuccess(newCount, newImageId, wdo.currentImageMetaData);
    }


    /**
     * Cache first; ImagesQueryCallback asks the server when the cache has no match. All three keys
     * must match exactly.
     */
    public static void queryImagesTable(Context context, String key, ImageSize size, String conditionKey, String timeKey, WeatherDataObject wdo, QueryImageTableListener listener) {
        Query q = FirebaseFirestore.getInstance()
                .collection(getThemeImagesCollection(context))
                .whereEqualTo("theme_key", key)
                .whereEqualTo("condition_key", conditionKey)
                .whereEqualTo("time_key", timeKey);

        q.get(Source.CACHE)
                .addOnCompleteListener(new ImagesQueryCallback(context, wdo, key, size, listener, q));
    }

    /**
     * Dev mode always uses the single dev bucket. Otherwise the default time zone id picks a
     * regional bucket by case-insensitive substring: Asia/Tokyo, Australia/Sydney or
     * Indian/Maldives give the as bucket, Europe/Paris gives the eu bucket, and anything else,
     * such as America/Chicago or UTC, gives the us bucket.
     */
    public static String getBucketUrl(Context context) {
        String bucketUrl;
        if (isDevMode(context)) {
            bucketUrl = "gs://your-project-id.appspot.com";
        } else {

            String timezone = TimeZone.getDefault().getID();
            if (timezone.toLowerCase().contains("asia/")
                    || timezone.toLowerCase().contains("australia/")
                    || timezone.toLowerCase().contains("indian/")) {
                bucketUrl = "gs://your-project-id-as";
            } else if (timezone.toLowerCase().contains("europe/")) {
                bucketUrl = "gs://your-project-id-eu";
            } else {
                bucketUrl = "gs://your-project-id-us";
            }
        }
        return bucketUrl;
    }

    public static String getOverrideCollection(Context context) {
        return isDevMode(context) ? "v1_dev_override_images" : "v1_prd_override_images";
    }

    /**
     * Every locale gets all, but the extra regions need an exact locale match on language and
     * country. en_CA or fr_CA add ca and na, en_US adds us and na, and en_GB adds uk and eu, while
     * es_US or de_DE get only all. The list feeds the whereIn filter in queryOverride.
     */
    public static List getOverrideRegions(Locale locale) {

        List regions = new ArrayList<String>();
        regions.add("all");

        if (locale.equals(Locale.CANADA) || locale.equals(Locale.CANADA_FRENCH)) {
            regions.add("ca");
            regions.add("na");
        }
        if (locale.equals(Locale.US)) {
            regions.add("us");
            regions.add("na");
        }
        if (locale.equals(Locale.UK)) {
            regions.add("uk");
            regions.add("eu");
        }


        return regions;
    }

    /**
     * Reloads the image already chosen for this weather data by its stored id, instead of picking
     * a new one. Overrides are read from the override collection under theme overrides. A shuffle
     * key uses the theme recorded with the last pick, or grumpy-original when none was recorded,
     * and any other key is used as is. When the lookup fails, the error is logged to Analytics and
     * a fresh pick is made.
     */
    public static void fetchWallpaper(final Context context, final String theme, final ImageSize size, final WeatherDataObject wdo, final GetWallpaperResultListener listener) {

        String collection = getThemeImagesCollection(context);
        String imageTheme;

        if (wdo.mIsWallpaperOverride) {
            imageTheme = "overrides";
            collection = getOverrideCollection(context);
        } else {

            if (theme.contains("-shuffle")) {
                String key = wdo.getWallpaperTheme();
                if (key == null || key.isEmpty()) {
                    imageTheme = "grumpy-original";
                } else {
                    imageTheme = wdo.getWallpaperTheme();
                }
            } else {
                imageTheme = theme;
            }

        }


        fetchImageDocument(context, collection, imageTheme, size, wdo, new GetImageResultListener() {
            @Override
            public void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta) {

                listener.onSuccess(imageCount, wallpaperId, imageMeta);
            }

            @Override
            public void onError(String err) {
                String message = " DOC IMAGE " + err;
                Log.e("WALLPAPER_DB_TAG", message);
                Bundle b = new Bundle();
                b.putString("theme", theme);
                b.putString("error_description", err);
                FirebaseAnalytics.getInstance(context).logEvent("dc_image_ref_error", b);

                // An override has no theme document, so its fallback picks from the user's theme.
                if (wdo.mIsWallpaperOverride) {
                    fetchShuffledWallpaper(context, theme, size, wdo, listener);
                } else {
                    // A failed reload of a normal image falls back to a new pick within the same
                    // image theme, without changing the stored last-theme preference.
                    queryThemeAndImages(context, wdo, imageTheme, size, listener);
                }

            }
        });
    }

    /**
     * Chooses the theme for a new pick, stores it under the wallpaper theme key and starts
     * queryThemeAndImages with it. Only a -shuffle key triggers the random choice; any other key
     * is stored and queried unchanged.
     */
    public static void fetchShuffledWallpaper(Context context, String theme, ImageSize size, WeatherDataObject wdo, GetWallpaperResultListener listener) {

        if (theme.contains("-shuffle")) {
            // get selected shuffle collection
            Set<String> selected = AppPrefs.getShuffleThemes(context);

            // remove last used theme from the set, unless it is the only one; the stored key is
            // the alias-mapped one
            String last = AppPrefs.getString(context, AppConstants.WALLPAPER_PREF_KEY, "none");
            // Iterates over a copy, because removing from a set while looping over it directly
            // throws ConcurrentModificationException. For example, with {a, b, c} and last b, the
            // pool becomes {a, c}.
            for (String key : new ArrayList<>(selected)) {
                if (selected.size() > 1 && (key.equals(last) || last.equals(com.midavia.weatherapps.AppConstants.placeholderMap.get(key)))) {
                    selected.remove(key);
                }
            }

            // pick a random theme from the remaining set; with none selected the key stays as
            // given and the theme query reports the error
            int themeCount = selected.size();
            // The loop walks the set in its iteration order and takes the candidate at the drawn
            // index; for example, with pool {a, c} a draw of 1 picks whichever of the two iterates
            // second.
            int winningTheme = themeCount > 0 ? new Random().nextInt(themeCount) : -1;
            int ii = 0;
            for (String candidate : selected) {
                if (ii == winningTheme) {
                    theme = candidate;
                }
                ii++;
            }

            // map placeholder theme keys to their replacement
            if (com.midavia.weatherapps.AppConstants.placeholderMap.containsKey(theme)){
                theme = (String) com.midavia.weatherapps.AppConstants.placeholderMap.get(theme);
            }
        }


        // The stored value is the mapped theme, which is what the removal step above compares
        // against on the next pick.
        AppPrefs.putString(context, AppConstants.WALLPAPER_PREF_KEY, theme);
        queryThemeAndImages(context, wdo, theme, size, listener);
    }


    /**
     * Only a new wallpaper may use an override, and only when overrides are enabled. A found
     * override is returned directly, while not-found and query errors both fall back to
     * fetchShuffledWallpaper. A request that is not new reloads the current image through
     * fetchWallpaper.
     */
    public static void getWallpaper(Context context, Boolean isOverriddenThemeEnabled, Boolean isNewWallpaper, String theme, ImageSize size, WeatherDataObject wdo, GetWallpaperResultListener listener) {

        if (isNewWallpaper) {

            // try query override
            if (isOverriddenThemeEnabled) {
                // check if a new override is available for today - use local wallpaper if one is found
                queryOverride(context, wdo, getTodayDate(), getOverrideRegions(Locale.getDefault()), new GetOverrideResultListener() {
                    @Override
                    public void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta) {
                        // set override wallpaper
                        listener.onSuccess(imageCount, wallpaperId, imageMeta);
                    }

                    @Override
                    public void onNotFound(String err) {
                        //use main wallpaper
                        fetchShuffledWallpaper(context, theme, size, wdo, listener);
                    }

                    @Override
                    public void onError(String err) {
                        String message = " QUERY OVERRIDE - " + " " + err;
                        Log.e("WALLPAPER_DB_TAG", message);
                        // use main wallpaper
                        fetchShuffledWallpaper(context, theme, size, wdo, listener);

                    }
                });

            } else {
                fetchShuffledWallpaper(context, theme, size, wdo, listener);
            }
        } else {
            fetchWallpaper(context, theme, size, wdo, listener);
        }

    }


    /**
     * Reads the theme document from the local cache first; a cache failure or a missing document
     * triggers a server read of the same reference. Hits from either source go through
     * processThemeSnapshot, and only a missing or failed server read reaches onError.
     */
    public static void fetchThemeDocument(final Context context, final String key, final WeatherDataObject wdo, final GetTimeKeyAndConditionKeyListener listener) {

        final DocumentReference docRef = FirebaseFirestore.getInstance()
                .collection(getThemesCollection(context))
                .document(key);
        docRef.get(Source.CACHE)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {

                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // check if found in local cache
                        if (task.isSuccessful() && task.getResult().exists()) {
                            processThemeSnapshot(context, task.getResult(), key, wdo, listener);
                        } else {

                            // not found in cache - try retrieve from server
                            String msg = " DOC THEMES try retrieve themes snapshot from server";
                            Log.e("WALLPAPER_DB_TAG", msg);

                            docRef.get(Source.SERVER)
                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(Task<DocumentSnapshot> serverTask) {
                                            if (serverTask.isSuccessful()) {
                                                if (serverTask.getResult().exists()) {
                                                    processThemeSnapshot(context, serverTask.getResult(), key, wdo, listener);
                                                } else {
                                                    // no records found at all
                                                    String err = " no records for " + key + " theme found on server";
                                                    Utilities.logWarning(context, "WALLPAPER_DB_TAG", err);
                                                    CrashReporter.recordException(new Exception("no records found for theme on server"));
                                                    listener.onError(err);

                                                }

                                            } else {
                                                String message = " unable to query theme " + key + " from server";
                                                if (serverTask.getException().getLocalizedMessage() != null) {
                                                    message = "Exception:" + serverTask.getException().getLocalizedMessage();
                                                }
                                                Utilities.logWarning(context, "WALLPAPER_DB_TAG", message);
                                                CrashReporter.recordException(serverTask.getException());
                                                listener.onError(message);
                                            }

                                        }
                                    });

                        }
                    }
                });
    }

    /**
     * Reads, adds and writes the count for one image id, starting from 0 for an unseen id: 3 plus
     * inc 5 stores 8. inc may be any int, so a negative value lowers the count; apply writes to
     * disk asynchronously.
     */
    public static void incrementImageCount(Context context, String id, Integer inc) {
        int currentCount = getCountPrefs(context).getInt(id, 0);
        int newCount = currentCount + inc;
        SharedPreferences prefs = getCountPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(id, newCount);
        editor.apply();
    }

    /**
     * Unseen ids count as 0, which puts never-shown images first in processImagesQuery.
     */
    public static Integer getImageCount(Context context, String id) {
        SharedPreferences prefs = getCountPrefs(context);
        return prefs.getInt(id, 0);
    }

    public static String getThemesCollection(Context context) {
        return isDevMode(context) ? "v1_dev_themes" : "v1_prd_themes";
    }

    /**
     * Result of queryImagesTable: the count is the gap computed in processImagesQuery, and the id
     * is the chosen image document.
     */
    public interface QueryImageTableListener {
        void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta);

        void onError(String err);
    }

    /**
     * onKeysFound can receive a null condition key when the theme lists none of the weather's
     * candidates.
     */
    public interface GetTimeKeyAndConditionKeyListener {
        void onKeysFound(String theme, String timeKey, String conditionKey, WeatherDataObject wdo);

        void onError(String err);
    }

    /**
     * Result of a single image-document fetch; handleImageDocument reports a count of 0.
     */
    public interface GetImageResultListener {

        void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta);

        void onError(String err);
    }

    /**
     * Final result for getWallpaper's caller, reached through the override, reload or new-pick
     * paths.
     */
    public interface GetWallpaperResultListener {

        void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta);

        void onError(String err);
    }

    /**
     * onNotFound covers both a missing override and an override already consumed; it is kept apart
     * from onError, although getWallpaper treats both alike.
     */
    public interface GetOverrideResultListener {

        void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta);

        void onNotFound(String err);

        void onError(String err);
    }

    public enum ImageSize {
        WIDGET_SMALL,
        STANDARD
    }

}
