/*
 * A plain data holder. Each field has a default and a getter and setter that read or assign it
 * with no checks or conversion, and the fields are package-private, so code in this package can
 * also set them directly.
 */
package com.selsavan.libhotspotmapv2.entities;

// One hotspot of the directory, as FragmentMap reads it from the server's answer.
public class HotSpot {

	/**
	 * The text fields start as null, not "", so anything building an address line from them must
	 * handle null for whatever the server's answer left unset.
	 */
	String  name             = null;
	String  address1         = null;
	String  address2         = null;
	String  city             = null;
	String  zipCode          = null;
	String  state            = null;
	boolean restrictedAccess = false;
	/**
	 * Unset coordinates stay at 0,0, a real point, so an unfilled hotspot cannot be told apart
	 * from one placed there.
	 */
	double  latitude         = 0;
	double  longitude        = 0;
	/**
	 * Nothing here computes the distance; it keeps whatever number the caller assigns.
	 */
	double  distance         = 0;
	int     icon             = 0;	// drawable resource id, 0 for the default marker

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isRestrictedAccess() {
		return restrictedAccess;
	}

	public void setRestrictedAccess(boolean restrictedAccess) {
		this.restrictedAccess = restrictedAccess;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
