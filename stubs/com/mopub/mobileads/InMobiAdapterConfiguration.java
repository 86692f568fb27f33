// Stand-in for MoPub's InMobi mediation adapter configuration; only its class name is used.
package com.mopub.mobileads;

public class InMobiAdapterConfiguration {
}
