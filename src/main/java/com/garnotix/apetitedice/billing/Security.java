package com.garnotix.apetitedice.billing;

import java.security.SecureRandom;

/**
 * Billing security data: the buffer SplashActivity fills from the raw resource, and the nonces
 * sent with requests that ask the market for purchase states.
 */
public class Security {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] data;

	public static long generateNonce() {
		return RANDOM.nextLong();
	}
}
