/*
 * Holds one favourite place as a tag and a location text; because it is serializable, it can be
 * put in Intent or Bundle extras.
 */
package com.prirenia.namastetaxi.model;

import java.io.Serializable;

public class FavModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tag;
	private String fav_loc;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getFav_loc() {
		return fav_loc;
	}

	public void setFav_loc(String fav_loc) {
		this.fav_loc = fav_loc;
	}

}
