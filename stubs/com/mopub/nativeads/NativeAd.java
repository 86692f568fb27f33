// Stand-in for the MoPub SDK's NativeAd, a loaded native ad. None is ever made here, since every
// native request reports no fill.
package com.mopub.nativeads;

public class NativeAd {

    private NativeAd() {
    }
}
