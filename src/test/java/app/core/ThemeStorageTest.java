/*
 * Checks how ThemeStorage numbers, adds and removes image slots in the stored theme JSON. seed
 * overwrites the saved JSON with one theme, "my_theme", whose "Images" object holds slots by
 * numeric key and whose "Image Map" maps a condition name to an array of those keys; theme() reads
 * it back after each call.
 */
package app.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ThemeStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call replaces the whole stored JSON, so a second seed in one test starts from scratch.
     */
    private void seed(String images, String imageMap) {
        ThemeStorage.saveThemeJson(context,
                "{\"my_theme\":{\"Id\":\"7\",\"Images\":" + images + ",\"Image Map\":" + imageMap + "}}");
    }

    private JSONObject theme() throws JSONException {
        return new JSONObject(ThemeStorage.loadThemeJson(context)).getJSONObject("my_theme");
    }

    @Test
    public void nextImageKeyIsHighestIdPlusOneAndTwoWhenEmpty() {
        seed("{}", "{}");
        // With no images the first key handed out is 2.
        assertEquals(2, ThemeStorage.nextImageKey(context));
        seed("{\"1\":{},\"7\":{},\"4\":{}}", "{}");
        // Keys 1, 7 and 4 give 7 + 1 = 8, so the highest key counts, not the number of slots or
        // the last one listed.
        assertEquals(8, ThemeStorage.nextImageKey(context));
    }

    @Test
    public void addImageAddsAnEmptySlotUnderTheKey() throws JSONException {
        seed("{\"3\":{}}", "{\"Rain\":[3]}");
        // The new slot takes key 4, the highest existing key 3 plus one, and is appended to the
        // "Rain" array.
        ThemeStorage.addImage(context, "Rain");
        JSONObject theme = theme();
        assertEquals("[3,4]", theme.getJSONObject("Image Map").getJSONArray("Rain").toString());
        JSONObject image = theme.getJSONObject("Images").getJSONObject("4");
        // A new slot starts with a TEXT R of 255, not downloaded and with an empty file name.
        assertEquals(255, image.getInt("TEXT R"));
        assertFalse(image.getBoolean("Downloaded"));
        assertEquals("", image.getString("Image File Name"));
    }

    @Test
    public void removeImageDropsTheSlotAtThePositionAndABadPositionChangesNothing() throws JSONException {
        seed("{\"2\":{},\"5\":{},\"9\":{}}", "{\"Rain\":[2,5,9]}");
        // Position 1 is an index into the "Rain" array [2,5,9], so key 5 goes from both the array
        // and "Images".
        ThemeStorage.removeImage(context, "Rain", 1);
        // Position 5 is past the end of the now two-item array and leaves everything as it was.
        ThemeStorage.removeImage(context, "Rain", 5);
        JSONObject theme = theme();
        assertEquals("[2,9]", theme.getJSONObject("Image Map").getJSONArray("Rain").toString());
        assertFalse(theme.getJSONObject("Images").has("5"));
        assertEquals(2, theme.getJSONObject("Images").length());
    }
}
