// Stand-in for Tencent's location SDK com.tencent.map.geolocation.TencentLocation: a located place,
// made from Android's Location and the Geocoder's Address for it. Parts the address lacks are "".
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

/**
 * Tencent's SDK declares TencentLocation as an interface filled by its own locating; here it is a
 * class built from Android's Location.
 */
public class TencentLocation {

    private double latitude;
    private double longitude;
    private String nation = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String streetNo = "";

    /** address may be null when the Geocoder found none. */
    public TencentLocation(Location location, Address address) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (address != null) {
            nation = text(address.getCountryName());
            province = text(address.getAdminArea());
            city = text(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
            district = text(address.getSubLocality());
            street = text(address.getThoroughfare());
            streetNo = text(address.getSubThoroughfare());
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNation() {
        return nation;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** Android's Address has no town (乡镇): always "". */
    public String getTown() {
        // Tencent's own location result can give the town name here; this stub never does.
        return "";
    }

    /** Android's Address has no village (村): always "". */
    public String getVillage() {
        return "";
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNo() {
        return streetNo;
    }
}
