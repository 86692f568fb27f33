// Part of the MoPub SDK stand-in: what its view binder builders share, the layout of a native ad
// and the ids of its parts.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

abstract class ViewIds<B extends ViewIds<B>> {

    final int layoutId;
    final Map<String, Integer> viewIds = new HashMap<>();

    ViewIds(int layoutId) {
        this.layoutId = layoutId;
    }

    @SuppressWarnings("unchecked")
    B put(String part, int id) {
        viewIds.put(part, id);
        return (B) this;
    }

    public B iconImageId(int id) {
        return put("iconImage", id);
    }

    public B titleId(int id) {
        return put("title", id);
    }

    public B textId(int id) {
        return put("text", id);
    }

    public B privacyInformationIconImageId(int id) {
        return put("privacyInformationIconImage", id);
    }

    public B callToActionId(int id) {
        return put("callToAction", id);
    }
}
