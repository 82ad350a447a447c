/*
 * Robolectric tests of recipe sharing, of recipe and tip video links, and of VideoActivity, which
 * downloads an HTTP stream into temporary files and plays them. Each VideoActivity test serves the
 * fixed STREAM from a local HttpServer. Its handler runs on the server's thread and paces the
 * response by reading the activity's private fields by reflection. The test then compares the
 * played file with STREAM. await polls without running the main looper, so whatever the activity
 * posts stays queued until idleOrInterrupt runs it under a 5 s watchdog.
 */
package com.garnotix.apetitedice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a recipe through the Facebook stand-in, and videos of recipes and tips. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndVideoTest extends AppTest {

	@Test
	public void shareSendsTheRecipeAndClosesTheSendingDialog() throws Exception {
		RecipeDetail detail = RecipeDetailTest.openSoup();
		click(detail, "Sdílet");
		// Taken right after the click, so the lambda below watches the sending dialog and not a
		// later one.
		Dialog sending = ShadowDialog.getLatestDialog();
		assertTrue(sending instanceof ProgressDialog);
		waitFor(() -> !sending.isShowing());
	}

	@Test
	public void shareWithoutNetworkShowsTheFacebookError() throws Exception {
		RecipeDetail detail = RecipeDetailTest.openSoup();
		// With no active network, the Facebook class's authorize reports a dialog error instead of
		// signing in.
		shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(detail, "Sdílet");
		waitForDialog("Sdílení se nezdařilo.");
	}

	@Test
	public void failedPostOfARecipeWithoutImageClosesTheSendingDialogAndShowsTheError() throws Exception {
		RecipeDetail detail = RecipeDetailTest.openSoup();
		// Without image rows the post has no picture byte array, and AsyncFacebookRunner.request
		// answers such a post with onFacebookError.
		ApetitApplication.getInstance().getDbAdapter().getDb().delete("recipe_image", "recipe_idrecipe=101", null);
		// A new activity from a copy of the same intent loads the recipe again after the delete.
		RecipeDetail noImage = open(RecipeDetail.class, new Intent(detail.getIntent()));
		click(noImage, "Sdílet");
		// Captured before the error dialog opens, because that dialog then becomes the latest one.
		Dialog sending = ShadowDialog.getLatestDialog();
		waitForDialog("Sdílení se nezdařilo.");
		assertFalse(sending.isShowing());
	}

	@Test
	public void recipeVideoOpensYouTubeOrSaysItCannotPlay() throws Exception {
		RecipeDetail detail = RecipeDetailTest.openSoup("Bramborová polévka");
		click(detail, "Video");
		assertEquals("vnd.youtube://brambory1", shadowOf(detail).getNextStartedActivity().getDataString());
		// From here Robolectric resolves started intents against installed activities, so the
		// vnd.youtube intent finds none and the app must fall back to its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(detail, "Video");
		assertEquals("Video nelze přehrát.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tipVideoOpensTheServerFile() throws Exception {
		RecipeList tips = BrowsingTest.springTips();
		click(tips, "Krájení cibule");
		waitFor(() -> shadowOf(tips).peekNextStartedActivity() != null);
		assertEquals("http://203.0.113.10/api/query/video?app_id=APP_ID_PLACEHOLDER&filename=./cibule.3gp",
				shadowOf(tips).getNextStartedActivity().getDataString());
	}

	/**
	 * 1100 KiB is 1,126,400 bytes, above the 1,024,000 at which playback starts; seed 1 gives the
	 * same bytes on every run.
	 */
	static final byte[] STREAM = new byte[1100 * 1024];
	static {
		new Random(1).nextBytes(STREAM);
	}

	/** The video screen writes its temporary files in /sdcard. */
	static VideoActivity openVideo(HttpServer video) {
		// The directory may not exist on the host running the tests.
		new File("/sdcard").mkdirs();
		return open(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
				.putExtra("url", "http://127.0.0.1:" + video.getAddress().getPort() + "/video"));
	}

	/** Waits, for at most 20 s, without running the main looper: what it posts stays queued. */
	static void await(Callable<Boolean> condition) throws IOException {
		try {
			// Polls every 20 ms and returns quietly on timeout; the assertions after it report the
			// failure.
			long end = System.currentTimeMillis() + 20000;
			while (!condition.call() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Any failure of the condition, reflection errors included, comes back as an
			// IOException.
			throw new IOException(e);
		}
	}

	/** Runs the main looper; a wait that never ends there is interrupted after 5 s. */
	static void idleOrInterrupt() {
		final Thread looper = Thread.currentThread();
		// Interrupts the looper thread only if idle() is still running after 5 s, so a blocking
		// wait in posted work ends instead of hanging the test.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(5000);
				looper.interrupt();
			} catch (InterruptedException done) {
			}
		});
		watchdog.start();
		shadowOf(Looper.getMainLooper()).idle();
		// Stops the watchdog before it fires once idle() has returned.
		watchdog.interrupt();
		// Clears an interrupt the watchdog may have sent just before it was stopped, so later
		// sleeps in the test are not cut short.
		Thread.interrupted();
	}

	static String played(VideoActivity activity) {
		// Null until the activity sets a path on the view.
		return shadowOf((VideoView) activity.findViewById(R.id.video)).getVideoPath();
	}

	/**
	 * A stream longer than the 1,024,000 bytes at which playback starts: the server holds back its
	 * last 50 KiB until playback has asked for the switch to the second file (or it is done), and
	 * that file plays once the download ends.
	 */
	@Test
	public void videoActivityStreamsItsUrlIntoTwoTemporaryFilesAndPlaysThem() throws Exception {
		// 1050 KiB is 1,075,200 bytes: past the playback threshold, with 51,200 bytes of STREAM
		// held back.
		int held = 1050 * 1024;
		java.lang.reflect.Field switchFlag = field(VideoActivity.class, "mSwitchFlag");
		java.lang.reflect.Field switched = field(VideoActivity.class, "mSwitch");
		// A one-element array lets the handler see the activity assigned later; the handler may
		// start before openVideo returns, so its condition checks for null.
		VideoActivity[] activity = new VideoActivity[1];
		HttpServer video = serve(exchange -> {
			exchange.sendResponseHeaders(200, STREAM.length);
			OutputStream out = exchange.getResponseBody();
			out.write(STREAM, 0, held);
			out.flush();
			await(() -> activity[0] != null && (switchFlag.getBoolean(activity[0]) || switched.getInt(activity[0]) != 0));
			out.write(STREAM, held, STREAM.length - held);
			out.close();
		});
		try {
			activity[0] = openVideo(video);
			// String.valueOf turns a path that is still null into "null" rather than throwing.
			waitFor(() -> String.valueOf(played(activity[0])).contains("videoB"));
			// The second file must end up holding all 1,126,400 bytes.
			assertArrayEquals(STREAM, Files.readAllBytes(new File(played(activity[0])).toPath()));
		} finally {
			// Stops the server even when an assertion above fails.
			video.stop(0);
		}
	}

	/** The whole stream is down before the posted start of playback runs: no swap is waited for. */
	@Test
	public void videoDownloadedBeforePlaybackStartsPlaysTheWholeFile() throws Exception {
		CountDownLatch opened = new CountDownLatch(1);
		HttpServer video = serve(exchange -> {
			// The response starts only after openVideo has returned, so the whole stream arrives
			// while the posted start of playback is still queued.
			await(() -> opened.getCount() == 0);
			exchange.sendResponseHeaders(200, STREAM.length);
			exchange.getResponseBody().write(STREAM);
			exchange.close();
		});
		try {
			VideoActivity activity = openVideo(video);
			opened.countDown();
			java.lang.reflect.Field finished = field(VideoActivity.class, "mDownloadFinished");
			// await leaves the main looper alone, so playback has not started when the download is
			// reported finished.
			await(() -> finished.getBoolean(activity));
			idleOrInterrupt();
			waitFor(() -> played(activity) != null);
			assertArrayEquals(STREAM, Files.readAllBytes(new File(played(activity)).toPath()));
		} finally {
			video.stop(0);
		}
	}

	/** The download breaks off after playback has started; the end of the first file waits for nothing. */
	@Test
	public void videoEndingAfterTheDownloadFailedWaitsForNoSwap() throws Exception {
		int held = 1050 * 1024;
		java.lang.reflect.Field switchFlag = field(VideoActivity.class, "mSwitchFlag");
		VideoActivity[] activity = new VideoActivity[1];
		CountDownLatch playing = new CountDownLatch(1);
		HttpServer video = serve(exchange -> {
			exchange.sendResponseHeaders(200, STREAM.length);
			OutputStream out = exchange.getResponseBody();
			out.write(STREAM, 0, held);
			out.flush();
			// After the switch is asked for, only 20,480 more bytes are sent, so 30,720 bytes of
			// the stream never arrive.
			await(() -> activity[0] != null && switchFlag.getBoolean(activity[0]));
			out.write(STREAM, held, 20 * 1024);
			out.flush();
			await(() -> playing.getCount() == 0);
			// Stopping the whole server breaks the connection in the middle of the body.
			exchange.getHttpContext().getServer().stop(0);
		});
		try {
			activity[0] = openVideo(video);
			waitFor(() -> played(activity[0]) != null);
			String first = played(activity[0]);
			playing.countDown();
			// Gives the download thread time to notice the broken connection.
			Thread.sleep(1000);
			MediaPlayer.OnCompletionListener end = shadowOf((VideoView) activity[0].findViewById(R.id.video)).getOnCompletionListener();
			// Posted to the main looper so it runs inside idleOrInterrupt, where a wait for a swap
			// that never comes is interrupted rather than hanging.
			new Handler(Looper.getMainLooper()).post(() -> end.onCompletion(null));
			idleOrInterrupt();
			// The first file is still the one played and the activity finishes, so no swap took
			// place.
			assertEquals(first, played(activity[0]));
			assertTrue(activity[0].isFinishing());
		} finally {
			video.stop(0);
		}
	}

	@Test
	public void leavingTheVideoStopsItsDownload() throws Exception {
		AtomicBoolean gone = new AtomicBoolean();
		HttpServer video = serve(exchange -> {
			// Length 0 makes the response chunked with no set length, so the handler can go on
			// writing for up to 25 s.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			long end = System.currentTimeMillis() + 25000;
			try {
				while (System.currentTimeMillis() < end) {
					out.write(STREAM, 0, 10 * 1024);
					out.flush();
					Thread.sleep(10);
				}
			} catch (IOException | InterruptedException closed) {
				// A write fails once the client has closed the connection, and that is the sign
				// the download stopped.
				gone.set(true);
			}
		});
		try {
			VideoActivity activity = openVideo(video);
			java.lang.reflect.Field fileA = field(VideoActivity.class, "mFilenameA");
			// Waits until file A has bytes, so the download is running before the activity is
			// left.
			await(() -> new File((String) fileA.get(activity)).length() > 0);
			controllers.get(activity).pause().stop().destroy();
			waitFor(() -> gone.get());
		} finally {
			video.stop(0);
		}
	}
}
