// Stand-in for Google Mobile Ads' InitializationStatus, handed to OnInitializationCompleteListener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
