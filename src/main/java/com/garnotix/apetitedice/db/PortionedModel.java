/*
 * Table access for portioned, reading only idportioned and name_portioned, with idportioned as
 * primary key.
 */
package com.garnotix.apetitedice.db;

import com.garnotix.apetitedice.model.Portioned;

public class PortionedModel extends Model<Portioned>{
	public final static String portioned_table = "portioned";

	public PortionedModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, portioned_table, Portioned.class);
		primaryKeyName = "idportioned";
		cols = new String[] {"idportioned", "name_portioned"};
		primaryKeyName = cols[0];
	}
}
