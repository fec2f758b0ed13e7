/*
 * Shows the FAQ page in an `InfoWebView` inside a window without a title bar. Back opens
 * `RootActivity` and finishes this activity.
 */
package de.ixlano.dataspace.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.util.Util;

public class FaqActivity  extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SspApp.setAppTheme(this);
		super.onCreate(savedInstanceState);
		// Inflated with the application context and no parent, then initialized and pointed at the
		// FAQ URL before becoming the content view.
		InfoWebView infoFaqView = (InfoWebView) LayoutInflater.from(SspApp.i().getApplicationContext()).inflate(R.layout.info_web_view, null);
		infoFaqView.init();
		infoFaqView.loadUrl(Util.getFaqUrl());
		setContentView(infoFaqView);
	}

	  @Override
	  protected void onResume() 
	  {
	    super.onResume();
	  }   
	  
	  @Override
	  public void onBackPressed() {
		  // Back always starts `RootActivity` explicitly rather than returning to whatever
		  // activity came before.
		  Intent intentRootView = new Intent(getApplicationContext(), RootActivity.class);
		  startActivity(intentRootView);
	      finish();
	  }

	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	  }
	

}
