// Stand-in for the Google Consent SDK's ConsentStatus: whether ads may be personalised.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED
}
