// Stand-in for the Taboola Android SDK's PublisherInfo: the publisher id Taboola is started with.
package com.taboola.android;

public class PublisherInfo {

    final String publisherId;

    public PublisherInfo(String publisherId) {
        this.publisherId = publisherId;
    }
}
