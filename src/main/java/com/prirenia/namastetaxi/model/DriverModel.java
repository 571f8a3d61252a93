package com.prirenia.namastetaxi.model;

import java.io.Serializable;

/**
 * Serializable so that lists of these can be put into Intent extras under "driverlocation".
 */
public class DriverModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String driver_id;
	/**
	 * In BookCabDetectionService this holds latitude and longitude joined with a comma, as
	 * "lat,lng".
	 */
	private String latlng;

	/**
	 * @return the driver_id
	 */
	public String getDriver_id() {
		return driver_id;
	}

	/**
	 * @param driver_id
	 *            the driver_id to set
	 */
	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	/**
	 * @return the latlng
	 */
	public String getLatlng() {
		return latlng;
	}

	/**
	 * @param latlng
	 *            the latlng to set
	 */
	public void setLatlng(String latlng) {
		this.latlng = latlng;
	}

}
