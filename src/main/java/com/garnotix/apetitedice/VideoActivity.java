/*
 * Streams a video from the "url" extra into two temp files and plays one file while the download
 * appends to the other. The download thread writes to the current file. After about 1 MB the UI
 * asks for a swap: the thread closes that file, copies its newer bytes into the other file and
 * keeps writing there, leaving the closed file free to play. At the end of each file, the
 * completion listener requests another swap and playback moves to the fresher file at the saved
 * position. mSwitchFlag, guarded by mSwitchSemaphore, carries each request, and mDownloadFinished
 * ends all waiting.
 */
package com.garnotix.apetitedice;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VideoActivity extends Activity {

    /**
     * Index 0 in mSwitch and mPlaybackSwitch means file A, and 1 means file B.
     */
    private String mFilenameA;
    private String mFilenameB;
    /**
     * Index of the file the download thread is writing; only that thread changes it.
     */
    private int mSwitch = 0;
    private Object mSwitchSemaphore = new Object();
    /**
     * Set by the UI side to request a swap, and cleared by the download thread once the swap is
     * done; both happen under mSwitchSemaphore.
     */
    private boolean mSwitchFlag = false;
    /**
     * Set, under mSwitchSemaphore, once the download thread has left its read loop, with or
     * without an error. No swap follows then.
     */
    private boolean mDownloadFinished = false;
    /**
     * Set when the screen is destroyed, so the download stops.
     */
    private volatile boolean mDestroyed = false;
    /**
     * True between onResume and onPause; playback only starts on screen while it holds.
     */
    private boolean mIsActive = false;
    /**
     * Once set, onResume restarts playback, and the end of the download toggles files before
     * playing.
     */
    private boolean mPlaybackInProgress = false;
    private int mPlaybackSwitch = 0;
    /**
     * Milliseconds saved at the last pause and sought to when a file starts. This works because
     * both files share the same leading bytes.
     */
    private int mPlaybackPosition = 0;

    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.video);

        try {
	        // If either file cannot be created, the error is shown, the screen finishes, and the
	        // download thread is never started.
	        File sdCard = new File("/sdcard");
	        File tempA = File.createTempFile("videoA", ".3gp", sdCard);
	        tempA.deleteOnExit();
	        File tempB = File.createTempFile("videoB", ".3gp", sdCard);
	        tempB.deleteOnExit();
	        mFilenameA = tempA.getAbsolutePath();
	        mFilenameB = tempB.getAbsolutePath();
        } catch (Exception ex) {
        	ex.printStackTrace();
        	Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        	finish();
        	return;
        }

        Thread t = new Thread() {
            public void run() {
                try {
                	String url = VideoActivity.this.getIntent().getStringExtra("url");
                    HttpClient client = new DefaultHttpClient();
	                HttpGet method = new HttpGet(url);
	                InputStream is;
	                // A failed request shows the error on the UI thread, finishes the screen and
	                // ends the thread before any output file is opened.
	                try {
		                HttpResponse response = client.execute(method);
		                is = response.getEntity().getContent();
	                } catch (final Exception ex) {
	                	ex.printStackTrace();
	                	runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	Toast.makeText(VideoActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
                            	finish();
                            }
	                	});
	                	return;
	                }
                    // 10 KB buffer, also reused for the copy between files.
                    byte[] buf = new byte[10*1024];
                    
                    OutputStream out = null;

                    int fileDataLength = 0;
                    
                    boolean firstThresholdReached = false;
                    
                    Log.i("VideoActivity", "Start writing to file " + mFilenameA);
                    out = new FileOutputStream(mFilenameA);
                    
                    try {
                    int dataRead;
                    // Stops at end of stream, or once onDestroy sets mDestroyed.
                    while (!mDestroyed && (dataRead = is.read(buf)) > 0) {
	                	out.write(buf, 0, dataRead);
	                	fileDataLength += dataRead;
	                	Log.i("VideoActivity", "Transferred " + dataRead + " bytes");
	                	
	                	// Only the first crossing of 1,024,000 bytes starts playback.
	                	// fileDataLength is reset after each swap, so the flag prevents a second
	                	// start.
	                	if (!firstThresholdReached && fileDataLength > 1000 * 1024) {
	                		firstThresholdReached = true;
	                    	// Start playing
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Read before the swap, so this is the file the swap closes,
                                    // which then stops growing while it plays.
                                    int playbackFile = mSwitch;
                                    
                                    synchronized(mSwitchSemaphore) {
                                        mSwitchFlag = true;
                                           
                                        try {
                                            // This blocks the UI thread until the download thread
                                            // has closed the current file and called notifyAll,
                                            // or has finished.
                                            while (mSwitchFlag && !mDownloadFinished)
                                                mSwitchSemaphore.wait();
                                        } catch (Exception ex) {
                                        }
                                        // Without a swap the end of the download starts playback.
                                        if (mSwitchFlag)
                                            return;
                                    }
                                    
                                    startPlayback(playbackFile);
                                }
                            });
	                    }

	                    boolean switched = false;
	                    synchronized(mSwitchSemaphore) {
	                        // A swap needs a pending request and more than 10,240 bytes written
	                        // since the file was opened or last swapped. Until then the requester
	                        // keeps waiting.
	                        if (mSwitchFlag && fileDataLength > 10 * 1024) {
	                            Log.i("VideoActivity", "Switching files");
	                            out.close();
	                            out = null;
	                            // Wakes the UI thread waiting in the first-playback runnable or in
	                            // the completion listener.
	                            mSwitchSemaphore.notifyAll();
	                            switched = true;
	                            mSwitchFlag = false;
	                        }
	                    }
	                    
	                    // if the switch happened recently, bring the latest data to
	                    // the other file
	                    if (switched) {
	                        Log.i("VideoActivity", "Files switched recently. Copying data from latest one to the smaller one");
	                        // The other file is always a prefix of the current one, so its length
	                        // is where the missing bytes start. Example: A holds 1,100,000 bytes
	                        // and B is empty, so all of A goes to B. At the next swap B holds
	                        // 1,150,000 and A 1,100,000, so only the last 50,000 bytes go to A.
	                        File primaryFile = new File(mSwitch == 0 ? mFilenameB : mFilenameA);
	                        long skip = primaryFile.length();
	                        
	                        InputStream primaryIn = new FileInputStream(mSwitch == 0 ? mFilenameA : mFilenameB);
	                        try {
	                            // Append mode keeps the bytes the other file already has.
	                            OutputStream primaryOut = new FileOutputStream(mSwitch == 0 ? mFilenameB : mFilenameA, true);
	                            try {
	                                primaryIn.skip(skip);
	                                
	        	                    int primaryDataTransferred = 0;
	        	                    int primaryDataRead;
	        	                    while ((primaryDataRead = primaryIn.read(buf)) > 0) {
	        	                    	primaryDataTransferred += primaryDataRead;
	        	                    	primaryOut.write(buf, 0, primaryDataRead);
	        	                    }
	        	                    
	        	                    
	        	                    Log.i("VideoActivity", "Transferred " + primaryDataTransferred + " bytes");
	        	                    
	                            } finally {
	                                primaryOut.close();
	                            }
	                        } finally {
	                            primaryIn.close();
	                        }
	                        
	                        Log.i("VideoActivity", "Files should be the same");
	                        // Toggles between 0 and 1, and writing continues, appended, in the
	                        // file that just caught up.
	                        mSwitch++;
	                        if (mSwitch > 1) {
	                        	mSwitch = 0;
	                        }
	                        
	                        Log.i("VideoActivity", "Start writing to file " + (mSwitch == 0 ? mFilenameA : mFilenameB));
	                        out = new FileOutputStream(mSwitch == 0 ? mFilenameA : mFilenameB, true);
		                    
		                    fileDataLength = 0;
	                    }
                    }
                    
                    } finally {
                        // Runs on every exit from the loop, errors included, so no waiter blocks
                        // on a swap that can no longer come.
                        synchronized(mSwitchSemaphore) {
                            mDownloadFinished = true;
                            mSwitchSemaphore.notifyAll();
                        }
                        if (out != null) {
                            out.close();
                        }
                        client.getConnectionManager().shutdown();
                    }
                    // A screen that is gone gets no playback.
                    if (mDestroyed)
                        return;

                    
                    // Switch to the larger file, continue playing there
                    
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if (mPlaybackInProgress) {
                        		pausePlaybackNow();
                        	}
                        	
                            // A running playback uses the frozen file, so toggling selects the
                            // file written last, which holds all the data. If playback never
                            // began, mPlaybackSwitch is played unchanged.
                            if (mPlaybackInProgress) {
                                mPlaybackSwitch++;
                                
                                if (mPlaybackSwitch > 1) {
                                    mPlaybackSwitch = 0;
                                }
                            }
                            
                            startPlayback(mPlaybackSwitch);
                        }
                    });

                } catch (final Exception ex) {
                	ex.printStackTrace();
                	runOnUiThread(new Runnable() {
                    	
                        @Override
                        public void run() {
                        	Toast.makeText(VideoActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
                        	finish();
                        }
                	});
                }
            }
        };
        t.start();
    }
    
    @Override
    protected synchronized void onResume() {
        super.onResume();
    
        mIsActive = true;
        
        // Continues the file that was playing, or the one startPlayback recorded while the screen
        // was inactive.
        if (mPlaybackInProgress) {
            startPlaybackNow(mPlaybackSwitch);
        }
    }
    
    @Override
    protected synchronized void onPause() {
        super.onPause();
        
        // Saves the position so onResume continues from it.
        pausePlaybackNow();
        
        mIsActive = false;
    }
    
    @Override
    protected void onDestroy() {
        // The download loop reads this from its own thread and stops.
        mDestroyed = true;
        super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Synchronized on the activity like onResume and onPause, so mIsActive and the chosen file are
     * read and set together.
     */
    private synchronized void startPlayback(int playbackFile) {
        mPlaybackInProgress = true;
        
        if (mIsActive) {
            startPlaybackNow(playbackFile);
        } else {
            mPlaybackSwitch = playbackFile;
        }
    }
    
    /**
     * Called only on the UI thread, from startPlayback and onResume.
     */
    private void startPlaybackNow(int playbackFile) {
        mPlaybackSwitch = playbackFile;
        
        String filename;
        if (mPlaybackSwitch == 0) {
            filename = mFilenameA;
        } else {
            filename = mFilenameB;
        }
        VideoView video = (VideoView)findViewById(R.id.video);
        
        Log.i("VideoActivity", "Playing video: " + filename + " at position " + mPlaybackPosition);
        
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Saves the end position, so the next file starts where this one stopped.
                pausePlaybackNow();
                
                // No swap is requested once the download has finished, since no thread is left to
                // answer it.
                if (!mDownloadFinished) {
                    synchronized (mSwitchSemaphore) {
                        Log.i("VideoActivity", "Signalling download thread to switch files");
                        mSwitchFlag = true;
                        
                        try {
                            while (mSwitchFlag && !mDownloadFinished)
                                mSwitchSemaphore.wait();
                        } catch (Exception ex) {
                        }
                        // Without a swap the end of the download, or its error, takes over.
                        if (mSwitchFlag)
                            return;
                        
                        // After the swap the other file holds the newer bytes, so playback toggles
                        // to it.
                        mPlaybackSwitch++;
                        if (mPlaybackSwitch > 1) {
                            mPlaybackSwitch = 0;
                        }
                        
                        startPlayback(mPlaybackSwitch);
                    }
                }
            }
        });
        
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error to VideoView's own handling.
                return false;
            }
        });
        
        video.setVideoPath(filename);
        if (mPlaybackPosition > 0) {
            video.seekTo(mPlaybackPosition);
        }
        video.start();
    }
    
    private void pausePlaybackNow() {
        VideoView video = (VideoView)findViewById(R.id.video);
        
        // Read before pausing, so the saved position is where the picture stopped.
        mPlaybackPosition = video.getCurrentPosition();
        
        video.pause();
    }
}
