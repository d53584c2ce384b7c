// Stand-in for the Google Mobile Ads SDK (the ad service cannot be had here): see AdView.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
