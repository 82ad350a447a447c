/*
 * Keeps a process-wide static cache of purchased items keyed by PaidItem.hashCode. Initialize must
 * run once to create the PaidModel and load every stored item that is neither canceled nor
 * refunded. IsPaid blocks callers on mMutex until that has happened. RegisterPaidItem writes
 * through to the database and adds purchased items to the map.
 */
package com.garnotix.apetitedice.billing;

import android.content.Context;

import com.garnotix.apetitedice.db.DatabaseAdapter;

import java.util.HashMap;

public class PaidCache {
    private static HashMap<Integer, PaidItem> mPaidCache;
    private static Object mMutex = new Object();
    private static PaidModel mModel;
    private static boolean mInitDone = false;

    public static boolean IsPaid(int pItemId, boolean pIsChapter) {
        // Block until Initialize has loaded the cache. The flag is checked again under the lock, so
        // a notify that comes before the wait is not lost.
        if (!mInitDone) {
            synchronized (mMutex) {
                try {
                    while (!mInitDone)
                        mMutex.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait, and the method then continues even if
                    // initialization has not finished.
                    e.printStackTrace();
                }
            }
        }
        // The lookup key packs the id and chapter flag, e.g. item 5 as a chapter gives (5 << 1) +
        // 1 = 11.
        PaidItem item = new PaidItem(pItemId, pIsChapter);
        if (!mPaidCache.containsKey(item.hashCode())) {
            // After initialization, an item absent from the map reports false.
            if (mModel != null && mInitDone)
                return false;
            else {
                mModel.LoadPaidStatus(item);
                if (item.getState() == PurchaseState.PURCHASED)
                    mPaidCache.put(item.hashCode(), item);
                else return false;
            }
        }
        return true;
    }

    public static void Initialize(Context pContext, DatabaseAdapter pDbAdapter) {
        if (!mInitDone) {
            mModel = new PaidModel(pContext, pDbAdapter);
            mPaidCache = mModel.RetrieveNonCanceled();
            // The flag is set before notifyAll runs under the lock, so woken waiters see it true
            // and leave their loop.
            mInitDone = true;
            synchronized (mMutex) {
                mMutex.notifyAll();
            }
        }
    }
	public static void RegisterPaidItem(PaidItem item) {
		mModel.UpdatePaidItem(item);
		// Only PURCHASED items enter the map; items in other states are only persisted.
		if (item.getState() == PurchaseState.PURCHASED)
		    mPaidCache.put(item.hashCode(), item);		
	}

}
