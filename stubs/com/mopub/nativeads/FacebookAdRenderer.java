// Stand-in for MoPub's Facebook Audience Network adapter renderer (FacebookAdRenderer) and its
// FacebookViewBinder: the layout of a Facebook native ad and the ids of its parts.
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {

    final FacebookViewBinder viewBinder;

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public static class FacebookViewBinder {

        final ViewIds<?> ids;

        private FacebookViewBinder(Builder builder) {
            ids = builder;
        }

        public static class Builder extends ViewIds<Builder> {

            public Builder(int layoutId) {
                super(layoutId);
            }

            public Builder mediaViewId(int id) {
                return put("mediaView", id);
            }

            public Builder adIconViewId(int id) {
                return put("adIconView", id);
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                return put("adChoices", id);
            }

            public Builder advertiserNameId(int id) {
                return put("advertiserName", id);
            }

            public FacebookViewBinder build() {
                return new FacebookViewBinder(this);
            }
        }
    }
}
