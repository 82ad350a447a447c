/*
 * Stores which dialog button was pressed and wakes a thread waiting on the dialog's monitor, which
 * can then read getResult.
 */
package com.garnotix.apetitedice;

import android.content.DialogInterface;

class TryAgainDialog implements DialogInterface.OnClickListener {
	int result;

	public int getResult() {
		return result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		synchronized(dialog) {
			result = which;
			dialog.notify();
		}
	}
}
