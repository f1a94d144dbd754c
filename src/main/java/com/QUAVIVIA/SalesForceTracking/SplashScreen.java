package com.QUAVIVIA.SalesForceTracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.QUAVIVIA.Utils.Utils;

/**
 * Launcher: starts the configuration service, arms the daily log upload and opens the main
 * screen.
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.startServices(this, GetConfigurationService.class);
		LogFileUploader.getInstance().scheduleLogFileUploader(this);
		startActivity(new Intent(this, UiMainActivity.class));
		finish();
	}
}
