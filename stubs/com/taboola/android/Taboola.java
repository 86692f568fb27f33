// Stand-in for the Taboola Android SDK's Taboola entry point: records the publisher it was started
// with and hands out classic pages whose feeds report no fill.
package com.taboola.android;

import android.util.Log;

public class Taboola {

    private static PublisherInfo publisherInfo;

    private Taboola() {
    }

    public static void init(PublisherInfo publisherInfo) {
        Taboola.publisherInfo = publisherInfo;
        Log.i("Taboola", "init: publisher " + publisherInfo.publisherId);
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage(pageUrl, pageType);
    }
}
