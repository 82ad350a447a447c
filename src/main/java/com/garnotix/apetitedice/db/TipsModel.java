/*
 * Maps rows of the "tips" table, keyed by idtips, to Tips objects.
 */
package com.garnotix.apetitedice.db;

import com.garnotix.apetitedice.model.Tips;

public class TipsModel extends Model<Tips> {

	public TipsModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, "tips", "idtips", Tips.class);
	}
}
