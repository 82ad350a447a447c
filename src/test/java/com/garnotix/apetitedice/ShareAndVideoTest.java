package com.garnotix.apetitedice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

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
		Dialog sending = ShadowDialog.getLatestDialog();
		assertTrue(sending instanceof ProgressDialog);
		waitFor(() -> !sending.isShowing());
	}

	@Test
	public void shareWithoutNetworkShowsTheFacebookError() throws Exception {
		RecipeDetail detail = RecipeDetailTest.openSoup();
		shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(detail, "Sdílet");
		waitForDialog("Sdílení se nezdařilo.");
	}

	@Test
	public void recipeVideoOpensYouTubeOrSaysItCannotPlay() throws Exception {
		RecipeDetail detail = RecipeDetailTest.openSoup("Bramborová polévka");
		click(detail, "Video");
		assertEquals("vnd.youtube://brambory1", shadowOf(detail).getNextStartedActivity().getDataString());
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
	 * A stream longer than the 1,024,000 bytes at which playback starts: the server holds back its
	 * last 50 KiB until playback has asked for the switch to the second file (or it is done), and
	 * that file plays once the download ends.
	 */
	@Test
	public void videoActivityStreamsItsUrlIntoTwoTemporaryFilesAndPlaysThem() throws Exception {
		new File("/sdcard").mkdirs();
		byte[] stream = new byte[1100 * 1024];
		new Random(1).nextBytes(stream);
		int held = 1050 * 1024;
		java.lang.reflect.Field switchFlag = field(VideoActivity.class, "mSwitchFlag");
		java.lang.reflect.Field switched = field(VideoActivity.class, "mSwitch");
		VideoActivity[] activity = new VideoActivity[1];
		HttpServer video = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		video.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, stream.length);
			OutputStream out = exchange.getResponseBody();
			out.write(stream, 0, held);
			out.flush();
			try {
				long end = System.currentTimeMillis() + 20000;
				while ((activity[0] == null || !switchFlag.getBoolean(activity[0]) && switched.getInt(activity[0]) == 0)
						&& System.currentTimeMillis() < end) {
					Thread.sleep(20);
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			out.write(stream, held, stream.length - held);
			out.close();
		});
		video.start();
		try {
			activity[0] = open(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
					.putExtra("url", "http://127.0.0.1:" + video.getAddress().getPort() + "/video"));
			VideoView view = (VideoView) activity[0].findViewById(R.id.video);
			waitFor(() -> String.valueOf(shadowOf(view).getVideoPath()).contains("videoB"));
			assertArrayEquals(stream, Files.readAllBytes(new File(shadowOf(view).getVideoPath()).toPath()));
		} finally {
			video.stop(0);
		}
	}
}
