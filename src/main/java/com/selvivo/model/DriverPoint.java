/*
 * Holds one driver's id, position, status and service type as boxed values; id and status have
 * setters only, and every field stays null until set, so unboxing an unset coordinate, as the
 * LatLng built in showDriversOnMap does, throws NullPointerException.
 */
package com.selvivo.model;

public class DriverPoint {
	
	private Integer id;
	private Double latitude;
	private Double longitude;
	private Integer status;
	private String serviceType;

	public void setId(Integer id) {
		this.id = id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
}
