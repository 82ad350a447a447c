/*
 * Lists the sponsors attached to one category from the "sponsor" table, mapping each row to a
 * Sponsor object through the base model.
 */
package com.garnotix.apetitedice.db;

import android.database.Cursor;

import com.garnotix.apetitedice.model.Sponsor;
import com.garnotix.apetitedice.tools.ApiException;

import java.text.ParseException;
import java.util.ArrayList;

public class SponsorModel extends Model<Sponsor> {

	public SponsorModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter, "sponsor", "idsponsor", Sponsor.class);
	}

	public ArrayList<Sponsor> getSponsoredInCategory(int categoryID) throws ApiException {
		Cursor c = null;
		try {
			// The category id is bound as an argument. Checked mapping failures are rethrown as
			// ApiException, and the cursor is closed in every case.
			String sql = "select sp.* from sponsor as sp " + "where sp.category_idcategory = ?";
			c = dbAdapter.getDb().rawQuery(sql, new String[] { String.valueOf(categoryID) });
			return getAllFromCursor(c);
		} catch (SecurityException e) {
			throw new ApiException(e);
		} catch (ParseException e) {
			throw new ApiException(e);
		} catch (IllegalAccessException e) {
			throw new ApiException(e);
		} catch (InstantiationException e) {
			throw new ApiException(e);
		} finally {
			if (c != null)
				c.close();
		}
	}

}
