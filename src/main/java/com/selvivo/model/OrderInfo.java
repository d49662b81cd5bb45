/*
 * Holds one order's details: an integer id, status and last status, a rating, and text for
 * comment, pickup time and place, destination, creator and tracking link. Strings start empty
 * rather than null, the id starts at 0 and the rating at -1 until their setters run.
 */
package com.selvivo.model;

public class OrderInfo {

	private int orderId;
	private String status = "";
	/**
	 * Starts at -1 so an order with no rating set can be told apart from one rated 0; setRating
	 * replaces it with any value, -1 included.
	 */
	private int rating = -1;
	private String comment = "";
	private String pickupTime = "";
	private String pickupLocation = "";
	private String destination = "";
	private String createdBy = "";
	private String trackingUrl = "";
	private String lastStatus = "";

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}
	
	public String getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	public String getPickupLocation() {
		return pickupLocation;
	}

	public void setPickupLocation(String pickupLocation) {
		this.pickupLocation = pickupLocation;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	public String getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(String lastStatus) {
		this.lastStatus = lastStatus;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	
}
