/*
 * Gets a one-off device position, trying GPS first and falling back to the network provider's last
 * known location. The result goes into the static mLocationX (longitude) and mLocationY
 * (latitude), which all instances and callers share. startLocationManager must run before
 * stopLocationManager, because only it sets mLocationManager. A value of 0 in mLocationX stands
 * for "no fix yet".
 */
package com.cynetix.vb.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.cynetix.vb.common.VBConst;

public class LocationUtil {

	private static final String TAG = LocationUtil.class.getSimpleName();

	private LocationManager mLocationManager = null;

	public static double mLocationX = 0;
	public static double mLocationY = 0;

	/**
	 * The listener unregisters itself after the first GPS fix, so only that one update is stored.
	 */
	LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			mLocationX = location.getLongitude();
			mLocationY = location.getLatitude();
			Log.d(TAG, "GPS -> location x : " + mLocationX + ", location Y : "
					+ mLocationY);

			mLocationManager.removeUpdates(mLocationListener);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public void startLocationManager(Context context) {

		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.d(TAG, "GPS_PROVIDER On");
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, VBConst.LOCATION_MIN_TIME, VBConst.LOCATION_MIN_DISTANCE,
					mLocationListener);

			// With GPS on, the network fallback waits 10000 ms so GPS has time to get a fix; with
			// GPS off it runs after 10 ms.
			NetworkTask networkTask = new NetworkTask();
			networkTask.execute(10000);
		} else {
			Log.d(TAG, "GPS_PROVIDER Off");
			NetworkTask networkTask = new NetworkTask();
			networkTask.execute(10);
		}
	}

	public void stopLocationManager() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	private class NetworkTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			Log.d(TAG, "network task run");
			try {
				// params[0] is the delay in milliseconds, which startLocationManager passes as an
				// autoboxed Integer.
				Thread.sleep((Integer) params[0]);

				if (mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

					Log.d(TAG, "NETWORK_PROVIDER On");
					// With no GPS fix yet, stop waiting for GPS and use the network provider's
					// last known location; if that is null, both values stay unchanged.
					if (mLocationX == 0) {
						Log.d(TAG, "location x : " + mLocationX
								+ ", location Y : " + mLocationY);
						
						mLocationManager.removeUpdates(mLocationListener);
						
						Location currLocation = mLocationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						
						if (currLocation != null) {
							mLocationX = currLocation.getLongitude();
							mLocationY = currLocation.getLatitude();

							Log.d(TAG, "Wireless -> location x : " + mLocationX
									+ ", location Y : " + mLocationY);

							
						} else {
							Log.d(TAG, "currLocation is null");
							Log.d(TAG, "location x : " + mLocationX
									+ ", location Y : " + mLocationY);
							
						}
					} else {
						mLocationManager.removeUpdates(mLocationListener);
						
						Log.d(TAG, "mLocationX is not 0.");
						Log.d(TAG, "location x : " + mLocationX
								+ ", location Y : " + mLocationY);
						
					}
				} else {
					// When the network provider is off, the GPS listener stays registered until it
					// gets a fix or stopLocationManager is called.
					Log.d(TAG, "NETWORK_PROVIDER Off");
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			return null;
		}
	}
}
