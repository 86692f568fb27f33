/*
 * Holds static values shared across the app: an array of category id strings, an array of search
 * keyword strings, eight key strings, a raw map filled by a static block, and a default string.
 * The class is abstract and declares only statics, so it is never instantiated.
 */
package com.midavia.weatherapps;

import java.util.HashMap;
import java.util.Map;

public abstract class AppConstants {

    public static final String[] CATEGORY_IDS = {"100","101","102","103","28","68","69","70","71","73","76","77","78","79","80","81","82","83","84","85","86","87","88","89","90","91","92","93","94","95","96","97","98","99"};

    public static final String[] SEARCH_KEYWORDS = {"grumpy cat","internet cats","animals","animal charity","pet store","pet food","pets","pet charity","kitten videos","cat games","cat food","dry cat food", "cat pictures", "baby kittens", "vets","animal shelter","cats","kittens", "pet insurance", "cat charity", "animal shelter" };

    /**
     * The key fields are not final, so any code can reassign them at run time, and later readers
     * see the last value set.
     */
    public static String PRIMARY_KEY = "PLACEHOLDER_KEY_1";

    public static String SECONDARY_KEY = "PLACEHOLDER_KEY_2";

    public static String TERTIARY_KEY = "PLACEHOLDER_KEY_3";

    public static String QUATERNARY_KEY = "PLACEHOLDER_KEY_4";
    public static String SEPTENARY_KEY = "PLACEHOLDER_KEY_5";
    public static String OCTONARY_KEY = "PLACEHOLDER_KEY_6";
    public static String NONARY_KEY = "PLACEHOLDER_KEY_7";
    public static String DENARY_KEY = "PLACEHOLDER_KEY_8";


    /**
     * Raw Map without type parameters, so reads need a cast; the static block below puts its
     * single entry when the class is first loaded.
     */
    public static Map placeholderMap = new HashMap();


    static {

            placeholderMap.put("grumpy", "grumpy-original");

    }

    public static String defaultValue = "";

}
