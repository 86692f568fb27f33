/*
 * Keeps the theme document as one JSON string in SharedPreferences, seeded from the asset
 * themes.json on first read. Each edit loads the whole string, parses it, changes the "my_theme"
 * object and saves it back, so callers never hold parsed state. Under "my_theme", "Images" maps
 * string ids to image objects, and "Image Map" maps each theme key to an array of those ids;
 * addImage and removeImage change both together.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.theme.JsonKeys;

public abstract class ThemeStorage {

  /**
   * The id is read before imageIds.remove because removal shifts later entries. Any failure, such as a
   * bad position, is printed and nothing is saved.
   */
  public static void removeImage(Context context, String themeKey, int position) {
    try {
      JSONObject jsonObject = new JSONObject(loadThemeJson(context));
      JSONObject jsonObj = jsonObject.getJSONObject("my_theme");
      JSONObject jsonImages = jsonObj.getJSONObject("Images");
      JSONObject imageMap = jsonObj.getJSONObject("Image Map");
      JSONArray imageIds = imageMap.getJSONArray(themeKey);
      jsonImages.remove(imageIds.getString(position));
      imageIds.remove(position);
      saveThemeJson(context, jsonObject.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Add new image to image array
   */
  public static boolean addImage(Context context, String themeKey) {
    // Every step must succeed before saveThemeJson runs. A failure returns false and leaves the
    // stored JSON unchanged.
    try {
      JSONObject jsonObject = new JSONObject(loadThemeJson(context));
      JSONObject jsonObj = jsonObject.getJSONObject("my_theme");
      JSONObject jsonImages = jsonObj.getJSONObject("Images");
      JSONObject imageMap = jsonObj.getJSONObject("Image Map");
      // nextImageKey parses the stored JSON again on its own. Its id still matches this in-memory
      // copy because nothing is saved in between.
      int nextId = nextImageKey(context);
      JSONObject newImage = new JSONObject();
      newImage.put(JsonKeys.TEXT_RED_KEY, JsonKeys.TEXT_RED_DEFAULT);
      newImage.put(JsonKeys.TEXT_GREEN_KEY, JsonKeys.TEXT_GREEN_DEFAULT);
      newImage.put(JsonKeys.TEXT_BLUE_KEY, JsonKeys.TEXT_BLUE_DEFAULT);
      newImage.put(JsonKeys.TEXT_ALPHA_KEY, JsonKeys.TEXT_ALPHA_DEFAULT);
      newImage.put(JsonKeys.DOWNLOADED_KEY, JsonKeys.DOWNLOADED_DEFAULT);
      newImage.put(JsonKeys.HIGH_RES_AVAILABLE_KEY, JsonKeys.HIGH_RES_AVAILABLE_DEFAULT);
      newImage.put(JsonKeys.DESCRIPTION_KEY, JsonKeys.DESCRIPTION_DEFAULT);
      newImage.put(JsonKeys.IMAGE_FILE_NAME_KEY, JsonKeys.IMAGE_FILE_NAME_DEFAULT);
      // The id is stored as a string key in "Images" but as a number in the id array; removeImage
      // reads it back with getString, which turns the number into the same text.
      jsonImages.put(String.valueOf(nextId), newImage);
      JSONArray imageIds = imageMap.getJSONArray(themeKey);
      imageIds.put(nextId);
      saveThemeJson(context, jsonObject.toString());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  // Next id for image key
  public static int nextImageKey(Context context) {
    // Examples: keys "3" and "7" give 8; no keys give 2, since max is set to 1; a JSONException
    // leaves max at 0 and gives 1. A non-numeric key throws NumberFormatException, which is not
    // caught here.
    int max = 0;
    ArrayList<Integer> values = new ArrayList<>();
    try {
      JSONObject jsonObject = new JSONObject(loadThemeJson(context));
      JSONObject jsonObj = jsonObject.getJSONObject("my_theme");
      JSONObject jsonImages = jsonObj.getJSONObject("Images");
      Iterator<String> iterator = jsonImages.keys();
      while (iterator.hasNext()) {
        values.add(Integer.valueOf(iterator.next()));
      }
      max = values.size() > 0 ? Collections.max(values) : 1;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return max + 1;
  }


  public static String getThemeId(Context context) {
    // Stays "" when the theme or its "Id" cannot be read.
    String id = "";
    try {
      JSONObject jsonObject = new JSONObject(loadThemeJson(context));
      JSONObject theme = jsonObject.getJSONObject("my_theme");
      Log.e("mytheme", theme.toString());
      id = theme.getString("Id");
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e("mytheme", e.getLocalizedMessage());
    }
    return id;
  }

  /**
   * Loads theme json object from shared preferences
   */
  public static String loadThemeJson(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(AppConstants.THEME_PREFS, Context.MODE_PRIVATE);
    String json = prefs.getString(AppConstants.THEME_PREFS, "");
    // Empty means nothing is stored yet, so the asset is copied into preferences and later calls
    // skip it. The buffer is sized by available() and filled by one read call. On IOException the
    // method returns null.
    if (json.equals("")) {
      // read from assets
      try {
        InputStream inputStream = context.getAssets().open("themes.json");
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        json = new String(buffer, "UTF-8");
        saveThemeJson(context, json);
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      }
    }
    Log.e("themess", json);
    return json;
  }

  /**
   * Save json theme to sharedpreference file
   */
  public static void saveThemeJson(Context context, String json) {
    try {
      SharedPreferences prefs = context.getSharedPreferences(AppConstants.THEME_PREFS, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(AppConstants.THEME_PREFS, json);
      // apply writes to disk in the background, but later reads in this process see the new value
      // at once.
      editor.apply();
    } catch (Exception e) {

    }
  }
}
