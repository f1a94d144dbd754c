/*
 * Runs a started service that turns configuration responses from the server into stored settings
 * and running services. onStartCommand registers a receiver for response broadcasts and, through
 * GetConfigurationScheduler, sets the daily alarm and sends a first request. For a configuration
 * response, the receiver merges the server values with those saved earlier and stops if the
 * device's IMEI is reported unregistered. Otherwise it saves the values, restarts
 * AutoUploadManager, starts LocationService when tracking is on and reschedules the per-hour
 * request alarms. For a confirmed log file upload, it records the newest uploaded file name per
 * file type.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.QUAVIVIA.Utils.AutoUploadManager;
import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.communication.HTTP.HTTPUtils;
import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.constants.HTTPCommunicationConstants;
import com.QUAVIVIA.vo.ConfigurationParametersVO;
import com.QUAVIVIA.vo.HTTPResponseVO;
import com.QUAVIVIA.vo.LogFileUploadStatusVO;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetConfigurationService extends Service {

    private static final Logger mLogger;
    static {
        Utils.configureLogger();
        mLogger = Logger.getLogger(GetConfigurationService.class);
    }

    GetConfigurationScheduler configurationScheduler;
    private SharedPreferences sharedPreferences;
    private boolean trackingStatus;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // RECEIVER_NOT_EXPORTED, available from Android 13, limits the receiver to broadcasts from
        // this app; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, makeBroadCastIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, makeBroadCastIntentFilter());
        }
        // Each start command sets the daily alarm again, which replaces the existing one, and
        // sends another immediate request.
        configurationScheduler = GetConfigurationScheduler.getInstance();
        configurationScheduler.setConfigurationAlarm(this);
        return START_STICKY;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();

                if ("com.QUAVIVIA.ACTION_RESPONSE_DATA".equals(action)) {
                    mLogger.debug("get configuration intent recieved");
                    HTTPResponseVO httpResponseVO = (HTTPResponseVO) intent.getSerializableExtra("RESPONSE_DATA");
                    mLogger.debug("Response broadcast recieved ::" + httpResponseVO.requestID);
                    // 101: get configurable parameters request
                    if (httpResponseVO.requestID == HTTPCommunicationConstants.GET_CONFIGURABLE_PARAMETERS_REQUEST_ID) {
                        // Stored values, or each key's built-in default on first run, fill in
                        // whatever the server does not supply.
                        ConfigurationParametersVO defaultConfigurationParametersVO = getConfigurationSharedPreferences();
                        ConfigurationParametersVO configurationParametersVO = new ConfigurationParametersVO();

                        // On success, each field the parser marked with JSON_PARSING_ERROR_VALUE
                        // falls back to its stored value. A response with a valid recording
                        // interval of 30 but an unparsable upload interval keeps 30 and takes the
                        // stored upload interval. On any other status the stored values are used
                        // whole.
                        if (httpResponseVO.status == HTTPCommunicationConstants.HTTP_STATUS_SUCCESS) {
                            if (httpResponseVO.data instanceof ConfigurationParametersVO) {
                                configurationParametersVO = (ConfigurationParametersVO) httpResponseVO.data;
                                mLogger.debug("IS log file enabled values recieved::" + configurationParametersVO.isLogEnabled);
                                // The log flag has no fallback and is stored as received, before
                                // the other fields are checked.
                                setIsLogFileUploadPreference(configurationParametersVO.isLogEnabled);

                                if (configurationParametersVO.autoUploadValue == Constants.JSON_PARSING_ERROR_VALUE) {
                                    configurationParametersVO.autoUploadValue = defaultConfigurationParametersVO.autoUploadValue;
                                }
                                if (configurationParametersVO.GPSRecordingInterval == Constants.JSON_PARSING_ERROR_VALUE) {
                                    configurationParametersVO.GPSRecordingInterval = defaultConfigurationParametersVO.GPSRecordingInterval;
                                }
                                if (configurationParametersVO.GPSUploadingInterval == Constants.JSON_PARSING_ERROR_VALUE) {
                                    configurationParametersVO.GPSUploadingInterval = defaultConfigurationParametersVO.GPSUploadingInterval;
                                }
                            }
                        } else {
                            configurationParametersVO = defaultConfigurationParametersVO;
                        }

                        //check for IMEI registered
                        if(httpResponseVO.errorCode == HTTPCommunicationConstants.UNREGISTERED_IMEI_NUMBER){
                            setIMEISharedPreferences(context,false);
                            showToastMessage("IMEI number is not registered, please register your IMEI number");
                            mLogger.error("Unable to start services, Imei number is not registered.");
                        }else{
                            //start services
                            mLogger.debug("Auto upload service started with interval::" + configurationParametersVO.GPSUploadingInterval);
                            mLogger.debug("Auto upload preference ::" + configurationParametersVO.autoUploadValue);
                            mLogger.debug("Location service started with interval ::" + configurationParametersVO.GPSRecordingInterval);
                            // Saving the merged values means the next response, even a failed one,
                            // falls back to them.
                            setIMEISharedPreferences(context, true);
                            setConfigurationSharedPreferences(configurationParametersVO);

                            startAutoUploadService();
                            // Tracking status is read from the default shared preferences, not
                            // through Utils.getSharedPreference as the other settings are.
                            trackingStatus = loadTrackingStatusPreferences();

                            if(trackingStatus) {
                                //if recording is started
                                LocationService.GPS_LOGGING_INTERVAL = configurationParametersVO.GPSRecordingInterval * 1000;
                                startService(new Intent(context, LocationService.class));
                            }
                            // Alarms are rescheduled only when the response names download hours;
                            // otherwise the previous per-hour alarms stay in place.
                            if (configurationParametersVO.configurationDownloadInterval != null)
                                setConfigurationAlarms(configurationParametersVO.configurationDownloadInterval);

                        }
                    } else if (httpResponseVO.requestID == HTTPCommunicationConstants.UPLOAD_LOG_FILE_REQUEST_ID
                            && httpResponseVO.data instanceof LogFileUploadStatusVO) {
                        // 102: upload log file request, confirmed by the server
                        setLastUploadedFilePreference((LogFileUploadStatusVO) httpResponseVO.data);
                    }
                }
            }
        }
    };

    private IntentFilter makeBroadCastIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.QUAVIVIA.ACTION_RESPONSE_DATA");
        return intentFilter;
    }

    /**
     * The keys match those read by getConfigurationSharedPreferences. commit writes synchronously,
     * so the values are in place before the services started right afterwards read them.
     */
    private void setConfigurationSharedPreferences(ConfigurationParametersVO configurationParametersVO) {
        sharedPreferences = Utils.getSharedPreference(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("autoUploadValues", configurationParametersVO.autoUploadValue);
        editor.putInt("gpsRecordingValues", configurationParametersVO.GPSRecordingInterval);
        editor.putInt("gpsUploadingValues", configurationParametersVO.GPSUploadingInterval);
        editor.commit();
    }

    private ConfigurationParametersVO getConfigurationSharedPreferences() {
        ConfigurationParametersVO configurationParametersVO = new ConfigurationParametersVO();
        sharedPreferences = Utils.getSharedPreference(this);

        // Each key has its own default, used until a successful response has been saved.
        configurationParametersVO.autoUploadValue = sharedPreferences.getInt("autoUploadValues", Constants.AUTO_UPLOAD_BOTH);
        configurationParametersVO.GPSUploadingInterval = sharedPreferences.getInt("gpsUploadingValues", Constants.GPS_UPLOADING_DEFAULT_VALUE);
        configurationParametersVO.GPSRecordingInterval = sharedPreferences.getInt("gpsRecordingValues", Constants.GPS_RECORDING_DEFAULT_VALUE);
        return configurationParametersVO;
    }

    private void startAutoUploadService() {
        // Stopping first means every configuration response restarts the upload service rather
        // than leaving an already running one untouched.
        if (Utils.isServiceRunning(this, AutoUploadManager.class)) {
            stopService(new Intent(this, AutoUploadManager.class));
        }
        Utils.startServices(this, AutoUploadManager.class);
    }

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Records whether the server accepted this device's IMEI: false on the unregistered error
     * code, true on any other configuration response.
     */
    private void setIMEISharedPreferences(Context context,boolean value) {
        sharedPreferences = Utils.getSharedPreference(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("isIMEIRegistered",value);
        editor.commit();
    }

    private void scheduleConfigurationRequests() {
    }

    private void setTimeIntervalPreferenceString( Context context,Set<String> timeValuesSet) {
        sharedPreferences = Utils.getSharedPreference(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putStringSet("ConfigurationTimeInterval", timeValuesSet);
        editor.commit();
    }

    /**
     * Parses a comma-separated list of hours. For example, " 6, 18,6" trims to 6, 18 and 6, and
     * the set keeps {6, 18}.
     */
    private void setConfigurationAlarms(String configurationDownloadTimeInterval){
        if (configurationDownloadTimeInterval == null) {
            mLogger.error("No time interval recieved in response");
            return;
        }

        try {
            String[] timeValues = configurationDownloadTimeInterval.split(",");
            String[] timeIntervalValues = new String[timeValues.length];
            for(int counter = 0 ; counter <  timeValues.length ; counter++){
                 timeIntervalValues[counter] = timeValues[counter].trim();
            }
            if ( timeIntervalValues.length == 0) {
                mLogger.error("No configuration time values recieved");
                return;
            }
            Set<String> timeValueSet = new HashSet<String>(Arrays.asList(timeIntervalValues));

            /*read shared preference and get previous values*/
            sharedPreferences = Utils.getSharedPreference(this);
            // The order matters. Alarms for the previously stored hours are cancelled before the
            // new set overwrites them in preferences, because afterwards their request codes could
            // no longer be found. Hours in both sets are cancelled and then set again.
            Set<String> previousTimeValues = sharedPreferences.getStringSet("ConfigurationTimeInterval", null);

            if(previousTimeValues!=null) {
                //cancel already scheduled alarms
                GetConfigurationScheduler.getInstance().cancelAllScheduledAlarms(this, previousTimeValues);
            }

            setTimeIntervalPreferenceString(this,timeValueSet);
             /*schedule new alarms for received time values*/
            GetConfigurationScheduler.getInstance().setMultipleAlarms(this, timeValueSet);

        } catch (Exception ex) {
            // Any failure is logged and leaves whatever was cancelled or stored up to that point.
            mLogger.error(ex);
        }

    }

    /**
     * Remembers the newest uploaded file of each type, which LogFileUploader reads to send only
     * newer files. Uploads may be confirmed out of order, so an older name never replaces a newer
     * one.
     */
    private void setLastUploadedFilePreference(LogFileUploadStatusVO logFileUploadStatusVO) {
        // Each file type has its own key, so GPS and log uploads are tracked independently.
        boolean isGPSFile = logFileUploadStatusVO.logFileType == Constants.LOG_FILE_TYPE.GPS;
        String key = isGPSFile ? Constants.LAST_GPS_FILE_UPLOADED_DATE : Constants.LAST_LOG_FILE_UPLOADED_DATE;
        sharedPreferences = Utils.getSharedPreference(this);
        String lastUploadedFile = sharedPreferences.getString(key, null);
        // The first confirmation of a type is stored unconditionally. Later ones are stored only
        // when the date parsed from the new name is strictly later, so an equal date keeps the
        // earlier name.
        if (lastUploadedFile == null || getFileDate(logFileUploadStatusVO.fileName, isGPSFile)
                .after(getFileDate(lastUploadedFile, isGPSFile))) {
            sharedPreferences.edit().putString(key, logFileUploadStatusVO.fileName).commit();
        }
    }

    /**
     * Extracts the date part of the file name with the helper for its type and parses it with the
     * matching format constant.
     */
    private Date getFileDate(String fileName, boolean isGPSFile) {
        HTTPUtils httpUtils = new HTTPUtils();
        return isGPSFile
                ? httpUtils.getDateFromString(httpUtils.getDateStringFromGPSFileName(fileName), Constants.GPS_FILE_DATE_FORMAT)
                : httpUtils.getDateFromString(httpUtils.getDateStringFromLogFileName(fileName), Constants.LOG_FILE_DATE_FORMAT);
    }

    /**
     * Stores the integer as received, with no range check.
     */
    private void setIsLogFileUploadPreference(int isLogEnabled) {
        sharedPreferences = Utils.getSharedPreference(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("IsLogEnabled",  isLogEnabled);
        editor.commit();
    }

    private void sendBroadcast(HTTPResponseVO httpResponseVO) {
    }

    private Boolean loadTrackingStatusPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        return sharedPreferences.getBoolean("trackingkey", false);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onStartCommand; after this, response broadcasts are no
        // longer handled here.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
