// Stand-in for Google Mobile Ads' AdListener: no ad is ever served, so no callback comes.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
