/*
 * Holds one past ride as plain strings: its id, its pickup and drop locations, and its date. It is
 * serializable so it can be passed as an extra.
 */
package com.prirenia.namastetaxi.model;

import java.io.Serializable;

public class RideHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rideid;
	private String pickup_loc;
	private String drop_loc;
	/**
	 * The date is kept as the given text; nothing here parses or formats it.
	 */
	private String date;

	public void setRideid(String rideid) {
		this.rideid = rideid;
	}

	public String getPickup_loc() {
		return pickup_loc;
	}

	public void setPickup_loc(String pickup_loc) {
		this.pickup_loc = pickup_loc;
	}

	public String getDrop_loc() {
		return drop_loc;
	}

	public void setDrop_loc(String drop_loc) {
		this.drop_loc = drop_loc;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
