/*
 * Shows one weather condition's stored images as cards, each with the condition name and text
 * colored from stored RGB values. items holds integer keys by position, and itemDetails maps each
 * key, as a string, to its image file name and its "TEXT R", "TEXT G" and "TEXT B" values. A row
 * whose key lacks details, or whose thumbnail file is absent, is hidden, and its entry is later
 * removed through ThemeStorage.removeImage and from items. Tapping a card adds or removes its key
 * in the caller's selectedKeys list, switches the view model's list state and
 * BuildYourOwnFragment.isDeleting, reports the image to the view model and redraws every row.
 */
package com.midavia.weatherapps.ui.buildOwnFragment.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.midavia.grumpycatweather.R;
import app.core.ThemeStorage;
import com.midavia.weatherapps.ui.buildOwnFragment.BuildYourOwnFragment;
import com.midavia.weatherapps.utils.ActivityUtils;
import com.midavia.weatherapps.utils.FileUtils;
import com.midavia.weatherapps.utils.ScreenSize;
import com.midavia.weatherapps.viewmodel.FragmentHost;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailImageCustomAdapter extends RecyclerView.Adapter {

    /**
     * Integer keys, one per row; a row's position in this array is also the position passed to
     * ThemeStorage.removeImage and written into selection keys.
     */
    JSONArray items;
    Context context;
    JSONObject itemDetails;
    String conditionName;
    Typeface typeface;
    /**
     * The caller's own list object, changed in place on each tap, so the caller sees every
     * selection.
     */
    List<String> selectedKeys;
    FragmentHost viewModel;

    public ThumbnailImageCustomAdapter(
            Context context,
            JSONArray array,
            JSONObject itemDetails,
            String conditionName,
            List<String> selectedKeys,
            FragmentHost viewModel
    ) {
        this.context = context;
        items = array;
        this.itemDetails = itemDetails;
        this.conditionName = conditionName;
        this.selectedKeys = selectedKeys;
        this.viewModel = viewModel;

        // Loaded once per adapter and shared by the temperature and degree text of every row.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueThin.ttf");
    }

    @Override
    public int getItemCount() {
        return this.items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never hands a holder made for one
        // position to another; onCreateViewHolder ignores the type and inflates the same layout
        // every time.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // A non-integer entry throws JSONException; it is only printed, and the row is left as
            // it was.
            viewHolder.bindItem(items.getInt(position), position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses item ids only when stable ids are turned on.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cardView)
        CardView cardView;
        @BindView(R.id.condition_title_textview)
        TextView conditionTextView;
        @BindView(R.id.image_id)
        ImageView imageView;
        @BindView(R.id.rlMain)
        RelativeLayout rlMain;
        @BindView(R.id.lnMid)
        LinearLayout lnMid;
        @BindView(R.id.view)
        View view;
        @BindView(R.id.temp_text_view)
        TextView temp_text_view;
        @BindView(R.id.degree_text_view)
        TextView degree_text_view;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(int itemKey, int position) {
            // These start empty so that the key and click handler below are still built when
            // details are missing; the key then ends with "_" and no file name.
            String fileName = "";
            String textR = "";
            String textG = "";
            String textB = "";
            try {
                // A key with no details hides the card and drops the image entry for this position,
                // stored and listed, once the current layout pass is over and unless an earlier drop
                // has moved it; the list is then redrawn.
                if (!itemDetails.has(String.valueOf(itemKey))) {
                    cardView.setVisibility(View.GONE);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (items.optInt(position) == itemKey) {
                            ThemeStorage.removeImage(context, conditionName, position);
                            items.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    JSONObject eachItemDetail = itemDetails.getJSONObject(String.valueOf(itemKey));

                    // Example: an Image File Name of a.jpg gives thumb_a.jpg, the name that
                    // deleteSelected strips again to find a.jpg.
                    fileName = "thumb_" + eachItemDetail.getString("Image File Name");

                    File destinationFile = new File(FileUtils.resolvePath("/themes/byo"), fileName);
                    if(destinationFile.exists()) {
                        // The image view's layout params are replaced by a size taken from
                        // ScreenSize, and its padding is cleared.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenSize.width, ScreenSize.height);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setPadding(0, 0, 0, 0);
                        // Glide decodes the file off the main thread and sets the bitmap when it
                        // is ready.
                        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                        requestBuilder.load(destinationFile);
                        requestBuilder.into(imageView);

                        cardView.setVisibility(View.VISIBLE);
                    } else {
                        // Same removal as for a missing key, but the text colors below are still
                        // applied to the hidden card.
                        cardView.setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (items.optInt(position) == itemKey) {
                                ThemeStorage.removeImage(context, conditionName, position);
                                items.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                    }
                    // Read as strings and parsed with Integer.valueOf, so each must be a decimal
                    // integer, and Color.rgb takes 0 to 255, so 255, 0 and 0 give red. A missing
                    // field throws JSONException and skips the coloring.
                    textR = eachItemDetail.getString("TEXT R");
                    textG = eachItemDetail.getString("TEXT G");
                    textB = eachItemDetail.getString("TEXT B");

                    conditionTextView.setText(conditionName);

                    ActivityUtils.applyBackground(context, rlMain);

                    degree_text_view.setTypeface(typeface);
                    temp_text_view.setTypeface(typeface);

                    setTextColors(Integer.valueOf(textR), Integer.valueOf(textG), Integer.valueOf(textB));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Example: condition Rain, position 3 and file thumb_a.jpg give Rain_3_thumb_a.jpg,
            // the form that deleteSelected splits back into its three parts.
            String key = conditionName + "_" + position + "_" + fileName;

            // Effectively final copies, since the lambda can't capture textR and the others, which
            // the try block reassigns.
            final String imageName = fileName;
            final String finalTextR = textR;
            final String finalTextG = textG;
            final String finalTextB = textB;
            cardView.setOnClickListener(v -> {
                if (selectedKeys.contains(key)) {
                    selectedKeys.remove(key);
                    // Deselecting the last key while isDeleting is set ends selection mode and
                    // sets the label back to "Delete".
                    if (selectedKeys.size() == 0 && BuildYourOwnFragment.isDeleting) {
                        viewModel.listState.selectionMode = false;
                        viewModel.listState.notifyChange();
                        viewModel.listState.actionText = "Delete";
                        viewModel.listState.notifyChange();
                        BuildYourOwnFragment.isDeleting = false;
                    }
                    viewModel.onPrevImageSelected(imageName, finalTextR, finalTextG, finalTextB);
                }
                else {
                    selectedKeys.add(key);
                    // Only a pick made while isDeleting is false switches to selection mode with
                    // the label "Done"; later picks leave that state alone.
                    if (!BuildYourOwnFragment.isDeleting) {
                        viewModel.listState.selectionMode = true;
                        viewModel.listState.notifyChange();
                        viewModel.listState.actionText = "Done";
                        viewModel.listState.notifyChange();
                        BuildYourOwnFragment.isDeleting = true;
                    }
                    viewModel.onNewImageSelected(imageName, finalTextR, finalTextG, finalTextB);
                }
                // Redraws every row so that each card's background matches the new selection.
                notifyDataSetChanged();
            });
            if (selectedKeys.contains(key)) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        /**
         * Colors TextViews that are direct children of rlMain or lnMid, or children one level
         * below those; TextViews nested deeper are not reached. The plain view from the layout
         * gets the same color as its background.
         */
        public void setTextColors(int mR, int mG, int mB) {
            for (int i = 0; i < rlMain.getChildCount(); i++) {
                View eachChild = rlMain.getChildAt(i);
                if (eachChild instanceof TextView)
                    ((TextView) eachChild).setTextColor(Color.rgb(mR, mG, mB));
                else if (eachChild instanceof ViewGroup) {
                    for (int j = 0; j < ((ViewGroup) eachChild).getChildCount(); j++) {
                        View eachSubChild = ((ViewGroup) eachChild).getChildAt(j);
                        if (eachSubChild instanceof TextView)
                            ((TextView) eachSubChild).setTextColor(Color.rgb(mR, mG, mB));
                    }
                }
            }
            for (int i = 0; i < lnMid.getChildCount(); i++) {
                View eachChild = lnMid.getChildAt(i);
                if (eachChild instanceof TextView)
                    ((TextView) eachChild).setTextColor(Color.rgb(mR, mG, mB));
                else if (eachChild instanceof ViewGroup) {
                    for (int j = 0; j < ((ViewGroup) eachChild).getChildCount(); j++) {
                        View eachSubChild = ((ViewGroup) eachChild).getChildAt(j);
                        if (eachSubChild instanceof TextView)
                            ((TextView) eachSubChild).setTextColor(Color.rgb(mR, mG, mB));
                    }
                }
            }
            view.setBackgroundColor(Color.rgb(mR, mG, mB));
        }
    }
}
