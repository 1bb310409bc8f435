/*
 * Stand-in for the AdMob ad view: the ad service is not rebuilt. It takes the ad's place in the
 * layout as a plain, empty view and requests no ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Asks the ad service for a new ad; this stand-in shows none. */
	public void requestFreshAd() {
	}
}
