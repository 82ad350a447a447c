/*
 * Holds a single tips id, read and written through its accessors.
 */
package com.garnotix.apetitedice.db;

class fav_tips {
	int tips_idtips;

	public fav_tips(int id) {
		tips_idtips = id;
	}

	public void setTips_idtips(int id) {
		tips_idtips = id;
	}

	public int getTips_idtips() {
		return tips_idtips;
	}
}
