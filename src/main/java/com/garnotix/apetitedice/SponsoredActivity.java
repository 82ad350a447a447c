/*
 * Displays one sponsor, looked up by the "idsponsor" extra, as a title, an HTML body in a WebView
 * and an image from the multimedia cache. onCreate and onNewIntent both store the id and then call
 * draw, which wraps the text with buildPage before loading it.
 */
package com.garnotix.apetitedice;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.db.SponsorModel;
import com.garnotix.apetitedice.model.Sponsor;
import com.garnotix.apetitedice.tools.ApiException;

import java.io.IOException;
import java.text.ParseException;

import org.acra.ErrorReporter;

public class SponsoredActivity extends AApetitActivity {
	TextView title;
	TextView text;
	WebView wView;
	ImageView mainImage;
	int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsored);
		mainImage = (ImageView) findViewById(R.id.sponsored_image);
		title = (TextView) findViewById(R.id.sponsored_title);
		wView = (WebView) findViewById(R.id.sponsored_text);
		this.id = getIntent().getExtras().getInt("idsponsor");
		draw();
	}
	
	private void draw() {
		// Uses the inherited adapter. Each checked failure during the lookup or the image load is
		// printed and reported through ACRA, and the views keep whatever was set before the
		// failure.
		SponsorModel sm = new SponsorModel(adapter);
		try {
			Sponsor sp = sm.getObjectById(String.valueOf(id));
			
			title.setText(sp.getName());
			StringBuilder sb = new StringBuilder();
			buildPage(sb,sp.getText());
			// The base URL points at the assets fonts folder, so the relative font src in the page
			// style resolves inside it.
			wView.loadDataWithBaseURL("file:///android_asset/fonts/",sb.toString(), "text/html", "utf-8",null);
			mainImage.setImageBitmap(MultimediaCache.getInstance(this.getApplicationContext()).getImage(sp.getImage()));
		} catch (SecurityException e) {
			e.printStackTrace();
			ErrorReporter.getInstance().handleException(e);
		} catch (ParseException e) {
			e.printStackTrace();
			ErrorReporter.getInstance().handleException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			ErrorReporter.getInstance().handleException(e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			ErrorReporter.getInstance().handleException(e);
		} catch (ApiException e) {
			e.printStackTrace();
			ErrorReporter.getInstance().handleException(e);
		} catch (IOException e) {
			e.printStackTrace();
			ErrorReporter.getInstance().handleException(e);
		}
	}
	
	/**
	 * Appends the sponsor text unescaped, so its markup renders, inside a page whose style gives
	 * the body the Museo face.
	 */
	private void buildPage(StringBuilder html, String data) {
		html.append("<html><head><style type=\"text/css\">\n" +
				"\t@font-face {\n" +
				"\t\tfont-family: Museo;\n" +
				"\t\tsrc: url(\"Museo_Slab_500.otf\");\n" +
				"\t}\n" +
				"\tbody {\n" +
				"\t\tfont-family: Museo;\n" +
				"\t}\n" +
				"</style></head><body>");
		html.append(data);
		html.append("</body></html>");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the new intent directly, because a reused activity still returns its first intent
		// from getIntent.
		this.id = intent.getExtras().getInt("idsponsor");
		draw();
	}
	
}
