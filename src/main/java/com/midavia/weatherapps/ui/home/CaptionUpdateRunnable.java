/*
 * Shows one caption for one page on the UI thread, or hides the caption area. It checks the
 * caption's page and content, then schedules two Timers on the activity. Their tasks post back
 * through runOnUiThread to set and animate the title, then the text. Each run replaces the
 * activity's captionTitleTimer and captionTextTimer fields with its own timers.
 */
package com.midavia.weatherapps.ui.home;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a page's caption, on the UI thread: the title fades in first (captionTitleTimer) and the
 * text after it (captionTextTimer). A caption for a page no longer on screen, or an empty one,
 * hides the caption area.
 */
class CaptionUpdateRunnable implements Runnable {
    /**
     * Both delays count from run(); the title appears at 300 ms and the text 700 ms after it.
     */
    static final long TITLE_DELAY_MS = 300;
    static final long TEXT_DELAY_MS = 1000;

    private final HomeActivity activity;
    private final String title;
    private final Integer pageIndex;
    private final String text;

    CaptionUpdateRunnable(HomeActivity activity, String title, Integer pageIndex, String text) {
        this.activity = activity;
        this.title = title;
        this.pageIndex = pageIndex;
        this.text = text;
    }

    @Override
    public void run() {
        // True only when both title and text are null or empty; a title alone still shows.
        boolean empty = (title == null || title.isEmpty()) && (text == null || text.isEmpty());
        // A caption queued for a page the user has since left is dropped.
        if (empty || pageIndex != activity.viewPager.getCurrentItem()) {
            activity.setCaptionVisibility(View.GONE);
            return;
        }
        activity.setCaptionVisibility(View.VISIBLE);
        activity.captionTitleTimer = new Timer();
        activity.captionTitleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the view changes are posted to the
                // UI thread.
                activity.runOnUiThread(() -> {
                    activity.captionTitleView.setText(title);
                    activity.captionTitleView.startAnimation(activity.captionTitleAnimation);
                });
            }
        }, TITLE_DELAY_MS);
        activity.captionTextTimer = new Timer();
        activity.captionTextTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    activity.captionTextView.setText(text);
                    activity.captionTextView.startAnimation(activity.captionTextAnimation);
                });
            }
        }, TEXT_DELAY_MS);
    }
}
