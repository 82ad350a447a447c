package com.garnotix.apetitedice.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for posting to Facebook.
 */
public class FacebookUtils {
	/**
	 * The image as JPEG bytes, the form a photo upload takes; null without an image.
	 */
	public static byte[] postImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
