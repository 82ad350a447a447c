/*
 * Binds the Model base to the making table, listing its three columns and taking the first,
 * idmaking, as primary key.
 */
package com.garnotix.apetitedice.db;

import com.garnotix.apetitedice.model.Making;

/**
 * Database model for table Making
 * 
 */
public class MakingModel extends Model<Making> {

	public final static String mTableName = "making";
	
	public MakingModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter,mTableName , Making.class);
		cols = new String[] { "idmaking", "language_idlanguage", "name_making" };
		primaryKeyName = cols[0];
	}

}
