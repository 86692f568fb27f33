// Stand-in for the MoPub SDK's SdkConfiguration: what MoPub.initializeSdk is started with.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SdkConfiguration {

    final String adUnitId;
    /**
     * These values are only stored: MoPub.initializeSdk here logs just the ad unit and the
     * mediated network names, so the log level and additional networks have no effect, unlike in
     * the MoPub SDK.
     */
    final MoPubLog.LogLevel logLevel;
    final Map<String, Map<String, String>> mediatedNetworkConfigurations;
    final Set<String> additionalNetworks;

    private SdkConfiguration(Builder builder) {
        adUnitId = builder.adUnitId;
        logLevel = builder.logLevel;
        mediatedNetworkConfigurations = builder.mediatedNetworkConfigurations;
        additionalNetworks = builder.additionalNetworks;
    }

    public static class Builder {
        private final String adUnitId;
        private MoPubLog.LogLevel logLevel;
        private final Map<String, Map<String, String>> mediatedNetworkConfigurations = new HashMap<>();
        private final Set<String> additionalNetworks = new HashSet<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterClassName, Map<String, String> configuration) {
            mediatedNetworkConfigurations.put(adapterClassName, configuration);
            return this;
        }

        public Builder withAdditionalNetwork(String adapterClassName) {
            additionalNetworks.add(adapterClassName);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
