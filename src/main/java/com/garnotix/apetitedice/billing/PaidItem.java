/*
 * Identifies a paid item by a numeric id and a chapter flag, together with a purchase state. It
 * converts to and from a product id string such as "c_12", and to and from the packed integer
 * produced by hashCode.
 */
package com.garnotix.apetitedice.billing;

public class PaidItem {
	PurchaseState mState;
	boolean mIsChapter;
	int mItemId;
	public PaidItem(String pProductId, PurchaseState pState) {
		// Expects a one-letter prefix and one separator: "c_12" gives chapter 12 and "b_7" gives
		// non-chapter 7. A non-numeric tail throws NumberFormatException.
		mIsChapter = pProductId.charAt(0) =='c';
		mItemId = Integer.parseInt(pProductId.substring(2));
		mState = pState;		
	}
	public PaidItem(int pItemId, boolean pIsChapter, PurchaseState pState) {
		mIsChapter=pIsChapter;
		mItemId=pItemId;
		mState = pState;
	}
	public PaidItem(int pItemId, boolean pIsChapter) {
		mIsChapter=pIsChapter;
		mItemId=pItemId;	
		// Without a given state the item starts as REFUNDED, and PaidModel.LoadPaidStatus
		// overwrites it when a row is found.
		mState = PurchaseState.REFUNDED;
	}
	public PaidItem(int pHashId, PurchaseState pState) {
		// Inverts hashCode, e.g. 11 gives chapter true and id 5.
		mIsChapter = ((pHashId % 2) == 1);
		mItemId = pHashId >> 1;
		mState = pState;
	}
	@Override
	public int hashCode() {
		// The low bit holds the chapter flag and the upper bits hold the id.
		return (mItemId << 1) + (mIsChapter ? 1 : 0);
	}
	public PurchaseState getState() {		
		return mState;
	}
	public void inserStateInt(int i) {		
		mState = PurchaseState.valueOf(i);		
	}
	public int getStateInt() {		
		return mState.ordinal();
	}
	public int getItemId() {
		return mItemId;
	}
	public boolean IsChapter() {
		return mIsChapter;
	}
	public String getProductId() {
		return new StringBuilder(mIsChapter ? "c_" : "b_").append(String.valueOf(mItemId)).toString();
	}
}
