// Stand-in for the MoPub SDK's MoPubVideoNativeAdRenderer: draws video native ads with a MediaViewBinder.
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    final MediaViewBinder mediaViewBinder;

    public MoPubVideoNativeAdRenderer(MediaViewBinder mediaViewBinder) {
        this.mediaViewBinder = mediaViewBinder;
    }
}
