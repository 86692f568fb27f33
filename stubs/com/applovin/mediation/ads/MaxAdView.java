// Stand-in for AppLovin MAX's MaxAdView banner view. No ad is ever loaded into it here, so there is
// no refresh to stop and nothing to free beyond its children.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {

    public MaxAdView(Context context) {
        super(context);
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        removeAllViews();
    }
}
