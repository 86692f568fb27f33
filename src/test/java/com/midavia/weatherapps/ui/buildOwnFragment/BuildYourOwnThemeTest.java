/*
 * Drives the My Themes screen of MainActivity under Robolectric, using a theme JSON stored through
 * ThemeStorage and one-byte files in the byo themes folder. Helpers seed a theme whose Rain list
 * names image ids, create photo and thumbnail files, and read the stored theme back to see what
 * the screen wrote. Tests cover the condition list, dropping photos whose thumbnail is gone,
 * deleting selected photos, the pick, crop, decorate and save flow through CaptureImageActivity,
 * CropResultActivity and ResultActivity, and the editor's text colour. settle runs the main looper
 * 100 ms forward after each action so posted work finishes before the asserts.
 */
package com.midavia.weatherapps.ui.buildOwnFragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.sticker.StickerView;
import com.midavia.weatherapps.ui.croppicture.CaptureImageActivity;
import com.midavia.weatherapps.ui.croppicture.CropImageFragment;
import com.midavia.weatherapps.ui.croppicture.CropResultActivity;
import com.midavia.weatherapps.ui.croppicture.CropSelection;
import com.midavia.weatherapps.ui.main.MainActivity;
import com.midavia.weatherapps.ui.result.ResultActivity;
import com.midavia.weatherapps.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import app.core.ThemeStorage;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BuildYourOwnThemeTest {
    /**
     * Adapter position of the Rain row, zero-based, after Clear, Partly Cloudy and Cloudy; the row
     * here is asserted to be titled Rain.
     */
    private static final int RAIN = 3;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the paused main looper by 100 ms, running posted and short-delayed tasks such as
     * adapter updates.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private MainActivity openMyThemes(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * only use rows already on screen.
     */
    private static RecyclerView.ViewHolder row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    private static String photoCount(Activity activity, int position) {
        return ((TextView) row(activity, position).itemView.findViewById(R.id.photo_count_textview)).getText().toString();
    }

    /**
     * One image entry: its file name and a white text colour, 255 in each channel.
     */
    private static JSONObject image(String fileName) throws Exception {
        return new JSONObject().put("Image File Name", fileName).put("TEXT R", 255).put("TEXT G", 255).put("TEXT B", 255);
    }

    /**
     * Writes the whole theme, all six conditions, with ids only under Rain; Images is keyed by the
     * same ids written as strings.
     */
    private void seedRain(String ids, JSONObject images) throws Exception {
        ThemeStorage.saveThemeJson(app, "{\"my_theme\":{\"Id\":\"byo\",\"Images\":" + images
                + ",\"Image Map\":{\"Clear\":[],\"Partly Cloudy\":[],\"Cloudy\":[],\"Rain\":" + ids
                + ",\"Snow\":[],\"Night\":[]}}}");
    }

    private static File byo(String name) {
        // Tests that create files here call FileUtils.init(app) before seeding the theme.
        return new File(FileUtils.resolvePath("/themes/byo"), name);
    }

    private static void touch(String... names) throws Exception {
        // Only whether each file exists matters to the screen, so a single byte is enough.
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(byo(name))) {
                out.write(1);
            }
        }
    }

    private static JSONObject storedTheme() throws Exception {
        return new JSONObject(ThemeStorage.loadThemeJson(RuntimeEnvironment.getApplication())).getJSONObject("my_theme");
    }

    @Test
    public void aNewUserSeesEveryConditionWithNoPhotosAndTheHint() {
        MainActivity activity = openMyThemes(new Intent());

        // One row for each of the six conditions in the theme's Image Map.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The title carries a trailing space.
        assertEquals("Rain ", ((TextView) row(activity, RAIN).itemView.findViewById(R.id.condition_title_textview)).getText().toString());
        assertEquals("0 photos", photoCount(activity, RAIN));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_text_view).getVisibility());
    }

    @Test
    public void photosWhoseThumbnailIsGoneAreDroppedFromTheThemeAndNotCounted() throws Exception {
        FileUtils.init(app);
        seedRain("[2,3,4]", new JSONObject().put("2", image("byo_2_rain")).put("3", image("byo_3_rain"))
                .put("4", image("byo_4_rain")));
        // Only photo 2 gets a thumbnail; photos 3 and 4 have none.
        touch("thumb_byo_2_rain");

        MainActivity activity = openMyThemes(new Intent());

        // The count and the stored Rain list both drop 3 and 4, so opening the screen writes the
        // pruned theme back.
        assertEquals("1 photos", photoCount(activity, RAIN));
        assertEquals("[2]", storedTheme().getJSONObject("Image Map").getJSONArray("Rain").toString());
    }

    /** My Themes opened on three stored Rain photos, 2, 5 and 7, with their files. */
    private MainActivity openOnThreeRainPhotos() throws Exception {
        FileUtils.init(app);
        seedRain("[2,5,7]", new JSONObject().put("2", image("byo_2_rain")).put("5", image("byo_5_rain"))
                .put("7", image("byo_7_rain")));
        // Each photo has both its image and its thumbnail, so none is pruned on open.
        touch("byo_2_rain", "thumb_byo_2_rain", "byo_5_rain", "thumb_byo_5_rain", "byo_7_rain", "thumb_byo_7_rain");
        return openMyThemes(new Intent());
    }

    @Test
    public void confirmingDeleteRemovesTheSelectedPhotosFilesAndEntries() throws Exception {
        MainActivity activity = openOnThreeRainPhotos();
        RecyclerView photos = row(activity, RAIN).itemView.findViewById(R.id.recyclerViewPhotos);

        // Tapping the first two photos, ids 2 and 5, selects them, which turns the action label
        // into Done.
        for (int position = 0; position < 2; position++) {
            photos.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView).performClick();
            settle();
        }
        TextView action = activity.findViewById(R.id.action_text_view);
        assertEquals("Done", action.getText().toString());
        action.performClick();
        // Done opens a confirmation dialog, and only its delete button removes anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();

        JSONObject theme = storedTheme();
        assertEquals("[7]", theme.getJSONObject("Image Map").getJSONArray("Rain").toString());
        // Only photo 7's entry is left in Images.
        assertEquals(1, theme.getJSONObject("Images").length());
        assertFalse(byo("byo_2_rain").exists() || byo("thumb_byo_2_rain").exists());
        assertFalse(byo("byo_5_rain").exists() || byo("thumb_byo_5_rain").exists());
        assertTrue(byo("byo_7_rain").exists() && byo("thumb_byo_7_rain").exists());
        // After deleting, the action label goes back to Delete.
        assertEquals("Delete", action.getText().toString());
    }

    /** Starts the screen the activity started last, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity hands back the intent once, so each call sees the next screen;
        // the class is checked before that screen is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void aPickedPhotoCroppedAndDecoratedIsSavedUnderRainWithItsTextColour() throws Exception {
        // A 400 × 400 PNG in the cache folder plays the photo picked from the gallery.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = openMyThemes(new Intent());
        // The add icon on the Rain row starts CaptureImageActivity.
        row(main, RAIN).itemView.findViewById(R.id.add_icon).performClick();

        CaptureImageActivity capture = next(main, CaptureImageActivity.class);
        // The capture screen asks for an image through an activity for result, and the picked
        // file's Uri is handed back as if chosen.
        Intent chooser = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        // This click on the capture screen leads on to CropResultActivity.
        capture.findViewById(R.id.delete_textview).performClick();
        settle();
        CropResultActivity cropped = next(capture, CropResultActivity.class);
        // Cropped to 9:16.
        assertEquals(225, CropResultActivity.resultBitmap.getWidth());
        // Height stays 400 and width is 400 × 9 / 16 = 225.
        assertEquals(400, CropResultActivity.resultBitmap.getHeight());

        cropped.findViewById(R.id.next_text_view).performClick();
        ResultActivity result = next(cropped, ResultActivity.class);
        StickerView stickerView = result.findViewById(R.id.stickerView);
        // The sticker view's background is set off the main thread, so the test polls until it
        // appears.
        Wait.until("the photo behind the stickers", () -> stickerView.getBackground() != null);
        RecyclerView grid = result.findViewById(R.id.stickerRecycler);
        // Tapping the first two grid items adds two stickers.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((SeekBar) result.findViewById(R.id.seekBar)).setProgress(40);
        result.findViewById(R.id.saveButton).performClick();

        assertEquals(2, stickerView.getStickers().size());
        JSONObject theme = storedTheme();
        // The first Rain photo saved into an empty theme gets id 2 and the file name byo_2_rain.
        assertEquals("[2]", theme.getJSONObject("Image Map").getJSONArray("Rain").toString());
        JSONObject saved = theme.getJSONObject("Images").getJSONObject("2");
        assertEquals("byo_2_rain", saved.getString("Image File Name"));
        // Seek bar progress 40 gives 255 × 40 / 100 = 102 in the green channel.
        assertEquals(102, saved.getInt("TEXT G"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, without building a bitmap.
        size.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(byo("byo_2_rain"))) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(225, size.outWidth);
        assertTrue(byo("thumb_byo_2_rain").exists());
        // Saving returns to MainActivity, whose Rain row now counts one photo.
        assertEquals("1 photos", photoCount(next(result, MainActivity.class), RAIN));
    }

    @Test
    public void aThumbnailGoneWhileTheListIsShownDropsOnlyItsPhoto() throws Exception {
        MainActivity activity = openOnThreeRainPhotos();
        RecyclerView photos = row(activity, RAIN).itemView.findViewById(R.id.recyclerViewPhotos);
        // Photo 5's thumbnail is removed after the list is already on screen.
        byo("thumb_byo_5_rain").delete();

        // Selecting a photo and taking it back redraws the photos.
        for (int tap = 0; tap < 2; tap++) {
            photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
            settle();
        }

        // Only photo 5 is dropped, both from the stored Rain list and from the adapter.
        assertEquals("[2,7]", storedTheme().getJSONObject("Image Map").getJSONArray("Rain").toString());
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    @Test
    public void aCropThatReturnsNoResultLeavesThePhotoToCrop() {
        // Hosted by the list screen: a second CaptureImageActivity in one class meets FileProvider's
        // paths of the first.
        MainActivity main = openMyThemes(new Intent());
        // The crop fragment is added straight into the list screen and given a cancelled result
        // with no data.
        CropImageFragment crop = new CropImageFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, crop).commitNow();

        crop.onActivityResult(203, Activity.RESULT_CANCELED, null);

        // Nothing is started, so the user stays on the photo to crop.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static ResultActivity openEditor(double progress) throws InterruptedException {
        // The text colour reaches the editor as a double extra named progress.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("progress", progress)).setup().get();
        StickerView stickerView = result.findViewById(R.id.stickerView);
        Wait.until("the photo behind the stickers", () -> stickerView.getBackground() != null);
        return result;
    }

    @Test
    public void theEditorStartsAtTheTextColourItIsGiven() throws Exception {
        ResultActivity result = openEditor(40.0);

        assertEquals(40, ((SeekBar) result.findViewById(R.id.seekBar)).getProgress());
        // Progress 40 also sets CropSelection.textG to 102.
        assertEquals(102, CropSelection.textG);
    }

    @Test
    public void aPhotoForAConditionTheThemeLacksIsNotReportedSaved() throws Exception {
        // The stored theme has only a Clear list and no Rain list.
        ThemeStorage.saveThemeJson(app, "{\"my_theme\":{\"Id\":\"byo\",\"Images\":{},\"Image Map\":{\"Clear\":[]}}}");
        CropSelection.selectedCondition = "Rain";
        ResultActivity result = openEditor(100.0);

        result.findViewById(R.id.saveButton).performClick();

        // Saving to a condition the theme lacks stays on the editor, shows a toast and leaves
        // Images empty.
        assertNull(shadowOf(result).getNextStartedActivity());
        assertEquals("The file is not saved!", ShadowToast.getTextOfLatestToast());
        assertEquals("{}", storedTheme().getJSONObject("Images").toString());
    }
}
