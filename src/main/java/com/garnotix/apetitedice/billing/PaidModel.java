/*
 * Persists purchase states in the "paiditem" table, masking ids and states with a random
 * per-install long kept in shared preferences. The constructor loads that key or creates it.
 * UpdatePaidItem writes a row and LoadPaidStatus fills in one item's state. RetrieveNonCanceled
 * decodes every row into a map keyed by packed id, which PaidCache uses as its cache.
 */
package com.garnotix.apetitedice.billing;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;


import com.garnotix.apetitedice.db.DatabaseAdapter;

import java.security.SecureRandom;
import java.util.HashMap;

public class PaidModel {
	private Context mContext;
	private Long mKey;
	private DatabaseAdapter mDbAdapter;
	
	public PaidModel(Context pContext, DatabaseAdapter pAdapter) {
		mContext = pContext;
		mDbAdapter = pAdapter;
		SharedPreferences sp = mContext.getSharedPreferences("a2prefs", Context.MODE_PRIVATE);
        // The key is generated once and reused on later runs. If the preferences are cleared,
        // existing rows decode to other ids and states.
        if (sp.contains("a2"))
        	mKey = sp.getLong("a2", 0);
        else
        	mKey = initialize(sp);
	}

	// Ids and states are stored XOR-masked with the per-install key
	private long transformId(long code) {
		return (code ^ mKey);
	}
	public void UpdatePaidItem(PaidItem item)  {
		Long encodedId = transformId(item.hashCode());
		ContentValues values = new ContentValues();
		// Because % binds tighter than ^, the stored state is (encodedId % Integer.MIN_VALUE) XOR
		// the state ordinal. Reading applies the same XOR to recover the ordinal.
		values.put("paiditem_state", encodedId % Integer.MIN_VALUE ^ item.getStateInt());
		values.put("paiditem_id", encodedId);
		// replaceOrThrow inserts the row, replaces it on a constraint conflict, and throws
		// SQLException on failure.
		mDbAdapter.getDb().replaceOrThrow("paiditem", null, values);
	}
	public void LoadPaidStatus(PaidItem item) {
		Long encodedId = transformId(item.hashCode());
		Cursor c = null;
		try {
			c = mDbAdapter.getReadableDb().query("paiditem", null,"paiditem_id = ?",
						new String [] {encodedId.toString()}, null, null, null);
			if (c.moveToNext()) {
				int encodedState = c.getInt(c.getColumnIndex("paiditem_state"));
				long encodedId2 = c.getLong(c.getColumnIndex("paiditem_id"));
				// Undoes the state mask from UpdatePaidItem; PurchaseState.valueOf turns any
				// out-of-range result into CANCELED.
				item.inserStateInt((int) ((encodedId2 % Integer.MIN_VALUE)^encodedState));
			}
		} finally {
			if (c != null) c.close();
		}
	}
	public PaidItem readPaidItem(Cursor c) {
		int encodedState = c.getInt(c.getColumnIndex("paiditem_state"));
		long encodedId2 = c.getLong(c.getColumnIndex("paiditem_id"));
		int iState = (int) ((encodedId2 % Integer.MIN_VALUE)^encodedState);
		// XOR with the same key restores the packed hashCode, which the PaidItem(int,
		// PurchaseState) constructor splits into id and chapter flag.
		int iId = (int) transformId(c.getLong(c.getColumnIndex("paiditem_id")));
		return new PaidItem(iId, PurchaseState.valueOf(iState));		
	}
	public HashMap<Integer, PaidItem> RetrieveNonCanceled() {
		HashMap<Integer, PaidItem> ret = new HashMap<Integer,PaidItem>();
		 Cursor c=null;
		 try {
			 c = mDbAdapter.getReadableDb().query("paiditem", null, null, null, null, null, null);
			 while(c.moveToNext()) {
				 PaidItem item = readPaidItem(c);
				 // Canceled and refunded rows are skipped, so the cache starts with purchased
				 // items only.
				 if (item.mState != PurchaseState.CANCELED && item.mState!= PurchaseState.REFUNDED) {
					 ret.put(item.hashCode(), item);					 
				 }
			 }
			 return ret;
		 } finally {
			 if (c!=null) c.close();
		 }
	}
	private Long initialize(SharedPreferences sp) {
		long key = generateKey();
		// clear() drops every other entry in this preferences file before the key is stored, and
		// commit writes synchronously.
		sp.edit().clear().putLong("a2", key).commit();
		return key;				
	}
		
	private long generateKey() {
		// Draws a fresh random long from SecureRandom on every call; the caller stores it once.
		return new SecureRandom().nextLong();
	}
}
