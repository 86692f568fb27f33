// Stand-in for the MoPub SDK's RequestParameters: the keywords, assets and location sent with a
// native ad request.
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, CALL_TO_ACTION_TEXT, MAIN_IMAGE
    }

    final String keywords;
    final EnumSet<NativeAdAsset> desiredAssets;
    final Location location;

    private RequestParameters(Builder builder) {
        keywords = builder.keywords;
        desiredAssets = builder.desiredAssets;
        // This stub keeps the location whatever the user's consent, unlike MoPub, which drops it
        // when personal information may not be collected.
        location = builder.location;
    }

    public static class Builder {
        private String keywords;
        private EnumSet<NativeAdAsset> desiredAssets;
        private Location location;

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            this.desiredAssets = desiredAssets;
            return this;
        }

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
