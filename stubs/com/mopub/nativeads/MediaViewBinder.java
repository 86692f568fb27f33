// Stand-in for the MoPub SDK's MediaViewBinder: the layout of a video native ad and the ids of its parts.
package com.mopub.nativeads;

public class MediaViewBinder {

    final ViewIds<?> ids;

    private MediaViewBinder(Builder builder) {
        ids = builder;
    }

    public static class Builder extends ViewIds<Builder> {

        public Builder(int layoutId) {
            super(layoutId);
        }

        public Builder mediaLayoutId(int id) {
            return put("mediaLayout", id);
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
