/*
 * Shows each weather condition from the weathers string array as a row with an icon, a photo
 * count, an add button and a four-column grid of that condition's thumbnails. The constructor
 * reads the saved theme JSON, keeps its Images and Image Map objects, and prunes image ids whose
 * thumbnail file or record is missing before any row is bound. Rows read those shared JSON objects
 * when bound, and the same selectedPhotos list is handed to every row's thumbnail adapter. The add
 * button records the condition in CropSelection and opens CaptureImageActivity, asking for camera
 * and storage permissions first when the library says so.
 */
package com.midavia.weatherapps.ui.buildOwnFragment.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.midavia.grumpycatweather.R;
import app.core.ThemeStorage;
import com.midavia.weatherapps.ui.buildOwnFragment.BuildYourOwnFragment;
import com.midavia.weatherapps.ui.croppicture.CaptureImageActivity;
import com.midavia.weatherapps.ui.croppicture.CropSelection;
import com.midavia.weatherapps.ui.main.MainActivity;
import com.midavia.weatherapps.utils.FileUtils;
import com.midavia.weatherapps.viewmodel.FragmentHost;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * creates a listing of weather types to choose from
 */
public class WeatherListCustomAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Holds the thumbnail adapter of the row bound most recently; each bind replaces it.
     */
    public ThumbnailImageCustomAdapter thumbnailAdapter;
    /**
     * Maps each condition name to a JSON array of image ids; removeMissingImages prunes these
     * arrays in place.
     */
    JSONObject imageMapJson;
    /**
     * Image records keyed by the id as a string, each carrying an Image File Name.
     */
    JSONObject imagesJson;
    FragmentHost host;
    String[] weatherNames;
    private List<String> selectedPhotos = new ArrayList<>();
    private int[] weatherIcons;
    /**
     * Set when at least one condition has an empty image list; it decides whether the fragment's
     * hint is shown.
     */
    boolean noImages = false;

    /**
     * creates an instance of type @link{WeatherListCustomAdapter} for a Context and a Fragment
     */
    public WeatherListCustomAdapter(Context context, FragmentHost host) {
        this.context = context;
        this.host = host;
        weatherNames = context.getResources().getStringArray(R.array.weathers);
        weatherIcons = new int[]{R.drawable.byo_icon_w_l_sun, R.drawable.byo_icon_w_l_sun_cloud,
                R.drawable.byo_icon_w_l_cloud, R.drawable.byo_icon_w_l_rain,
                R.drawable.byo_icon_w_l_snow, R.drawable.byo_icon_w_l_moon_cloud
        };

        String theme = ThemeStorage.loadThemeJson(this.context);

        JSONObject mainJson = null;
        try {
            // If the theme fails to parse or lacks a key, the rest of this block is skipped and
            // the fields not yet assigned stay null; the loop below then catches the resulting
            // exception for each condition.
            mainJson = new JSONObject(theme).getJSONObject("my_theme");
            imagesJson = mainJson.getJSONObject("Images");
            imageMapJson = mainJson.getJSONObject("Image Map");
            CropSelection.themeId = mainJson.getString("Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < weatherNames.length; ++i) {
            final String condition = weatherNames[i];
            try {
                JSONArray imagesList = imageMapJson.getJSONArray(condition);
                // A condition with images is pruned, an empty list marks noImages, and a condition
                // absent from the map throws and is only logged.
                if (imagesList.length() > 0) {
                    removeMissingImages(imagesList, imagesJson, condition);
                } else {
                    noImages = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // host.fragment must be a BuildYourOwnFragment for the cast below; the hint shows when any
        // condition has no images.
        Log.e("isallimages", "" + noImages);
        ((BuildYourOwnFragment) host.fragment).setHintVisible(noImages);
    }

    /**
     * Drops each id whose record is absent from imagesJson or whose thumb_ file is missing from
     * the themes/byo folder, calling ThemeStorage.removeImage with the same index and removing it
     * from this array. After a removal i is decremented so the element shifted into slot i is
     * checked next: for ids [4, 7, 9] with 7 missing, index 1 is removed and 9 is then read at
     * index 1. An entry that is not an integer is logged and skipped.
     */
    private void removeMissingImages(JSONArray imagelist, JSONObject imagesJson, String condition) {
        for (int i = 0; i < imagelist.length(); i++) {
            try {
                final int imageId = imagelist.getInt(i);
                try {
                    if (imagesJson.has(String.valueOf(imageId))) {
                        JSONObject image = imagesJson.getJSONObject(String.valueOf(imageId));
                        String fileName = "thumb_" + image.getString("Image File Name");
                        // The thumbnail name is the record's Image File Name with a thumb_ prefix,
                        // so sun.jpg is checked as thumb_sun.jpg.
                        File file = new File(FileUtils.resolvePath("/themes/byo"), fileName);
                        if (!file.exists()) {
                            ThemeStorage.removeImage(context, condition, i);
                            imagelist.remove(i--);
                        }
                    } else {
                        ThemeStorage.removeImage(context, condition, i);
                        imagelist.remove(i--);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public List<String> getSelectedPhotos() {
        return selectedPhotos;
    }

    @Override
    public int getItemCount() {
        return weatherNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dogs_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if (weatherNames == null || position < 0 || position >= weatherNames.length) {

            return;
        }

        final String condition = weatherNames[position];
        viewHolder.mTitleTextView.setText(condition + " ");
        // The count starts at 0 and is replaced below only when the condition has an image array,
        // so a condition missing from the map shows 0 and gets no thumbnail adapter.
        viewHolder.mCountTextView.setText(context.getString(R.string.photo_count,"0"));
        // The icon index comes from the holder's position, which must stay within the six entries
        // of weatherIcons.
        viewHolder.mConditionIcon.setImageDrawable(context.getResources().getDrawable(weatherIcons[viewHolder.getPosition()]));

        try {
            JSONArray imageList = imageMapJson.getJSONArray(condition);

            viewHolder.mCountTextView.setText(context.getString(R.string.photo_count,String.valueOf(imageList.length())));

            viewHolder.mRecyclerViewPhotos.setLayoutManager(new GridLayoutManager(context, 4));

            // Each bind builds a new thumbnail adapter over the array held in imageMapJson itself,
            // not a copy.
            thumbnailAdapter = new ThumbnailImageCustomAdapter(context, imageList, imagesJson, condition, selectedPhotos, host);

            viewHolder.mRecyclerViewPhotos.setAdapter(thumbnailAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // While BuildYourOwnFragment's static isDeleting flag is set, the add icon is dimmed to
        // 40% opacity and ignores taps; otherwise both are restored.
        if (BuildYourOwnFragment.isDeleting) {
            viewHolder.mAddImageView.setClickable(false);
            viewHolder.mAddImageView.setAlpha(0.4f);
        } else {
            viewHolder.mAddImageView.setAlpha(1f);
            viewHolder.mAddImageView.setClickable(true);

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never reuses
        // one row's holder for another row.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.condition_icon)
        ImageView mConditionIcon;

        @BindView(R.id.add_icon)
        ImageView mAddImageView;

        @BindView(R.id.condition_title_textview)
        TextView mTitleTextView;

        @BindView(R.id.photo_count_textview)
        TextView mCountTextView;

        @BindView(R.id.recyclerViewPhotos)
        RecyclerView mRecyclerViewPhotos;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        // remembers the chosen condition, then asks for camera permissions or opens the photo screen
        void addPicture() {
            MainActivity activity = (MainActivity) context;
            // The condition goes into static CropSelection state before either branch, so it is
            // already set whichever way the capture screen is reached.
            CropSelection.selectedCondition = weatherNames[getPosition()];
            if (CropImage.isExplicitCameraPermissionRequired(activity)) {
                // The result arrives in MainActivity's onRequestPermissionsResult under CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE.
                activity.requestPermissions(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        },
                        CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
            } else {
                activity.startActivity(new Intent(activity, CaptureImageActivity.class));
            }
        }
    }

}
