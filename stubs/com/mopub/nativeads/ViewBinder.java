// Stand-in for the MoPub SDK's ViewBinder: the layout of a static native ad and the ids of its parts.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class ViewBinder {

    final int layoutId;
    final Map<String, Integer> viewIds;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        viewIds = builder.viewIds;
    }

    public static class Builder {
        private final int layoutId;
        private final Map<String, Integer> viewIds = new HashMap<>();

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            viewIds.put("mainImage", id);
            return this;
        }

        public Builder iconImageId(int id) {
            viewIds.put("iconImage", id);
            return this;
        }

        public Builder titleId(int id) {
            viewIds.put("title", id);
            return this;
        }

        public Builder textId(int id) {
            viewIds.put("text", id);
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            viewIds.put("privacyInformationIconImage", id);
            return this;
        }

        public Builder callToActionId(int id) {
            viewIds.put("callToAction", id);
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
