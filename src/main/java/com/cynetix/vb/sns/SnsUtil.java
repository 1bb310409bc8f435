/*
 * Holds a single static helper and no state.
 */
package com.cynetix.vb.sns;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class SnsUtil {
	/**
	 * Forgets the cookies of earlier sign-ins, so the next login page starts signed out.
	 */
	public static void clearCookies(Context context) {
		// createInstance comes first, because older Android versions need the sync manager before
		// the cookie store is used.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}
}
