package com.midavia.weatherapps.ui.result;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.adapter.ItemType;
import com.midavia.weatherapps.adapter.StickerAdapter;
import com.midavia.weatherapps.adapter.ToolAdapter;
import app.core.ThemeStorage;
import base.BaseActivity;
import com.midavia.weatherapps.dataModels.StickerItem;
import com.midavia.weatherapps.databinding.ResultBinding;
import com.midavia.weatherapps.presenter.ResultPresenter;
import com.midavia.weatherapps.sticker.DrawableSticker;
import com.midavia.weatherapps.sticker.Sticker;
import com.midavia.weatherapps.sticker.StickerInstance;
import com.midavia.weatherapps.sticker.StickerView;
import com.midavia.weatherapps.ui.croppicture.CropSelection;
import com.midavia.weatherapps.ui.main.MainActivity;
import com.midavia.weatherapps.ui.weather.WeatherDataFragment;
import com.midavia.weatherapps.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This activity is used to place stickers on a themed photo.
Stickers are picked from a list in the bottom panel,
the tool bar can lock the stickers or remove all of them,
and the result is saved as a new image of 'my_theme'.</p>
 *
 */
public class ResultActivity extends BaseActivity implements ResultView, ToolAdapter.ToolSelectionListener
        , StickerAdapter.StickerClickListener {

    private ToolAdapter toolAdapter = new ToolAdapter(this);
    private StickerAdapter stickerAdapter;
    private FileUtils themeImageStore;

    ResultBinding binding;
    ResultPresenter presenter;
    WeatherDataFragment weatherFragment;

    /**
     * Both start at 100.0. A reset always returns progress to defaultProgress.
     */
    double progress = 100.0;
    double defaultProgress = 100.0;

    /**
     * Applies the current progress to the seek bar and the weather fragment
     *
     * @param adapterReset true to reset the progress to its default first
     */
    public void applyProgress(boolean adapterReset) {
        // The seek bar takes progress cast to int while the fragment gets the double, so 72.6
        // shows as 72 on the bar but colours as 72.6.
        if (adapterReset) {
            progress = defaultProgress;
            weatherFragment.applyTemperatureColor(progress);
            binding.seekBar.setProgress((int) progress);
        } else {
            binding.seekBar.setProgress((int) progress);
            weatherFragment.applyTemperatureColor(progress);
        }
    }

    @Override
    public void toggleStickerEditing() {
        // setStickers starts the view unlocked, so the first toggle locks it.
        binding.stickerView.setLocked(!binding.stickerView.isLocked());
    }

    public void resetStickers() {
        binding.stickerView.removeAllStickers();
    }

    /**
     * Save Theme Results
     */
    public void saveTheme() {

        // The loading view is hidden again only when saving fails. On success the activity is
        // left behind.
        binding.loadingView.setVisibility(View.VISIBLE);

        // If reading my_theme or Id fails, themeID keeps its initial value and saving goes on with
        // it.
        String themeID = "";
        try {
            JSONObject myTheme = new JSONObject(ThemeStorage.loadThemeJson(activity)).getJSONObject("my_theme");
            Log.e("mytheme", myTheme.toString());
            themeID = myTheme.getString("Id");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("mytheme", e.getLocalizedMessage());
        }

        CropSelection.themeId = themeID;
        // For a last image id of 12, themeKey is "_12".
        CropSelection.themeKey = "_" + ThemeStorage.nextImageKey(activity);

        // Only spaces are replaced. A condition "Partly Cloudy" with id "5" and key "_12" gives
        // "5_12_partly_cloudy" and "thumb_5_12_partly_cloudy".
        String themeNameNice = CropSelection.selectedCondition.toLowerCase();
        if (themeNameNice.contains(" ")) {
            themeNameNice = themeNameNice.replace(" ", "_");
        }

        String filename = CropSelection.themeId + CropSelection.themeKey + "_" + themeNameNice;
        String thumbFilename = "thumb_" + CropSelection.themeId + CropSelection.themeKey + "_" + themeNameNice;

        // getFile may return null. Saving needs a result file, otherwise the else branch
        // re-enables the save button.
        File result = FileUtils.getFile(activity, "/themes/byo", filename);
        File thumb = FileUtils.getFile(activity, "/themes/byo", thumbFilename);

        if (result != null) {
            // Delete previous file if it exists
            if (result.exists()) result.delete();
            if (thumb.exists()) thumb.delete();

            // Save the sticker view into the files
            binding.stickerView.save(activity, result, thumb);
            // The name stored in the theme JSON is the saved file's name.
            CropSelection.imageFileName = filename;

            // Update 'my_theme' Json Asset
            String selectedTheme = CropSelection.selectedCondition;
            // A failure while updating the JSON is shown as the file not saved, and the user stays
            // here to try again.
            try {
                JSONObject newJson = new JSONObject(ThemeStorage.loadThemeJson(activity));
                JSONObject myTheme = newJson.getJSONObject("my_theme");
                JSONObject imgTable = myTheme.getJSONObject("Images");
                JSONObject mapTable = myTheme.getJSONObject("Image Map");


                int lastID = ThemeStorage.nextImageKey(activity);
                JSONObject newObj = new JSONObject();
                newObj.put("TEXT R", CropSelection.textR);
                newObj.put("TEXT G", CropSelection.textG);
                newObj.put("TEXT B", CropSelection.textB);
                newObj.put("Text Alpha", 1.0f);
                newObj.put("Downloaded", true);
                newObj.put("High Res Available", true);
                newObj.put("Description", ".");
                newObj.put("Image File Name", CropSelection.imageFileName);


                // put replaces an existing Images entry with the same id. The Image Map array is
                // appended to, so a repeated id appears twice there.
                imgTable.put(String.valueOf(lastID), newObj);
                // getJSONArray throws if the selected theme has no Image Map entry, and
                // saveThemeJson is then skipped.
                mapTable.getJSONArray(selectedTheme).put(lastID);


                ThemeStorage.saveThemeJson(activity, newJson.toString());
            } catch (Exception e) {
                binding.loadingView.setVisibility(View.GONE);
                binding.saveButton.setEnabled(true);
                showMessage("The file is not saved!");
                return;
            }


            // finishAffinity clears this task's activities, so Back from MainActivity does not
            // return here.
            Intent intent = new Intent(this.activity, MainActivity.class);
            intent.putExtra("from", "save");
            launch(intent);
            finishAffinity();
        } else {
            binding.loadingView.setVisibility(View.GONE);
            binding.saveButton.setEnabled(true);
            showMessage("The file is not saved!");
        }
    }

    /**
     * Add sticker on top stickerView
     *
     * @param drawable sticker image
     * @param pos      position of the clicked sticker item
     */
    public void addSticker(Drawable drawable, int pos) {
        binding.stickerView.addSticker(new DrawableSticker(drawable));
        // The panel is toggled, not only collapsed, so adding a sticker while the panel is
        // collapsed expands it.
        togglePanel();

        presenter.refresh();
    }

    /**
     * Handles a tool picked in the tool bar
     *
     * @param toolType the selected tool
     */
    @Override
    public void onToolSelected(ItemType toolType) {
        switch (toolType) {
            // presenter.view is cast to ResultActivity. This holds because the presenter is built
            // with this activity in onCreate.
            case REMOVE_ALL:
                ((ResultActivity) presenter.view).resetStickers();
                break;
            case LOCK:
                presenter.view.toggleStickerEditing();
                break;
            // Item types with no case here are ignored.
            case REFRESH:
                presenter.refresh();
                break;
        }

    }

    /**
     * Expands or collapses the bottom panel
     */
    public void togglePanel() {
        if (binding.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * This replaces the current stickers, unlocks editing and turns on constrained mode. The touch
     * listener only logs.
     */
    public void setStickers(List<Sticker> stickers) {
        binding.stickerView.setStickers(stickers);
        binding.stickerView.setBackgroundColor(Color.WHITE);
        binding.stickerView.setLocked(false);
        binding.stickerView.setConstrained(true);
        binding.stickerView.setStickerTouchListener(new StickerView.StickerTouchListener() {
            @Override
            public void onStickerTouchedDown(@NonNull StickerInstance stickerInstance) {

                Log.e("TOUCH DOWN", "onStickerTouchedDown");
            }

            @Override
            public void onStickerDragFinished(@NonNull StickerInstance stickerInstance) {

                Log.e("DRAG FINISH", "onStickerDragFinished");
            }

            @Override
            public void onDoubleTapped(@NonNull StickerInstance stickerInstance) {
                Log.e("DOUBLE TAP", "onDoubleTapped: double tap will be with two click");
            }

            @Override
            public void onStickerZoomFinished(@NonNull StickerInstance stickerInstance) {
                Log.e("ZOOM", "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull StickerInstance stickerInstance) {
                Log.e("FLIP", "onStickerFlipped");
            }

            @Override
            public void onStickerDeleted(@NonNull StickerInstance stickerInstance) {
                Log.e("DELETE", "onStickerDeleted");
            }

            @Override
            public void onStickerClicked(@NonNull StickerInstance stickerInstance) {
                Log.e("CLICKED", "onStickerClicked");
            }

            @Override
            public void onStickerUpdated(@NonNull StickerInstance stickerInstance) {

            }
        });
    }

    /**
     * Collapses the bottom panel if it is expanded,
     * otherwise closes the activity
     */
    @Override
    public void onBackPressed() {
        // The first Back press only collapses an expanded panel. A later press closes the
        // activity.
        if (binding.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        presenter = new ResultPresenter(this, this);
        binding.setPresenter(presenter);
        activity = this;

        weatherFragment = (WeatherDataFragment) getSupportFragmentManager().findFragmentById(R.id.weather);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, or getExtras returns null here. A missing "progress" reads
        // as 0.0.
        progress = extras.getDouble("progress");
        weatherFragment.applyTemperatureColor(progress);

        ArrayList<StickerItem> stickerItemArrayList = new ArrayList<>();
        // This tries sticker_1 to sticker_54. A name that resolves to no drawable throws, is
        // logged and left out, so the grid can hold fewer than 54 items.
        for (int j = 1; j < 55; j++) {
            String stickerName = "sticker_" + j;
            Drawable drawable = null;
            try {
                drawable = getResources().getDrawable(getResources().getIdentifier(stickerName, "drawable", getPackageName()));
                StickerItem stickerItem = new StickerItem("Sticker" + j,
                        drawable,
                        ItemType.STICKER);
                stickerItemArrayList.add(stickerItem);
            } catch (Exception ex) {
                Log.e("msg", ex.getLocalizedMessage());
            }
        }

        stickerAdapter = new StickerAdapter(this, activity, stickerItemArrayList);
        // The sticker grid has 4 columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        LinearLayoutManager toolBarLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        binding.toolRecycler.setLayoutManager(toolBarLayout);
        binding.stickerRecycler.setLayoutManager(gridLayoutManager);
        binding.toolRecycler.setAdapter(toolAdapter);
        binding.stickerRecycler.setAdapter(stickerAdapter);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeImageStore = new FileUtils(prefs);
        // The bitmap is read off the main thread. The result is posted back with runOnUiThread
        // because views may only be touched on the UI thread.
        Runnable r = () -> {
            Bitmap bitmap = themeImageStore.getBitmap();
            runOnUiThread(new ThemeBitmapTask(this, bitmap));
        };
        new Thread(r).start();

        binding.slidingPanel.setFadeOnClickListener(new PanelStateListener(this));
        binding.slidingPanel.addPanelSlideListener(new PanelSlideListener(this));


        // The seek bar starts at the intent's value, and the fragment keeps its colour.
        applyProgress(false);
        binding.seekBar.setOnSeekBarChangeListener(new ProgressListener(this));
    }

}
