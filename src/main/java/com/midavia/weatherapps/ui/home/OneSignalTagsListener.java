package com.midavia.weatherapps.ui.home;

import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Keeps the push tags OneSignal reports, for the user record.
 */
class OneSignalTagsListener implements OneSignal.GetTagsHandler {
    private final HomeActivity activity;

    OneSignalTagsListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void tagsAvailable(JSONObject tags) {
        activity.pushTags = tags;
    }
}
