// Stand-in for the MoPub SDK's MoPubLog: the log level named in the SDK configuration.
package com.mopub.common.logging;

public class MoPubLog {

    private MoPubLog() {
    }

    public enum LogLevel {
        INFO
    }
}
