/*
 * Gathers the app's fixed values in one place: enums for upload, log, location-source and network
 * states, time intervals built from AlarmManager's millisecond constants, preference keys,
 * user-facing messages, menu labels and action strings. Every member is static, so callers read
 * them through the class without an instance. Every field except GPS_DISTANCE_INTERVAL is final.
 * Some groups depend on each other by value, such as the interval chain built on
 * FUSED_API_SWITCH_INTERVAL and the int codes that mirror AUTO_UPLOAD_STATUS's ordinals, so an
 * edit to one side should keep the other in step.
 */
package com.QUAVIVIA.constants;

import android.app.AlarmManager;

public class Constants {
    /**
     * Declaration order fixes the ordinals Never=0, WIFI=1, MobileData=2, Both=3, which equal
     * AUTO_UPLOAD_NEVER through AUTO_UPLOAD_BOTH below; reordering these constants breaks that
     * match.
     */
    public enum AUTO_UPLOAD_STATUS {Never,WIFI,MobileData,Both};

    public enum LOG_FILE_TYPE {LOGS,GPS};

    public enum LOCATION_SOURCE {NMEA,FUSED};

    public enum IS_LOG_FILE_ENABLED_VALUES {DISABLED,ENABLED}

    public enum LOCATION_PROVIDERS {GPS_PROVIDER,FUSED_API,NONE};

    public enum NETWORK_CONNECTION_STATUS {MOBILE_DATA,WIFI,DISCONNECTED};

    /**
     * The two date patterns order their fields differently, day first here and year first for log
     * files, so text formatted with one pattern cannot be parsed with the other.
     */
    public static final String GPS_FILE_DATE_FORMAT = "dd-MM-yyyy";

    public static final String LOG_FILE_DATE_FORMAT = "yyyy-MM-dd";

    public static final int LOG_FILE_LENGTH = 19;

    public static final String LAST_GPS_FILE_UPLOADED_DATE = "lastGPSUploadedFile";

    public static final String LAST_LOG_FILE_UPLOADED_DATE = "lastUploadedFile";

    public static final int GET_CONFIGURATION_TIME_HOURS = 8;

    public static final int LOG_FILE_UPLOADER_TIME_HOURS = 8;

    public static final int LOG_FILE_SCHEDULER_REQUEST_ID = 200;

    /**
     * AlarmManager.INTERVAL_HOUR is in milliseconds, so this is 3,600,000.
     */
    public static final long AUTO_UPLOAD_TIME_INERVAL = AlarmManager.INTERVAL_HOUR;

    public static final String SALESFORCE_TRACKING_TITLE = "Sales Force Tracking";

    public static final int PREVIOUS_LOCATION_RETRY_COUNT = 3;

    public static final double MINIMUM_DOP_VALUES = 50.0;

    public static final int MINIMUM_FUSED_ACCURACY = 1000;

    /**
     * Plain seconds, unlike the millisecond intervals taken from AlarmManager;
     * FUSED_API_SWITCH_INTERVAL below expresses 15 minutes as 900,000 milliseconds.
     */
    public static final int FUSED_SWITCHING_INTERVAL = 60; //60 seconds

    /**
     * Four AlarmManager hours: 4 × 3,600,000 = 14,400,000 milliseconds.
     */
    public static final long DATA_NOTIFICATION_TIME_INTERVAL = AlarmManager.INTERVAL_HOUR * 4;

    public static final long FUSED_API_SWITCH_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES; //15 minutes

    /**
     * Derived rather than literal: 2 × 900,000 ms = 1,800,000 ms, so any change to
     * FUSED_API_SWITCH_INTERVAL moves this value too.
     */
    public static final long LOCATION_SWITCH_INTERVAL = FUSED_API_SWITCH_INTERVAL * 2; //30 minutes

    /**
     * AlarmManager.INTERVAL_DAY is 86,400,000 milliseconds; CONFIGURATION_SCHEDULER_TIME_INTERVAL
     * below uses the same value.
     */
    public static final long LOG_FILE_UPLOAD_TIME_INTERVAL = AlarmManager.INTERVAL_DAY; //24 hours

    public static final long CONFIGURATION_SCHEDULER_TIME_INTERVAL = AlarmManager.INTERVAL_DAY; //24 hours

    public static final String IS_LOG_FILE_UPLOADED_PREFERENCE_STRING = "isLogFileUploaded";

    public static final String ISIMEI_REGISTERED_PREFERENCE_STRING = "isIMEIRegistered";

    public static final String INVALID_IMEI_STRING = "Imei number is invalid";

    public static final String IMEI_NOT_REGISTERED_MESSEGE = "IMEI number is not registered, please register your IMEI number";

    public static final String DISABLE_MOCK_LOCATIONS_STRING = "Please disable allow mock locations setting";

    /**
     * Milliseconds: 60 × 1000 = 60,000, the same unit as the AlarmManager-based intervals and not
     * the seconds used by FUSED_SWITCHING_INTERVAL.
     */
    public static final int LOCATION_CLEANUP_INTERVAL = 60 * 1000; // 60 seconds

    /**
     * Not final, so any code can reassign it at run time and later readers see the new value;
     * unlike the final constants, its value is read at run time instead of being copied into
     * callers when they compile.
     */
    public static float GPS_DISTANCE_INTERVAL = (float) 1.0;

    public static final int TOTAL_LOCATIONS_TO_PROCESS = 60;

    /**
     * 3 × 60 = 180.
     */
    public static final int PREVIOUS_RECORD_TIME = 3 * 60;

    public static final int GPS_RECORDING_DEFAULT_VALUE = 30;

    public static final int GPS_UPLOADING_DEFAULT_VALUE = 15;

    public static final int GPS_TRACKING_PROCESSING_TIME = 60;

    /**
     * Separate from GPS_RECORDING_DEFAULT_VALUE (30) and GPS_UPLOADING_DEFAULT_VALUE (15); this
     * value and the next are both 9999.
     */
    public static final int GPS_RECORDING_DEFAULT_VALUE_UNREGISTERED_IMEI = 9999;

    public static final int GPS_UPLOADING_DEFAULT_VALUE_UNREGISTERED_IMEI = 9999;

    public static final String CHECK_IN_COLOR_CODE = "CHECK_IN_COLOR_CODE";

    public static final String CHECK_OUT_COLOR_CODE = "CHECK_OUT_COLOR_CODE";

    public static final String CHECK_IN_BOOLEAN_VALUE = "CHECK_IN_BOOLEAN_VALUE";

    public static final String CHECK_OUT_BOOLEAN_VALUE = "CHECK_OUT_BOOLEAN_VALUE";

    public static final String INTERNAL_SERVER_ERROR_MESSAGE = "Internal server error";

    public static final String UNREGISTERED_IMEI_ERROR_MESSAGE = "Imei number is not registered";

    public static final String INTERNET_CONNECTIVITY_NOT_PRESENT_MESSAGE = "Internet connectivity is not present, please check your network connection status";

    public static final int JSON_PARSING_ERROR_VALUE = 99999;

    public static final String TRACKING_MODE_MENU_STRING = "Tracking mode";

    public static final String TRACKING_MENU_SUB_MENU_STRING = "";

    public static final String SCHEDULES_MENU_STRING = "Schedules";

    public static final String SCHEDULES_SUB_MENU_STRING = "Manage your tracking";

    public static final String SETTINGS_MENU_STRING = "Settings";

    public static final String SETTINGS_SUB_MENU_STRING = "Go to settings";

    public static final String ABOUT_US_STRING = "Information";

    public static final String ABOUT_US_SUB_STRING = "About Sales Force";

    public static final String HOME_MENU_STRING = "Home";

    public static final String HOME_SUB_MENU_STRING = "";

    public static final String SHARE_IMEI_MENU_STRING = "Share IMEI";

    public static final String SYNC_CONFIGURATION_SETTINGS = "Sync configuration";

    public static final String SYNC_CONFIGURATION_SETTINGS_SUB_MENU = "Synchronize applicaton with latest configuraton";

    public static final String SHARE_IMEI_SUB_MENU_STRING = "";

    public static final String SCHEDULE_FEATURE_UNDER_DEVELOPMENT_MESSAGE = "This feature is under development, and will be released soon.";

    public static final String NETWORK_STATUS_DATA = "NETWORK_STATUS_DATA";

    public static final String GPS_ACCURACY_DATA = "GPS_ACCURACY_DATA";

    public static final String RESPONSE_DATA = "RESPONSE_DATA";

    public static final String CONFIGURATION_DATA = "CONFIGURATION_DATA";

    public static final String SEND_GET_CONFIGURATION_REQUEST_SENT = "Get configuration request sent successfully";

    /**
     * These four ints take the same values as the AUTO_UPLOAD_STATUS ordinals, 0 to 3.
     */
    public static final int AUTO_UPLOAD_NEVER = 0;

    public static final int AUTO_UPLOAD_WIFI = 1;

    public static final int AUTO_UPLOAD_MOBILE_DATA = 2;

    public static final int AUTO_UPLOAD_BOTH = 3;

    public static final int AUTO_UPLOAD_DEFAULT_TIME = 30;

    /**
     * Held as text, not as an int, and its value 60 differs from the 30 in
     * AUTO_UPLOAD_DEFAULT_TIME, so the two constants cannot stand in for each other.
     */
    public static final String DEFAULT_AUTO_UPLOAD_TIME = "60";

    /**
     * Together with MAXIMUM_AUTO_UPLOAD_INTERVAL this marks a range from 5 to 180.
     */
    public static final int MINIMUM_AUTO_UPLOAD_INTERVAL = 5;

    public static final int MAXIMUM_AUTO_UPLOAD_INTERVAL = 180;

    public static final String AUTO_UPLOAD_PREFERENCE_STRING = "autoUploadValues";

    public static final String AUTO_UPLOAD_DEFAULT_PREFERENCE_STRING = "autoUploadDefaultValue";

    public static final String GPS_RECORDING_VALUE_PREFERENCE_STRING = "gpsRecordingValues";

    public static final String GPS_RECORDING_DEFAULT_VALUE_PREFERENCE_STRING = "gpsRecordingDefaultValues";

    public static final String IS_LOG_UPLOAD_ENABLED_PREFERENCE_STRING = "IsLogEnabled";

    public static final String GPS_UPLOADING_DEFAULT_VALUE_PREFERENCE_STRING = "gpsUploadingDefaultValues";

    public static final String GPS_UPLOADING_VALUE_PREFERENCE_STRING = "gpsUploadingValues";

    public static final String TRACKING_STATUS_PREFERENCE_STRING = "trackingkey";

    public static final String CONFIGURATION_SCHEDULER_INTERVALS_PREFERENCE_STRING = "ConfigurationTimeInterval";

    public static final String AUTO_UPLOAD_INTERVAL_PREFERENCE_STRING = "auto_uplooad_interval";

    public static final int GPS_NUMBER_OF_SATTELITES_IN_MESSAGE = 4;

    public static final String DATA_NOTIFICATION_CONTEXT_TEXT = "please upload the data";

    public static final String DATA_NOTIFICATION_SERVICE_MESSAGE = "Data is available to upload";

    public static final int GPS_ON_VALUE = 90;

    public static final int GPS_OFF_VALUE = 1000;

    /**
     * Each action string starts with the com.QUAVIVIA. prefix; a new action needs a value distinct
     * from every other one here.
     */
    public static final String ACTION_RESPONSE_DATA = "com.QUAVIVIA.ACTION_RESPONSE_DATA";

    public static final String ACTION_NETWORK_CONNECTION_STATUS = "com.QUAVIVIA.ACTION_NETWORK_CONNECTION_STATUS";

    public static final String ACTION_CONFIGURATION_STATUS = "com.QUAVIVIA.ACTION_CONFIGURATION_STATUS";

    public static final String ACTION_BUTTON_STATUS = "com.QUAVIVIA.ACTION_BUTTON_STATUS";

    public static final String ACTION_CONNECTED_WIFI = "com.QUAVIVIA.ACTION_CONNECTED_WIFI";

    public static final String ACTION_CONNECTED_MOBILE_DATA = "com.QUAVIVIA.ACTION_CONNECTED_MOBILE_DATA";

    public static final String ACTION_DISCONNECTED = "com.QUAVIVIA.ACTION_DISCONNECTED";

    public static final String ACTION_GPS_ACCURACY = "com.QUAVIVIA.ACTION_GPS_ACCURACY";

    public static final String ACTION_AUTO_UPLOAD_STATUS = "com.QUAVIVIA.ACTION_AUTO_UPLOAD_STATUS";
}
