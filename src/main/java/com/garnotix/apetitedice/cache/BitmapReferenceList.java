/*
 * Declares a Vector-backed list of BitmapReference objects next to add, release and release-all
 * entry points.
 */
package com.garnotix.apetitedice.cache;

import java.util.List;
import java.util.Vector;

public class BitmapReferenceList {

	private List<BitmapReference> mList = new Vector<BitmapReference>();
	
	public void addReference(BitmapReference ref) {
	}
	
	public void releaseReference(BitmapReference ref) {
	}

	public void releaseAll() {
	}
}
