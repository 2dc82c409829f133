/*
 * Reads the device's last known network location and turns it, through Geocoder, into a country
 * code or an address line. Each method returns null or an empty string instead of throwing when a
 * step fails.
 */
package com.fenbevan.android.workers.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.fenbevan.android.workers.GfContextManager;

import java.util.List;
import java.util.Locale;

public class LocationProvider {

	public static Location getLocation() {

    Location location = null;
    try {

      LocationManager locationManager = (LocationManager) GfContextManager.getActivity().getSystemService(Context.LOCATION_SERVICE);
      // Only the network provider's cached fix is read. The result is null when none is cached or
      // when the call throws.
      location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    } catch (Exception e) {
    	// do nothing
    }

    return location;
  }

	public static String getCountryCode() {

		String s = "";
		try {

			Location location = getLocation();
			if (location == null)
				return "";

			Address address = getAddress(location);

			s = address == null ? "" : address.getCountryCode();
		} catch (Exception e) {
			// do nothing
		}

		return s;
	}

	public static String getAddressString() {

		String s = "";
		try {

			Location location = getLocation();
			Address address = getAddress(location);

			// Without an address, the coordinates are returned as "latitude longitude". With one,
			// the result is the first address line, plus the second when the address has more than
			// one line. A null location throws here and is caught, leaving the empty string.
			s = address == null ? location.getLatitude()+" "+location.getLongitude() :
				address.getAddressLine(0) + (address.getMaxAddressLineIndex() > 0 ? " " + address.getAddressLine(1) : "");
		} catch (Exception e) {
			// do nothing
		}

		return s;
	}

	private static Address getAddress(Location location) {

		Address address = null;
		if (location != null) {

			try {

				Geocoder gcd = new Geocoder(GfContextManager.getActivity(), Locale.getDefault());
				List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				// An empty result list throws on get(0), which is caught, so the address stays
				// null.
				address = addresses.get(0);
			} catch (Exception e) {
			// do nothing
			}
		}

		return address;
	}
}
