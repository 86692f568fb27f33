// Stand-in for the Taboola Android SDK's TBLClassicListener: feed events for the app to override.
package com.taboola.android.listeners;

public abstract class TBLClassicListener {

    /**
     * A feed item was tapped. True lets the SDK open it the default way.
     */
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic,
                               String itemType) {
        return true;
    }

    /**
     * The feed could not be filled.
     */
    public void onAdReceiveFail(String error) {
    }
}
