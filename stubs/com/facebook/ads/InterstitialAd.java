// Stand-in for the ad SDK (com.facebook.ads), an ad service not rebuilt here: a full-screen ad with
// no network; loading reports back later on the main thread, showing writes one log line.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		// Always reports the ad as loaded; the real SDK fetches the ad and can call onError.
		new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(this));
	}

	public void show() {
		Log.i("InterstitialAd", "shown: " + placementId);
		listener.onInterstitialDisplayed(this);
	}
}
