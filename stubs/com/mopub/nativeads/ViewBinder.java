// Stand-in for the MoPub SDK's ViewBinder: the layout of a static native ad and the ids of its parts.
package com.mopub.nativeads;

public class ViewBinder {

    final ViewIds<?> ids;

    private ViewBinder(Builder builder) {
        ids = builder;
    }

    public static class Builder extends ViewIds<Builder> {

        public Builder(int layoutId) {
            super(layoutId);
        }

        public Builder mainImageId(int id) {
            return put("mainImage", id);
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
