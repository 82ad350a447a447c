/*
 * Lets a caller ask an object for a view by its resource id.
 */
package com.garnotix.apetitedice.view;

import android.view.View;

public interface IViewRequest {
	public View requestViewByID(int resId);
}
