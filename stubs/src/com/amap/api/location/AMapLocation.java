// Stand-in for the AMap location SDK's AMapLocation: an Android fix with the address Geocoder finds for it.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

public class AMapLocation extends Location {

	/** The SDK's error holder; an AMapLocation is only made from a real fix, so its code is 0. */
	public static class AMapLocException {

		public int getErrorCode() {
			return 0;
		}
	}

	private String address = "";
	private String district = "";

	AMapLocation(Context context, Location location) {
		super(location);
		if (Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(context).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
					district = a.getSubLocality() != null ? a.getSubLocality() : "";
				}
			} catch (IOException e) {
				// No geocoder service reachable: the address stays empty.
			}
		}
	}

	public AMapLocException getAMapException() {
		return new AMapLocException();
	}

	public String getAddress() {
		return address;
	}

	/** AMap's city telephone code; Android's Geocoder has no such field, so it is empty. */
	public String getCityCode() {
		return "";
	}

	public String getDistrict() {
		return district;
	}
}
