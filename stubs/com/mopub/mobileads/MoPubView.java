// Stand-in for the MoPub SDK's MoPubView banner. No ad network is reached: loadAd reports no fill
// to the banner listener on the main looper and the view stays empty.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Map;

public class MoPubView extends FrameLayout {

    public enum MoPubAdSize {
        MATCH_VIEW(-1), HEIGHT_50(50), HEIGHT_90(90);

        private final int height;

        MoPubAdSize(int height) {
            this.height = height;
        }

        /**
         * The size of exactly this height in dp; any other value gives MATCH_VIEW.
         */
        public static MoPubAdSize valueOf(int height) {
            for (MoPubAdSize size : values()) {
                if (size.height == height) {
                    return size;
                }
            }
            return MATCH_VIEW;
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final AdViewController adViewController = new AdViewController();
    private String adUnitId;
    private MoPubAdSize adSize = MoPubAdSize.MATCH_VIEW;
    private Map<String, Object> localExtras;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void loadAd() {
        Log.d("MoPub", "banner " + adSize + ": no fill for ad unit " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerAdListener != null) {
                bannerAdListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /**
     * Drops the listener, so a pending failure is no longer delivered.
     */
    public void destroy() {
        bannerAdListener = null;
        removeAllViews();
    }

    public AdViewController getAdViewController() {
        return adViewController;
    }
}
