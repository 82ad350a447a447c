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

import java.io.File;
import java.nio.file.Files;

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
		String video = shadowOf(tips).getNextStartedActivity().getDataString();
		assertTrue(video, video.endsWith("/video?app_id=APP_ID_PLACEHOLDER&filename=./cibule.3gp"));
	}

	@Test
	public void videoActivityStreamsItsUrlIntoATemporaryFileAndPlaysIt() throws Exception {
		new File("/sdcard").mkdirs();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
				.putExtra("url", server.url() + "video?app_id=APP_ID&filename=./cibule.3gp");
		VideoActivity activity = open(VideoActivity.class, intent);
		VideoView video = (VideoView) activity.findViewById(R.id.video);
		waitFor(() -> shadowOf(video).getVideoPath() != null);
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/videos/cibule.3gp").toPath()),
				Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath()));
	}
}
