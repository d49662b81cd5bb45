/*
 * Parses a JSON array of driver positions into DriverPoint objects and, when at least one was
 * read, draws them through MapHomeFragment.showDriversOnMap. Any exception, from malformed JSON or
 * from drawing, is printed and ends the work, so nothing is drawn when parsing fails partway.
 */
package com.selvivo.controls;

import android.app.Activity;
import android.util.Log;

import com.selvivo.map.MapHomeFragment;
import com.selvivo.mfleet.R;
import com.selvivo.model.DriverPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverPointsParser {

	private List<DriverPoint> driverPoints = null;

	public void parseAndShow(Activity activity, String pointsJSON) {
			Log.e("DriversPointsControl", "parser");

			driverPoints = new ArrayList<DriverPoint>();

			try {
				JSONArray driverPointsJson = new JSONArray(pointsJSON);

				for (int i = 0; i < driverPointsJson.length(); i++) {
					JSONObject m = driverPointsJson.getJSONObject(i);

					DriverPoint driverPoint = new DriverPoint();
					driverPoint.setId(m.getInt(ApiEndpoints.driverIdKey));

					JSONObject driverPointObj = m.getJSONObject(ApiEndpoints.driverPointKey);
					JSONArray driverPointCoordinates = driverPointObj.getJSONArray(ApiEndpoints.coordinatesKey);
					// Coordinates are read from point.coordinates with index 0 as latitude and
					// index 1 as longitude.
					driverPoint.setLatitude(driverPointCoordinates.getDouble(0));
					driverPoint.setLongitude(driverPointCoordinates.getDouble(1));

					driverPoint.setStatus(m.getInt(ApiEndpoints.driverStatusKey));

					String serviceTypeStr = m.getString(ApiEndpoints.serviceTypeKey);
					// org.json returns the text null for a JSON null, so that case falls back to
					// the localized other label.
					if (serviceTypeStr.equals("null")) {
						driverPoint.setServiceType(activity.getResources().getString(R.string.other));
					}
					else {
						driverPoint.setServiceType(serviceTypeStr);
					}

					driverPoints.add(driverPoint);
				}

				if (driverPoints.size() != 0) {
					// A fresh fragment instance works here because showDriversOnMap draws on the
					// static mMap set by the fragment whose map is ready; if that map is gone, the
					// resulting exception is caught below.
					new MapHomeFragment().showDriversOnMap(activity, driverPoints);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
