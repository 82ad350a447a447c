/*
 * Runs a loopback HTTP proxy that forwards media requests to their real host and keeps a disk copy
 * of each successful response to replay later. initializeCache must run once first: it creates the
 * folder and starts a listener thread on the first free port from 2220 to 2224. preprocessUrl
 * stores a URL under a number in mTickets and returns a localhost URL that carries that number.
 * Each connection then gets its own thread, which maps the number back to the URL and answers from
 * the cache file if one exists; otherwise it fetches from the host and copies the response to both
 * the client and the cache.
 */
package com.garnotix.apetitedice.cache;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StreamingMediaCache {
	/**
	 * Created eagerly; the static methods all act on this one instance's state.
	 */
	private static StreamingMediaCache mSingleton = new StreamingMediaCache();
	private String mCacheFolder = null;
	private Thread mListenerThread = null;
	/**
	 * Volatile because terminate writes it on the caller's thread while the listener thread reads
	 * it.
	 */
	private volatile boolean mListenerStopSignal = false;
	private boolean mInitialized = false;
	private int mLocalPort = 0;
	/**
	 * Shared by preprocessUrl and every request thread, so each access synchronizes on the map
	 * itself; nothing here removes an entry.
	 */
	private Map<Integer, String> mTickets = new HashMap<Integer, String>();
    /**
     * Starts at 1 and is read with incrementAndGet, so the first number issued is 2.
     */
    private AtomicInteger mTicketGenerator = new AtomicInteger(1);
	
	private StreamingMediaCache() {
	}
	
	public static void initializeCache(String cacheFolder) throws IOException, BindException {
		// A non-null folder marks the cache as initialized, so a second call throws.
		if (mSingleton.mCacheFolder != null)
			throw new IllegalStateException("Cache is already initialized");
		
		mSingleton.mCacheFolder = cacheFolder;
		File f = new File(cacheFolder);
		if (!f.exists()) {
			if (!f.mkdirs())
				throw new IOException("Failed to create cache folder");
		}
		else {
			if (!f.isDirectory())
				throw new IllegalArgumentException("Path passed is not a folder");
		}
		
		mSingleton.initializeListener();
	}
	
	public static StreamingMediaCache getInstance() {
		return mSingleton;
	}
	
	private void initializeListener() throws BindException, IOException {
		final ServerSocket listenerSocket;
		ServerSocket tmpSocket = null;
		BindException lastEx = null;
		InetAddress loopback = InetAddress.getByName("localhost");
		// Tries ports 2220 to 2224 on the loopback address only; if all five fail to bind, the
		// last BindException is rethrown.
		for (int i = 0; i < 5; i++) {
			try {
				tmpSocket = new ServerSocket(i + 2220, 0, loopback);
				break;
			}
			catch (BindException e) {
				lastEx = e;
			}
		}
		if (tmpSocket != null)
			listenerSocket = tmpSocket;
		else
			throw lastEx;
		
		mLocalPort = listenerSocket.getLocalPort();
		// accept then returns every 5 seconds with a timeout exception, swallowed below, so the
		// loop rechecks the stop flag and terminate takes effect within about 5 seconds.
		listenerSocket.setSoTimeout(5000);
		
		mListenerThread = new Thread() {
			@Override
			public void run() {
	    		while (!mListenerStopSignal) {
	    			try {
	    				final Socket clientSocket = listenerSocket.accept();
	    				// One thread per connection, so a long media transfer does not hold up
	    				// further accepts.
	    				new Thread() {
	    					@Override
	    					public void run() {
	    						try {
	    							processClientRequest(clientSocket);
	    					    }
	    					catch (Throwable ex) {
	    						    ex.printStackTrace();
	    						}
	    					}
	    				}.start();
	    		     }
	    			catch (Throwable ex) {
	    		     }
	            }
	    		
	    		try {
	    			listenerSocket.close();
	    		} catch (IOException ex) {
	    		}
	    		mInitialized = false;
	    	}
	    };
	    
	    mListenerThread.start();
		mInitialized = true;
	}

	private void processClientRequest(Socket socket) throws IOException {
		try {
			InputStream browserInput = socket.getInputStream();
			OutputStream browserOutput = socket.getOutputStream();
			BufferedReader requestReader = new BufferedReader(new InputStreamReader(browserInput));
			
			StringBuilder buffer = new StringBuilder();
			boolean isFirst = true;
			String cacheItemName = "";
			String hostname = "";
			String filePath = "";
			
			Log.v("StreamingMediaCache", "----- Request header data:");
			// Lines are read until the blank line that ends the header, waiting for them to arrive.
			// That line is kept in buffer, so the forwarded request is terminated.
			while (true) {
				String line = requestReader.readLine();
				if (line == null) // the client closed before the end of the header
					break;
				Log.v("StreamingMediaCache", line);
				if (isFirst) {
					isFirst = false;
					String[] parts = line.split(" ");
					if (parts.length > 1) {
						Integer ticket = new Integer(parts[1].substring(1));
						String siteUrl;
						synchronized (mTickets) {
							// An unknown number gets no answer; the outer finally closes the
							// socket.
							if (!mTickets.containsKey(ticket)) return;
							siteUrl = mTickets.get(ticket);
						}
						
						String urlNoProto = siteUrl.substring(siteUrl.indexOf("://") + 3);
						// A bare host asks for its root.
						if (urlNoProto.indexOf('/') < 0)
							urlNoProto += "/";
						hostname = urlNoProto.substring(0, urlNoProto.indexOf('/'));
						filePath = urlNoProto.substring(urlNoProto.indexOf('/'));
						
						// Method and protocol version are kept and only the path is replaced. The
						// cache file is named by the MD5 of the host and path, so two sites do not
						// share an entry.
						line = parts[0] + " " + filePath + " " + parts[2];
						cacheItemName = md5(hostname + filePath);
					}
				}
				// The client named localhost and the proxy port here, so the real host is
				// substituted.
				if (line.startsWith("Host: ")) {
					line = "Host: " + hostname;
				}
				
				buffer.append(line);
				buffer.append("\r\n");
				if (line.length() == 0) // end of request header
					break;
			}
			Log.v("StreamingMediaCache", "----- End of request header");
			
			File cacheItem = new File(mCacheFolder, cacheItemName);
			// The stored file holds the status line and headers as well as the body, so it is
			// replayed byte for byte.
			if (cacheItem.exists()) {
				InputStream cacheInput = new FileInputStream(cacheItem);
				try {
					transferData(cacheInput, browserOutput, null);
				}
				finally {
					cacheInput.close();
				}
				return;
			}
			
			// Always plain HTTP on port 80, whatever scheme the stored URL had.
			Socket siteSocket = new Socket(hostname, 80);
			try {
				OutputStream siteOutput = siteSocket.getOutputStream();
				InputStream siteInput = siteSocket.getInputStream();
				
				// Send request header data
				siteOutput.write(buffer.toString().getBytes());
				siteOutput.flush();
				
				boolean isOk = false;
				isFirst = true;
				ByteArrayOutputStream responseHeaderBuffer = new ByteArrayOutputStream();
				Log.v("StreamingMediaCache", "----- Response header data:");
				while (true) {
					StringBuilder line = new StringBuilder();
					
					// Reading single bytes from the raw stream keeps body bytes from being
					// consumed into a buffer, leaving the whole body for transferData; CR is
					// dropped, and LF or end of stream ends the line.
					while (true) {
						int ch = siteInput.read();
						if (ch == '\r') continue;
						if (ch == '\n' || ch == -1) break;
						line.append((char)ch);
					}
					
					String lineStr = line.toString();
				    Log.v("StreamingMediaCache", lineStr);
					responseHeaderBuffer.write(lineStr.getBytes());
				    responseHeaderBuffer.write("\r\n".getBytes());
				    
					if (isFirst) {
						isFirst = false;
						String[] parts = lineStr.split(" ");
						// Only a 200 status is stored; any other response still reaches the client
						// but is not cached.
						if (parts.length > 1 && "200".equals(parts[1]))
							isOk = true;
					}
					
					if (lineStr.length() == 0)
						break;
				}
				Log.v("StreamingMediaCache", "----- End of header");
				responseHeaderBuffer.flush();
				byte[] responseHeaderData = responseHeaderBuffer.toByteArray();
				browserOutput.write(responseHeaderData);
				
				OutputStream cacheItemOutput = null;
				// The entry is written under a temporary name and renamed once complete, so a
				// request meanwhile never replays a partial response.
				File partialItem = File.createTempFile(cacheItemName, ".part", new File(mCacheFolder));
				try {
					if (isOk) {
						cacheItemOutput = new FileOutputStream(partialItem);
						cacheItemOutput.write(responseHeaderData);
					}
					
					transferData(siteInput, browserOutput, cacheItemOutput);
					if (cacheItemOutput != null) {
						cacheItemOutput.close();
						cacheItemOutput = null;
						partialItem.renameTo(cacheItem);
					}
				}
				catch (Exception ex) {
					// A failed transfer is swallowed here; the file is closed so the finally block
					// can delete the partial file.
					if (cacheItemOutput != null) cacheItemOutput.close();
					cacheItemOutput = null;
				}
				finally {
					if (cacheItemOutput != null) cacheItemOutput.close();
					// Gone already once renamed; else the incomplete entry is dropped.
					partialItem.delete();
				}
				browserOutput.flush();
			}
			finally {
				siteSocket.close();
			}
		}
		finally {
			socket.close();
		}
	}
	
	/**
	 * Copies in 10 KB chunks until read returns 0 or -1, writing each chunk to out1 and, when
	 * given, to out2, then flushes both.
	 */
	private static void transferData(InputStream input, OutputStream out1, OutputStream out2) throws IOException {
		byte[] buffer = new byte[10240];
		while (true) {
			int count = input.read(buffer);
			if (count <= 0) break;
			out1.write(buffer, 0, count);
			if (out2 != null)
				out2.write(buffer, 0, count);
		}
		out1.flush();
		if (out2 != null)
			out2.flush();
	}

	public static String preprocessUrl(String url) {
		Integer urlCode = new Integer(mSingleton.mTicketGenerator.incrementAndGet());
		synchronized (mSingleton.mTickets) {
			mSingleton.mTickets.put(urlCode, url);
		}
		return "http://localhost:" + mSingleton.mLocalPort + "/" + urlCode;
	}

	private static String md5(String key) {
	    String cacheKey = null;
	    try {
	        MessageDigest mDigest = MessageDigest.getInstance("MD5");
	        mDigest.update(key.getBytes());
	        // Signum 1 reads the digest as a positive number; hex output has no leading zeros, and
	        // null is returned if MD5 is unavailable.
	        cacheKey = new BigInteger(1, mDigest.digest()).toString(16);
	    }
	    catch (Throwable ex) {
	    }
	    return cacheKey;
	}
	
	public static void terminate() {
		// Only raises the flag; the listener sees it after its current accept returns or times
		// out.
		mSingleton.mListenerStopSignal = true;
	}
}
