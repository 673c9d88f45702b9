/*
 * Stand-in for Google Play services' banner view (not served here, and ads are not rebuilt):
 * a View that layouts can inflate; loading, pausing, resuming and destroying show nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
