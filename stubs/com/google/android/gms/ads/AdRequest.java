/*
 * Stand-in for Google Play services' ad request (not served here, and ads are not rebuilt):
 * an empty request that AdView.loadAd takes.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
