/*
 * Schedules and sends the daily requests for configurable parameters from the server.
 * setConfigurationAlarm sets one repeating wake-up alarm under request code 99 and sends a request
 * at once. setMultipleAlarms adds one daily alarm per server-supplied hour, using the hour itself
 * as the request code, and cancelAllScheduledAlarms rebuilds those same PendingIntents to cancel
 * them. Every alarm targets this receiver, whose onReceive sends a request when the device is
 * online.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.communication.HTTP.HTTPCommunication;
import com.QUAVIVIA.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetConfigurationScheduler extends BroadcastReceiver{


    private static final Logger mLogger ;

    static {
        // Logger configuration runs before the logger is obtained, once, when the class is first
        // loaded.
        Utils.configureLogger();
        mLogger  = Logger.getLogger(GetConfigurationScheduler.class);
    }

    private static GetConfigurationScheduler instance;
    public static final int GET_CONFIGURABLE_REQUEST_INTENT_ID = 99;

    /**
     * The class keeps no per-instance state, so this shared instance and any other instance behave
     * the same.
     */
    public static GetConfigurationScheduler getInstance(){
        if(instance == null) {
            instance = new GetConfigurationScheduler();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mLogger.debug("get configuration request sent");
        sendGetConfigurationRequest(context.getApplicationContext());
    }

    public void setConfigurationAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, GetConfigurationScheduler.class);
        // Request code 99 identifies this alarm. cancelConfigurationAlarm must build the same
        // intent and code to match it, and setting it again replaces the alarm rather than adding
        // a second one.
        PendingIntent pendingConfigurationIntent = PendingIntent.getBroadcast(context,
                GET_CONFIGURABLE_REQUEST_INTENT_ID, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Constants.GET_CONFIGURATION_TIME_HOURS);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Minutes and seconds are zeroed so the alarm lands on the hour. Called at 14:30 with an
        // hour of 9, today's 09:00 has already passed, so the first alarm moves to 09:00 tomorrow.
        // Calendar's lenient mode carries a day past month end into the next month.
        if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            // the intended time is over, set for next day
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        String scheduledTime = dateFormat.format(calendar.getTime());
        mLogger.debug("Get configuration request scheduler set at::" + scheduledTime);

        // RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats the alarm
        // every 24 hours after its first trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingConfigurationIntent);

        mLogger.debug("get configuration request sent on application start");
        // The immediate request fetches the configuration at start-up instead of waiting for the
        // first alarm.
        sendGetConfigurationRequest(context.getApplicationContext());

    }

    private void sendGetConfigurationRequest(Context context) {
        // When offline, the request is dropped with only a log entry; the next attempt comes with
        // the next alarm or start.
        if (Utils.getConnectivityStatus(context) == Constants.NETWORK_CONNECTION_STATUS.DISCONNECTED) {
            mLogger.error("failed to send get configurable request. Internet connectivity is not present");
        } else {
            // This call returns no result. GetConfigurationService reads configuration responses
            // from broadcasts carrying the get-configurable-parameters request ID.
            new HTTPCommunication(context).sendGetConfigurableParametersRequest(Utils.getIMEINumberFromDevice(context));
        }
    }

    public void cancelConfigurationAlarm(Context context) {
        Intent intent = new Intent(context, GetConfigurationScheduler.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, GET_CONFIGURABLE_REQUEST_INTENT_ID, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Expects the hour strings previously given to setMultipleAlarms, each of which parses to the
     * request code its alarm was set with. A value that does not parse is logged and skipped
     * without stopping the rest. The code-99 daily alarm is left alone.
     */
    public void cancelAllScheduledAlarms(Context context, Set<String> timeValues){
        if (timeValues.size() == 0) {
            mLogger.error("No time values present");
            return;
        }
        for (String timeValue : timeValues) {
            try {
                int hour = Integer.parseInt(timeValue);
                Intent intent = new Intent(context, GetConfigurationScheduler.class);
                PendingIntent sender = PendingIntent.getBroadcast(context, hour, intent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(sender);
            }catch(Exception ex){
                mLogger.error(ex);
            }
        }

    }


    public void setMultipleAlarms(Context context, Set<String> timeValueSet) {

        if (timeValueSet.size() == 0) {
            mLogger.error("no time interval recieved");
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            for (String timeValue : timeValueSet) {
                // A bad value skips only itself, as in cancelAllScheduledAlarms.
                int hour;
                try {
                    hour = Integer.parseInt(timeValue);
                } catch (NumberFormatException nfe) {
                    mLogger.error("invalid time interval recieved from server " + timeValue);
                    continue;
                }

                // one alarm per hour value, using the hour as request code
                Intent intent = new Intent(context, GetConfigurationScheduler.class);
                // The hour doubles as the request code, so values such as "6" and "06" share one
                // alarm and the later one replaces the earlier.
                PendingIntent sender = PendingIntent.getBroadcast(context, hour, intent, 0);

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // For example, at 10:00 the hours {6, 18} give 06:00 tomorrow and 18:00 today.
                if (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                    // the intended time is over, set for next day
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                String scheduledTime = dateFormat.format(calendar.getTime());
                mLogger.debug("Get configuration request scheduler set at ::" + scheduledTime);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, sender);
            }

        } catch (NumberFormatException nfe){
            mLogger.error(nfe);
            mLogger.error("invalid time interval recieved from server");
            nfe.printStackTrace();
        }
        catch(Exception ex){
            mLogger.error(ex);
        }

    }
}
