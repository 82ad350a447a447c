/*
 * Copies every byte read from the wrapped stream into a cache file and also collects it as text.
 * After reading, a caller can check whether the payload parsed as JSON rather than image bytes.
 * close closes the source first, then flushes and closes the file.
 */
package com.garnotix.apetitedice.cache;

import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheSavingStream extends FilterInputStream {
	private OutputStream mCacheOutput;
	private StringBuilder builder = new StringBuilder();

	public CacheSavingStream(InputStream strm, String cacheFilename)
			throws IOException {
		super(strm);
		mCacheOutput = new FileOutputStream(cacheFilename);
	}

	@Override
	public int read() throws IOException {
		int c = super.read();
		// End of stream (-1) is neither written to the file nor kept as text.
		if (c >= 0) {
			mCacheOutput.write(c);
			// Each byte becomes one char here, while the block read decodes its bytes with the
			// platform default charset.
			builder.append((char) c);
		}
		return c;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int pos, int len) throws IOException {
		int c = super.read(buffer, pos, len);
		// Only the bytes this read returned are kept as text.
		byte[] data = new byte[Math.max(c, 0)];
		for (int i = 0; i < c; i++) {
			data[i] = buffer[pos + i];
		}
		builder.append(new String(data));
		if (c > 0)
			mCacheOutput.write(buffer, pos, c);
		return c;
	}

	@Override
	public void close() throws IOException {
		super.close();
		mCacheOutput.flush();
		mCacheOutput.close();
	}

	/**
	 * Returns null when the collected text is not a JSON object, as happens for image bytes.
	 */
	public JSONObject getJSON() {
		JSONObject job = null;
		try {
			job = new JSONObject(builder.toString());
		} catch (JSONException e) {
		}
		return job;
	}

	/**
	 * Reads in 4096-byte chunks to end of stream so the whole body reaches the file; the finally
	 * closes both streams even if a read throws.
	 */
	public void cacheAll() throws IOException {
		byte[] chunk = new byte[4096];

		try {
			while (true) {
				int read = read(chunk);
				if (read < 0)
					break;
			}
		} finally {
			close();
		}
	}
}
