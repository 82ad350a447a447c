package com.garnotix.apetitedice;

import android.os.Bundle;
import android.text.Html;

import com.garnotix.apetitedice.db.TipsModel;
import com.garnotix.apetitedice.model.Tips;
import com.garnotix.apetitedice.view.MuseoTextView;

/**
 * Shows one tip's title and HTML description, chosen by the "idtips" extra. A missing extra gives
 * id 0.
 */
public class TipsAndTricksText extends AApetitActivity {

	/**
	    * Called when the activity is first created. This is where you should do all of your normal static
	    * set up to create views, bind data to lists, and so on. This method is passed a Bundle object
	    * containing the activity's previous state, if that state was captured.
	    */
	   @Override
	   public void onCreate(Bundle icicle) {
		   // Any failure, including one in super.onCreate, ends in showFatalError.
		   try {
		   super.onCreate(icicle);
		   
		   setContentView(R.layout.tips_and_tricks_text);
		   int id = getIntent().getIntExtra("idtips", 0);
		   TipsModel tm = new TipsModel(adapter);
		   Tips	t = tm.getObjectById(String.valueOf(id));
		   
		   MuseoTextView title = (MuseoTextView) this.findViewById(R.id.tipsTextTitle);
		   MuseoTextView text = (MuseoTextView) this.findViewById(R.id.tispAndTricksText);
		   title.setText(t.getName_tips());
		   omitSponsorBar = true;
		   text.setText(Html.fromHtml(t.getDescription_tips()));
		   } catch (Exception ex) {
			   ex.printStackTrace();
			   showFatalError(ex);
		   }
	      
	   }
	   
	   public int getFlagPosition() {
			return 2;
	   }
}
