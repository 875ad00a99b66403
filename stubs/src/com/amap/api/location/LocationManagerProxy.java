// Stand-in for the AMap location SDK's LocationManagerProxy: hands on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationManagerProxy {

	private final Context mContext;
	private final LocationManager mManager;
	private AMapLocationListener mListener;
	private long mMinTime;
	private float mMinDistance;

	private final LocationListener mRelay = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mListener.onLocationChanged(new AMapLocation(mContext, location));
		}
	};

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext();
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** provider "lbs" is AMap's network location, "gps" the GPS. */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		mListener = listener;
		mMinTime = minTime;
		mMinDistance = minDistance;
		request("gps".equals(provider) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER);
	}

	/** With GPS on, the requested updates also come from the GPS. */
	public void setGpsEnable(boolean enable) {
		if (enable && mListener != null) {
			request(LocationManager.GPS_PROVIDER);
		}
	}

	/** No more fixes reach the listener. */
	public void removeUpdates(AMapLocationListener listener) {
		mManager.removeUpdates(mRelay);
	}

	/** Releases the proxy; like the SDK, its updates stop too. */
	public void destroy() {
		mManager.removeUpdates(mRelay);
		mListener = null;
	}

	private void request(String provider) {
		try {
			mManager.requestLocationUpdates(provider, mMinTime, mMinDistance, mRelay);
		} catch (SecurityException e) {
			// Location permission not granted: like the SDK, no fixes come.
		} catch (IllegalArgumentException e) {
			// The device lacks this provider: no fixes come from it.
		}
	}
}
