/*
 * Reacts to network changes by toggling the GetConfigurationScheduler component and rebroadcasting
 * the status. When disconnected, that component is disabled. On mobile data or Wi-Fi it is enabled
 * again, and a log file upload is requested unless "isLogFileUploaded" is set. Every call,
 * whatever the status, ends by sending the status in an app broadcast.
 */
package com.QUAVIVIA.Utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.QUAVIVIA.SalesForceTracking.GetConfigurationScheduler;
import com.QUAVIVIA.SalesForceTracking.LogFileUploader;
import com.QUAVIVIA.constants.Constants;

public class NetworkStatusBroadcastReciever extends BroadcastReceiver{

	public NetworkStatusBroadcastReciever() {
		super();
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Constants.NETWORK_CONNECTION_STATUS networkConnectionStatus = Utils
				.getConnectivityStatus(context);
		
		
		if (networkConnectionStatus == Constants.NETWORK_CONNECTION_STATUS.DISCONNECTED) {			
			ComponentName receiver = new ComponentName(context, GetConfigurationScheduler.class);
			Log.e("Internet Status", "disconnected");
			PackageManager pm = context.getPackageManager();
	
			// DONT_KILL_APP keeps the app process running while the component's enabled state
			// changes.
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}

		else if (networkConnectionStatus == Constants.NETWORK_CONNECTION_STATUS.MOBILE_DATA
				|| networkConnectionStatus == Constants.NETWORK_CONNECTION_STATUS.WIFI) {		

			ComponentName receiver = new ComponentName(context, GetConfigurationScheduler.class);
			Log.e("Internet Status", "connected");
			PackageManager pm = context.getPackageManager();

			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			// Only creates or fetches the singleton; the returned value is not kept.
			GetConfigurationScheduler.getInstance();
			// The flag reads false when absent, so the upload is requested on each connection
			// until the flag is stored as true.
			if(getLogFileUploadStatus(context) == false){
				LogFileUploader.getInstance().sendUploadLogFileRequest(context);
			}
		}

		Intent mIntent = new Intent("com.QUAVIVIA.ACTION_NETWORK_CONNECTION_STATUS");
		// The status enum is Serializable, so receivers read it back with getSerializableExtra
		// under "NETWORK_STATUS_DATA".
		mIntent.putExtra("NETWORK_STATUS_DATA",networkConnectionStatus);
		context.sendBroadcast(mIntent);

	}
	
	/**
	 * Method to get the status of Log file Upload status	
	 * @param context
	 * @return
	 */
	private boolean getLogFileUploadStatus(Context context){
		
		SharedPreferences sharedPreferences = Utils.getSharedPreference(context);
		return sharedPreferences.getBoolean("isLogFileUploaded", false);
	}

}
