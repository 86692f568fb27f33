/*
 * Grid adapter that shows one theme per cell from a list of CloudFileInfo items. getView inflates
 * or reuses a cell, marks the selected theme and shows a download badge based on the paid and
 * free-theme flags. It then loads the icon with Glide from the item's storage reference, keyed by
 * its update time. If that load fails, a presigned S3 URL is built on the app's network executor
 * and loaded on the main thread; the image view's tag keeps a recycled cell from receiving the
 * wrong icon.
 */
package app.grid;

import app.cache.StringCacheKey;

import app.core.AppPrefs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.midavia.weatherapps.CloudFileInfo;
import com.midavia.weatherapps.GlobalV;
import com.midavia.weatherapps.R;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executor;

public class ThemeGridImageAdapter extends BaseAdapter {

    // Drawable shown while a theme icon loads and when loading it fails.
    private static final int PLACEHOLDER_ICON = 2131231637;

    public static String TAG = "MyThemesGridImageAdapter";
    AmazonS3 s3Client;
    private final Context context;
    /**
     * Raw list; getItem casts each entry to CloudFileInfo, so any other element type fails with
     * ClassCastException when its cell is drawn.
     */
    private final ArrayList items;
    /**
     * Both flags are read once in the constructor, so a change in status shows only in a new
     * adapter.
     */
    private final boolean freeTheme;
    private final boolean paidUser;


    public ThemeGridImageAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.freeTheme = (AppPrefs.isFlagSet(context, "free_theme_value"));
        this.paidUser = AppPrefs.isPaidUser(context);
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public CloudFileInfo getItem(int pos) {
        return (CloudFileInfo) items.get(pos);
    }

    @Override public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override public View getView(final int pos, View convertView, ViewGroup parent) {
        final CloudFileInfo item = getItem(pos);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root's layout params from XML; recycled views
            // skip inflation entirely.
            convertView = inflater.inflate(R.layout.my_theme_grid_item, null);
        }

        final ImageView imageView = convertView.findViewById(R.id.image_view);
        final ImageView downloadIcon = convertView.findViewById(R.id.btnDownload);
        final TextView downloadText = convertView.findViewById(R.id.downloadText);
        final TextView title = convertView.findViewById(R.id.textView);

        imageView.setBackgroundResource(item.getName().equals(AppPrefs.getSelectedTheme(context)) ? R.drawable.cell_border_selected : R.drawable.cell_border_normal);
        // The badge and its label show only when neither flag is set and the item is cached.
        downloadIcon.setVisibility(freeTheme || paidUser || !item.isCached() ? View.GONE : View.VISIBLE);
        downloadText.setVisibility(freeTheme || paidUser || !item.isCached() ? View.GONE : View.VISIBLE);
        title.setText(item.getUrl());
        // The item this view shows now; a recycled view gets the new one.
        imageView.setTag(item);

        // The formatted update time becomes the Glide signature, so a newer update time misses the
        // old cache entry, and items without one all share the key "". Seconds are the finest unit
        // in the pattern, so two updates within one second share a key.
        String updatedAt = "";
        if(item.getUpdatedAt()!=null){
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy H m s");
            updatedAt = sdf.format(item.getUpdatedAt());
        }
        Glide.with(context)
             .load(item.getStorageRef())
             .listener(new RequestListener<Drawable>() {
                 @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                     Executor networkExecutor = ((GlobalV) context.getApplicationContext()).getNetworkExecutor();
                     Handler mainHandler = new Handler(Looper.getMainLooper());
                     // Signing runs on the network executor. The follow-up load is posted to the
                     // main looper because Glide must start into() on the main thread, and made only
                     // while the view still shows this item.
                     networkExecutor.execute(() -> {
                         Calendar c = Calendar.getInstance();
                         c.setTime(new Date()); // Now use today date.
                         // The presigned URL expires one hour after it is created.
                         c.add(Calendar.HOUR, 1);
                         Date expiration = c.getTime();
                         // For an item named "ocean", the object key is "v1/ocean/icon.png" in the
                         // "theme-content" bucket.
                         String key = String.format("v1/%s/%s", item.getName(), "icon.png");
                         AmazonS3 s3Client = getS3Client(context);
                         // When no client could be built, nothing is posted and the cell keeps
                         // whatever the failed first request left.
                         if (s3Client != null) {
                             URL url =  s3Client.generatePresignedUrl("theme-content", key, expiration);
                             mainHandler.post(()-> {
                                 if (imageView.getTag() == item) {
                                     // The retry uses the placeholder as both the placeholder and
                                     // the error image and has no listener, so a second failure
                                     // does not start another retry.
                                     Glide.with(context).load(url.toString()).error(Glide.with(context).load(PLACEHOLDER_ICON)).placeholder(PLACEHOLDER_ICON).into(imageView);
                                 }
                             });
                         }
                     });
                     // Returning false lets Glide handle the failure as usual; the retry runs
                     // separately from it.
                     return false;
                 }

                 @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                     return false;
                 }
             })
             .placeholder(PLACEHOLDER_ICON)
             .signature(new StringCacheKey(updatedAt))
             .into(imageView);
        return convertView;
    }

    AmazonS3 getS3Client(Context context) {
        try {
            // The client is built once and reused. An exception during creation is logged and
            // leaves the field null, so the next call tries again.
            if(s3Client==null){
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        context, "us-west-2:00000000-0000-0000-0000-000000000000", Regions.US_WEST_2
                );
                s3Client = new AmazonS3Client(credentialsProvider);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return s3Client;
    }
}
