package com.QUAVIVIA.SalesForceTracking;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Developed to show the application settings to the user.
 * 
 *
 */
public class SettingsPreferencesScreen extends PreferenceActivity
{
	@Override	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Values shown here are stored in the default shared preferences.
		addPreferencesFromResource(R.xml.application_settings);		
	}
}
