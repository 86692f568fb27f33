// Stand-in for MoPub's Facebook Audience Network adapter renderer (FacebookAdRenderer) and its
// FacebookViewBinder: the layout of a Facebook native ad and the ids of its parts.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class FacebookAdRenderer implements MoPubAdRenderer {

    final FacebookViewBinder viewBinder;

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public static class FacebookViewBinder {

        final int layoutId;
        final Map<String, Integer> viewIds;

        private FacebookViewBinder(Builder builder) {
            layoutId = builder.layoutId;
            viewIds = builder.viewIds;
        }

        public static class Builder {
            private final int layoutId;
            private final Map<String, Integer> viewIds = new HashMap<>();

            public Builder(int layoutId) {
                this.layoutId = layoutId;
            }

            public Builder titleId(int id) {
                viewIds.put("title", id);
                return this;
            }

            public Builder textId(int id) {
                viewIds.put("text", id);
                return this;
            }

            public Builder mediaViewId(int id) {
                viewIds.put("mediaView", id);
                return this;
            }

            public Builder adIconViewId(int id) {
                viewIds.put("adIconView", id);
                return this;
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                viewIds.put("adChoices", id);
                return this;
            }

            public Builder advertiserNameId(int id) {
                viewIds.put("advertiserName", id);
                return this;
            }

            public Builder callToActionId(int id) {
                viewIds.put("callToAction", id);
                return this;
            }

            public FacebookViewBinder build() {
                return new FacebookViewBinder(this);
            }
        }
    }
}
