// Stand-in for the Google Consent SDK's ConsentInformation: keeps the consent status the app sets.
package com.google.ads.consent;

import android.content.Context;
import android.util.Log;

public class ConsentInformation {

    private static ConsentInformation instance;
    private ConsentStatus consentStatus;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
        Log.i("ConsentInformation", "consent status " + consentStatus);
    }
}
