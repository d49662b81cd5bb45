package com.selvivo;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The phone's geocoder: every point is at the street set here, or nowhere known while it is null. */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    public static String street = "Harbour Road 1";

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (street != null) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, street);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            found.add(address);
        }
        return found;
    }
}
