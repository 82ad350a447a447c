package com.garnotix.apetitedice.view.leftSlideMenu;

import com.garnotix.apetitedice.routing.Route;

/**
 * One entry of the left slide menu: its text, a count shown beside it, whether it is the current
 * screen, and the route it opens.
 */
public class LeftSlideMenuItem {
	private final String text;
	private final int count;
	private boolean isActive;
	private final Route route;

	public LeftSlideMenuItem(String text, int count, boolean isActive, Route route) {
		this.text = text;
		this.count = count;
		this.isActive = isActive;
		this.route = route;
	}

	public String getText() {
		return text;
	}

	public int getCount() {
		return count;
	}

	public boolean isIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public Route getRoute() {
		return route;
	}
}
