package com.garnotix.apetitedice;

import android.os.Bundle;

/**
 * The about us page, opened from the left menu.
 */
public class AboutUs extends AApetitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
	}

	@Override
	public int getFlagPosition() {
		return 6;
	}
}
