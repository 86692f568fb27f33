package com.midavia.weatherapps.ui.home;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a page's caption, on the UI thread: the title fades in first (timerA) and the text after
 * it (timerB). A caption for a page no longer on screen, or an empty one, hides the caption area.
 */
class CaptionUpdateRunnable implements Runnable {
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
        boolean empty = (title == null || title.isEmpty()) && (text == null || text.isEmpty());
        if (empty || pageIndex != activity.viewPager.getCurrentItem()) {
            activity.setCaptionVisibility(View.GONE);
            return;
        }
        activity.setCaptionVisibility(View.VISIBLE);
        activity.timerA = new Timer();
        activity.timerA.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    activity.captionTitleView.setText(title);
                    activity.captionTitleView.startAnimation(activity.captionTitleAnimation);
                });
            }
        }, TITLE_DELAY_MS);
        activity.timerB = new Timer();
        activity.timerB.schedule(new TimerTask() {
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
