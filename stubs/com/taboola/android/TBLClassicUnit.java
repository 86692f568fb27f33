// Stand-in for the Taboola Android SDK's TBLClassicUnit feed view. No Taboola server is reached:
// fetchContent reports no fill to the listener on the main looper and the view stays empty.
package com.taboola.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.taboola.android.listeners.TBLClassicListener;

public class TBLClassicUnit extends FrameLayout {

    private final TBLClassicPage page;
    private final String placementName;
    private final TBLClassicListener listener;

    TBLClassicUnit(Context context, TBLClassicPage page, String placementName, TBLClassicListener listener) {
        super(context);
        this.page = page;
        this.placementName = placementName;
        this.listener = listener;
    }

    public void fetchContent() {
        Log.d("Taboola", "no fill for placement '" + placementName + "' on page " + page.pageUrl);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdReceiveFail("no fill");
            }
        });
    }
}
