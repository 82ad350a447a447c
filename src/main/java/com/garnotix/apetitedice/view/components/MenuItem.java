/*
 * Section keys passed to Router routes, as LeftSlideMenu does for three entries.
 */
package com.garnotix.apetitedice.view.components;

public enum MenuItem
{
	Book,
	TipsAndTricks,
	Favourite,
	Inspiration,
	PremiumContent,
	PremiumContentView,
	Videorecipe,
	Search,
	goToNote,
	Sponsor
}
