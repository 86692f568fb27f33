/*
 * Shows a map centred on the lat/lng from the intent and plays 13 hourly radar frames, from 12
 * hours ago to now, as tile overlays. onMapReady builds the timestamp list and starts a background
 * RadarFrameTask for each frame to get its tile URL. Each result becomes a TileOverlay stored in
 * overlays under its timestamp; all are nearly transparent except the newest. Play steps through
 * the frames one per second through the handler; next and prev step once with wraparound. All
 * three share frameIndex, and showOnlyOverlay makes the chosen frame opaque while hiding the rest.
 */
package com.midavia.weatherapps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.CrashReporter;
import app.core.RadarFrameTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.utils.Utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class RadarActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {
    MapView mapView;

    /**
     * Raw map from Long timestamp to TileOverlay; stays null until onMapReady.
     */
    HashMap overlays;
    /**
     * Thirteen Long timestamps, index 0 the oldest and index 12 the newest; null until onMapReady,
     * which the click guard relies on.
     */
    ArrayList timestamps;
    /**
     * 12-hour clock with AM/PM, for the start, end and current time labels.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * -1 until the first play, next or prev. Next from -1 goes to 0, and prev from -1 goes to 12.
     */
    int frameIndex = -1;
    boolean fromWidget = false;

    private GoogleMap map;
    private boolean playing = false;
    /** Runs the playback steps; emptied when play starts, so one chain runs at a time. */
    private final Handler handler = new Handler();
    /** Counts the plays, so a frame fetched for an earlier play does not go on with this one. */
    private int playCount = 0;
    /** The frame fetches started; cancelled at destroy. */
    private final ArrayList<RadarFrameTask> frameTasks = new ArrayList<>();

    SeekBar timeSeekBar;
    AppCompatTextView startTimeText;
    AppCompatTextView endTimeText;
    AppCompatTextView currentTimeText;
    private ImageView playButton;

    private float lat;
    private float lng;

    UserSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);

        Intent intent = getIntent();
        // Missing extras default to 0.0, so the camera then centres on latitude 0, longitude 0.
        lat = intent.getFloatExtra("lat", 0.0f);
        lng = intent.getFloatExtra("lng", 0.0f);
        fromWidget = intent.getBooleanExtra("from_widget", false);

        playButton = findViewById(R.id.playButton);
        startTimeText = findViewById(R.id.startTimeText);
        endTimeText = findViewById(R.id.endTimeText);
        currentTimeText = findViewById(R.id.currentTimeText);
        ImageView nextButton = findViewById(R.id.nextButton);
        ImageView prevButton = findViewById(R.id.prevButton);

        timeSeekBar = findViewById(R.id.timeSeekBar);
        // The seek bar only shows the position; its progress is set from code and never from a
        // drag.
        timeSeekBar.setEnabled(false);

        settings = UserSettings.getInstance(this);

        findViewById(R.id.leftHeaderArrow).setOnClickListener(this::onBackClicked);

        try {
            FrameLayout mapHolder = findViewById(R.id.mapHolder);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            GoogleMapOptions options = new GoogleMapOptions();
            options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                    .compassEnabled(false)
                    .rotateGesturesEnabled(false)
                    .tiltGesturesEnabled(false);
            // A MapView built in code must get the activity lifecycle calls forwarded to it,
            // starting with onCreate here; getMapAsync later calls onMapReady.
            mapView = new MapView(this, options);
            mapHolder.addView(mapView, params);
            mapView.onCreate(savedInstanceState);

            mapView.getMapAsync(this);
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }


        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears pending playback steps and cancels each frame fetch before the map is destroyed,
        // so no later step touches it.
        handler.removeCallbacksAndMessages(null);
        for (RadarFrameTask task : frameTasks) {
            task.cancel(false);
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private TileProvider createTileProvider(final String urlTemplate) {
        // Tiles are 256 by 256. The template's first three format arguments are zoom, x and y, in
        // that order. Outside zoom 5 to 16 no URL is returned, so no tile is drawn there. A
        // malformed URL throws an AssertionError.
        return new UrlTileProvider(256, 256) {
            private boolean isZoomInRange(int zoom) {
                return zoom >= 5 && zoom <= 16;
            }

            @Override
            public URL getTileUrl(int x, int y, int z) {
                String url = String.format(urlTemplate, z, x, y);

                if (!isZoomInRange(z)) return null;

                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    private void addTileOverlay(final Long timestamp, final int status, String radarUrl) {
        // Set from every fetch that finishes, so it holds the URL of whichever frame finished
        // last, which need not be the newest frame.
        HomeActivity.lastRadarUrl = radarUrl;
        // A frame fetched twice (play, next or prev before its first fetch ended) keeps its first
        // overlay, shown alone when asked for.
        if (overlays.containsKey(timestamp)) {
            if (status == 3) showOnlyOverlay((TileOverlay) overlays.get(timestamp));
            return;
        }
        TileProvider radarTileProvider = createTileProvider(radarUrl);
        TileOverlay tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(radarTileProvider));
        overlays.put(timestamp, tileOverlay);

        // Status 1 hides a background frame at 0.999 transparency; status 2, the newest frame, is
        // shown and moves the seek bar to its end at 12; status 3 shows this frame and hides all
        // others.
        switch (status) {
            case 1: // inactive overlay
                tileOverlay.setTransparency(0.999f);
                break;
            case 2: // last overlay
                tileOverlay.setTransparency(0.0f);
                timeSeekBar.setProgress(12);
                break;
            case 3: // currently shown overlay
                tileOverlay.setTransparency(0.0f);
                showOnlyOverlay(tileOverlay);
                break;
        }
    }

    private void showFrame(int frame) {
        requestFrame(frame);
    }

    /**
     * The frame number has already been incremented. Up to 12, it is shown after one second; 13
     * means the last frame was just shown, so playback restarts at frame 0 at once. Example: frame
     * 12 shown, callback with 13, restart.
     */
    private void onFrameLoaded(int frame) {
        if (frame <= 12){
            handler.postDelayed(() -> showFrame(frame), 1000);
        } else {
            restartPlayback();
        }
    }

    private void restartPlayback(){
        // Resets the shared index; requestFrame then does nothing if playback was paused
        // meanwhile.
        frameIndex = 0;
        requestFrame(frameIndex);
    }

    interface PlayCallBack {
        void onFrameReady(int frame);
    }

    /**
     * If the overlay is already loaded, it is shown alone and the callback gets the next index.
     * Otherwise it is fetched in the background, and the callback gets the next index once it is
     * added.
     */
    private void showFrameAt(Long timestamp, int status, PlayCallBack callBack) {

        // The label and seek bar use frameIndex, not the timestamp's own position, so callers set
        // frameIndex first. During the first load the newest frame's progress reaches 12 only when
        // its overlay is added.
        if (status == 2 || status == 3){
            currentTimeText.setText(timeFormat.format(new Date(timestamp)));
            timeSeekBar.setProgress(frameIndex);

        }

        if (overlays.containsKey(timestamp)) {
            Log.e("containssss", "true");
            showOnlyOverlay((TileOverlay) overlays.get(timestamp));

            if (callBack != null){
                // During play frameIndex equals the frame just shown, so the callback receives the
                // next frame's number.
                callBack.onFrameReady(++frameIndex);
            }

        } else {
            Log.e("containssss", "false");
            // Captured so that pausing and playing again before this fetch ends raises playCount
            // and stops the old chain; the overlay is still added either way.
            final int play = playCount;
            // Kept in frameTasks so onDestroy can cancel it.
            frameTasks.add((RadarFrameTask) new RadarFrameTask("Ux", timestamp, (radarUrl -> {
                addTileOverlay(timestamp, status, radarUrl);
                if (callBack != null && play == playCount) {
                    callBack.onFrameReady(++frameIndex);
                }
            })).execute());
        }
    }

    private void showOnlyOverlay(TileOverlay overlay){
        overlay.setTransparency(0.0f);
        // Every other overlay is set to 0.999 transparency, so exactly one stays opaque; overlays
        // are compared with equals.
        for (Iterator overlayIterator = overlays.values().iterator(); overlayIterator.hasNext();) {
            TileOverlay other = (TileOverlay) overlayIterator.next();

            if (!other.equals(overlay))
                other.setTransparency(0.999f);
        }
    }

    private void requestFrame(int frame) {

        // Only acts while playing, so a pause ends the chain at its next step; status 3 shows the
        // frame alone and onFrameLoaded schedules the one after.
        if (playing) {
            showFrameAt((Long) timestamps.get(frame), 3, (this::onFrameLoaded));
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Matches the lowest zoom the tile provider serves, so the user cannot zoom out to levels
        // without tiles.
        googleMap.setMinZoomPreference(5.0f);

        LatLng latLng = new LatLng(lat, lng);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(8.0f).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        overlays = new HashMap();
        timestamps = new ArrayList();

        // Oldest first: hoursAgo runs from 12 down to 0, giving 13 entries that Date treats as
        // epoch milliseconds.
        for (int hoursAgo = 12; hoursAgo >= 0; hoursAgo--) {
            timestamps.add(Utilities.getPastTimestamp(hoursAgo));
        }

        startTimeText.setText(timeFormat.format(new Date((Long) timestamps.get(0))));


        // Starts one fetch per frame without a callback, so nothing plays yet; the fetches may
        // finish in any order, and only the last frame gets status 2.
        for (int i = 0; i < timestamps.size(); i++) {
            if (i == timestamps.size() - 1) {
                showFrameAt((Long) timestamps.get(i), 2, null);
            } else {
                showFrameAt((Long) timestamps.get(i), 1, null);
            }
        }

        endTimeText.setText(timeFormat.format(new Date((Long) timestamps.get(timestamps.size() - 1))));

    }

    @Override
    public void onClick(View v) {
        // The buttons wait for the frames' times, which onMapReady fills.
        if (timestamps == null) return;
        switch (v.getId()) {
            case R.id.playButton:
                // Pausing only clears the flag; a step already posted still runs, but requestFrame
                // ignores it.
                if (playing) {
                    playing = false;
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    playing = true;
                    // The new count makes fetches from an earlier play drop their callbacks;
                    // removing pending steps leaves only the new chain.
                    playCount++;
                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                    handler.removeCallbacksAndMessages(null);

                    restartPlayback();
                }
                break;
            case R.id.nextButton:
                // Wraps from 12 to 0. Next and prev pass no callback, so they start no chain; if
                // playing, the running chain continues from the changed frameIndex.
                if (frameIndex < 12){
                    frameIndex= frameIndex+1;
                } else {
                    frameIndex = 0;
                }


                showFrameAt((Long) timestamps.get(frameIndex), 3, null);
                break;
            case R.id.prevButton:
                if (frameIndex > 0){
                    frameIndex= frameIndex -1;
                } else {
                    // Wraps from 0, and from the starting -1, to the newest frame at 12.
                    frameIndex = 12;
                }
                showFrameAt((Long) timestamps.get(frameIndex), 3, null);

                break;
        }
    }

    @Override
    public void onStart() {
        // Unless launched with from_widget set, each start of the activity, including a return
        // from the background, sends the local "app_not_exited" broadcast.
        if (! fromWidget) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("app_not_exited"));
        }
        super.onStart();
    }
}
