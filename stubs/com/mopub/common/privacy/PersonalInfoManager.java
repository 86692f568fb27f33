// Stand-in for the MoPub SDK's PersonalInfoManager: records that the user's consent was revoked.
package com.mopub.common.privacy;

import android.util.Log;

public class PersonalInfoManager {

    private boolean consentRevoked;

    public void revokeConsent() {
        consentRevoked = true;
        Log.i("MoPub", "personal info consent revoked");
    }
}
