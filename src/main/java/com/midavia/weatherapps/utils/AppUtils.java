package com.midavia.weatherapps.utils;

import android.content.Context;
import android.util.Log;

import app.core.AppPrefs;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small helpers shared by the screens.
 */
public abstract class AppUtils {

    /** The EU and EEA countries and the UK, where personalised ads need the user's consent. */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB"));

    /**
     * Logs at an android.util.Log priority (3 debug ... 7 assert).
     */
    public static void log(Context context, int level, String message) {
        Log.println(level, "GrumpyWeather", String.valueOf(message));
    }

    /**
     * A stored API usage array (a JSON array string, "" when none) as a list of its entries; an
     * unreadable value gives an empty list.
     */
    public static List<String> toApiList(String apiArray) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(apiArray);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception ex) {
            list.clear();
        }
        return list;
    }

    public static boolean hasFreeWidget(Context context) {
        return AppPrefs.getFreeWidgetId(context) != -1;
    }

    public static boolean hasPremiumWidget(Context context) {
        return AppPrefs.getPremiumWidgetId(context) != -1;
    }

    /** Whether the country (ISO 3166 code) falls under the GDPR. */
    public static boolean isGdprCountry(String countryCode) {
        return countryCode != null && GDPR_COUNTRIES.contains(countryCode.toUpperCase());
    }

    // The onboarding and paywall screens' helpers.

    /**
     * The countries where the free widget is set up without the widget paywall. The code names
     * none, so none is listed: the widget's access comes from the paid state alone.
     */
    private static final Set<String> LISTED_COUNTRIES = new HashSet<>();

    /** The screen's size class, 0 for a normal screen. */
    public static int screenSizeClass = 0;

    public static boolean isListedCountry(String countryCode) {
        return countryCode != null && LISTED_COUNTRIES.contains(countryCode.toUpperCase());
    }

    /**
     * A billing period (ISO 8601, e.g. "P1Y") as its label: "P1M" gives month, "P3M" gives
     * "3 month". A period in days, or an unreadable one, is returned as it is.
     */
    public static String formatPeriod(String period, String year, String month, String week) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("P(\\d+)([YMW])").matcher(period);
        if (!matcher.matches()) {
            return period;
        }
        String label = matcher.group(2).equals("Y") ? year : matcher.group(2).equals("M") ? month : week;
        return matcher.group(1).equals("1") ? label : matcher.group(1) + " " + label;
    }
}
