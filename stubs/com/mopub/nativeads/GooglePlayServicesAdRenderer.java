// Stand-in for MoPub's AdMob adapter renderer (GooglePlayServicesAdRenderer): draws AdMob native
// ads with a MediaViewBinder.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    final MediaViewBinder mediaViewBinder;

    public GooglePlayServicesAdRenderer(MediaViewBinder mediaViewBinder) {
        this.mediaViewBinder = mediaViewBinder;
    }
}
