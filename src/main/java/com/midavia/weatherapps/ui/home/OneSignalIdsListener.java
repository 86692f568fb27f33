package com.midavia.weatherapps.ui.home;

import com.onesignal.OneSignal;

/**
 * Keeps the push ids OneSignal reports, for the user record.
 */
class OneSignalIdsListener implements OneSignal.IdsAvailableHandler {
    private final HomeActivity activity;

    OneSignalIdsListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void idsAvailable(String userId, String registrationId) {
        activity.oneSignalUserId = userId;
        activity.pushToken = registrationId;
    }
}
