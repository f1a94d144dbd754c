/*
 * Runs an upload over the TCP client in three stages: stored GPS locations, then tracking events,
 * then RF card records. Each stage reads its rows from the local database, sends them, and deletes
 * them after the server replies. Replies arrive as message codes on tcpDataHandler. The handler
 * first relays each code to the caller's handler and then routes it. Hand shake codes 13, 14 and
 * 15 start the GPS, RF or event stage, and transfer codes 6, 2 and 7 finish a stage and move on.
 * The context, relay handler and database handle are static and shared, so getInstance(Context,
 * Handler) must run before any database or device-id call.
 */
package com.QUAVIVIA.communication;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.QUAVIVIA.SalesForceTracking.DatabaseHandler;
import com.QUAVIVIA.Utils.ConnectionDetector;
import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.vo.GPSLocationVO;
import com.QUAVIVIA.vo.Global;
import com.QUAVIVIA.vo.ResponseVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GPSDataManager {

    private static GPSDataManager instance;
    private static final Logger mLogger = Logger.getLogger(GPSDataManager.class);
    private static Context context;
    private static Handler tcpHandler;

    static DatabaseHandler dbManager;

    private static List<GPSLocationVO> totalGPSLocations = new ArrayList<>();
    private static boolean isAllLocationFetched = false;

    /**
     * Set from the size of the cached batch when a GPS transfer succeeds, then passed to
     * deleteLocationsByCount; volatile so reads on other threads see the latest write.
     */
    private static volatile int dataSentSize = 0; // Number of GPS records sent in the last transfer

    private boolean isCalledFromTracking = false;
    /**
     * Counts back-to-back offline attempts in sendCheckOutData and goes back to 0 when it reaches
     * 3; it is per instance, not static.
     */
    int retryCounter = 0;

    /**
     * Bound to the main looper, so handleMessage and every stage it triggers run on the UI thread;
     * it is passed to each FetchDataListener request made in this class.
     */
    private final Handler tcpDataHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            ResponseVO responseVO = null;
            try {
                // Every code is relayed first, including codes with no case below such as 20, so
                // the caller can follow progress; a null relay handler just skips this step.
                if (tcpHandler != null)
                    tcpHandler.sendEmptyMessage(msg.what);

                switch (msg.what) {
                    // TCP connection
                    case 1:
                        if (SessionManager.getInstance().getResponseVO() != null) {

                        }
                        break;

                    case 2:
                        // Code 2 ends the event stage; its handler deletes the events without
                        // looking at the reply status.
                        HandleEventFileTransferResponse();
                        break;

                    case 6:
                        HandleGPSFileTransferResponse();
                        break;

                    case 7:
                        HandleRFFileTransferResponse();
                        break;

                    // Check in
                    case 11: {
                        responseVO = SessionManager.getInstance().getResponseVO();

                        // Status 0 keeps the connection open; any other check-in status stops the
                        // TCP client.
                        if (responseVO.getStatus() == 0) {

                        } else {
                            TCPCommunication.getInstance().stopClient();
                        }

                    }
                    break;
                    // Check out
                    case 12: {
                        responseVO = SessionManager.getInstance().getResponseVO();

                        if (responseVO.getStatus() == 0) {

                        } else {
                            TCPCommunication.getInstance().stopClient();
                        }
                    }
                    break;
                    // Hand shake responses
                    case 13:
                        // Hand shake replies choose the next stage: 13 starts GPS, 14 starts RF
                        // and 15 starts events.
                        handleHandShakeResponse(13);
                        break;

                    case 14:
                        handleHandShakeResponse(14);
                        break;

                    case 15:
                        handleHandShakeResponse(15);
                        break;
                    // Network error
                    case -1:
                        // Code -1 stops the client and no further stage runs.
                        TCPCommunication.getInstance().stopClient();
                        mLogger.error("Network error");
                }
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }
        }

    };

    /**
     * Every call replaces the shared context and relay handler and builds a fresh DatabaseHandler,
     * even when the instance already exists, so the latest caller receives all relayed codes.
     */
    public static GPSDataManager getInstance(Context mContext, Handler handler) {
        if (instance == null) {
            context = mContext;
            tcpHandler = handler;

            dbManager = new DatabaseHandler(context);
            instance = new GPSDataManager();
        } else {
            context = mContext;
            tcpHandler = handler;

            dbManager = new DatabaseHandler(context);
        }
        return instance;
    }

    /**
     * Creates the instance if needed but stores neither the context nor a handler; the static
     * fields keep whatever the two-argument overload last set, and stay null if it never ran.
     */
    public static GPSDataManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new GPSDataManager();
        }
        return instance;
    }


    private GPSDataManager() {

    }


    /**
     * Replaces only the relay target; context and dbManager stay as they were.
     */
    public void init(Handler handler) {
        tcpHandler = handler;

    }

    /**
     * Only status 0 starts a stage: 13 sends GPS, 14 sends RF, and any other constant sends
     * events. Status 2 stops the client, other non-zero statuses leave it as it is, and a missing
     * ResponseVO does nothing.
     */
    private void handleHandShakeResponse(int constant) {
        try {
            if (SessionManager.getInstance().getResponseVO() != null) {
                ResponseVO resp = SessionManager.getInstance().getResponseVO();
                if (resp.getStatus() == 0) {
                    if (constant == 13) {

                        SendGPSBulkData();
                    } else if (constant == 14) {
                        sendRFBulkDataRequest();
                    } else {
                        sendTrackingNotifications();// Hand shake event data
                    }
                } else {
                    if (resp.getStatus() == -1) {
                    } else if (resp.getStatus() == 2) {
                        TCPCommunication.getInstance().stopClient();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * Loads a batch with getAlllocations(1000) and caches it in Global, then sends a hand shake
     * request with code 4 through tcpDataHandler.
     */
    private void SendGPSBulkData() {

        List<GPSLocationVO> dbGPSLocations;
        try {

            mLogger.info("GPS DATA retireval started");
            dbGPSLocations = dbManager.getAlllocations(1000);
            mLogger.info("GPS DATA retireval complete");

            // Clearing the cache first lets the copy loop start a new list when the getter returns
            // null, instead of appending to the previous batch.
            Global.getInstance().setGpslocations(null);

            List<GPSLocationVO> locations = Global.getInstance().getGpslocations();

            mLogger.info("Number of gps locations ::" + dbGPSLocations.size());

            // If 1000 records were fetched, copy them into the global cache,
            // otherwise cache the fetched records directly
            if (dbGPSLocations.size() == 1000) {
                for (int cnt = 0; cnt < 1000; cnt++) {
                    if (locations == null)
                        locations = new ArrayList<GPSLocationVO>();
                    locations.add(dbGPSLocations.get(cnt));
                }
                Global.getInstance().setGpslocations(locations);
            } else {
                Global.getInstance().setGpslocations(dbGPSLocations);
            }
            if (Global.getInstance().getGpslocations() != null)
                mLogger.info("GPS location set in global cache::" + Global.getInstance().getGpslocations().size());

            // An empty batch skips the GPS stage and goes straight to events; if there are no
            // events either, that step falls through to RF.
            if (Global.getInstance().getGpslocations() != null && Global.getInstance().getGpslocations().size() != 0) {
                FetchDataListener.getInstance().fetchHandShakeDataFromServer(tcpDataHandler, 4, Utils.getIMEINumberFromDevice(context));
            } else {
                mLogger.info("No GPS locations found");
                sendTrackingNotifications();
                Log.i("No GPS locations found", "");
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    public void HandleGPSFileTransferResponse() {
        try {
            ResponseVO resObj = SessionManager.getInstance().getResponseVO();
            // When each fetch returns at most 1000 rows, 2300 stored rows go out as 1000, 1000 and
            // 300 before the event stage starts. Any non-zero status stops the client and leaves
            // the rows in the table.
            if (resObj.getStatus() == 0) {
                //Clean up the GPS LOcations and delete
                dataSentSize = Global.getInstance().getGpslocations() != null ? Global.getInstance().getGpslocations().size() : 0;
                // Reset to null for cleanup the cached data
                Global.getInstance().setGpslocations(null);
                mLogger.info("GPS DATA deletion started");
                dbManager.deleteLocationsByCount(dataSentSize);
                mLogger.info("GPS DATA deletion complete");
                // This query only decides whether another batch is needed; SendGPSBulkData fetches
                // the rows again itself.
                List<GPSLocationVO> listGPS = dbManager.getAlllocations(1000);
                if (listGPS.size() > 0) {
                    SendGPSBulkData();
                } else
                    sendTrackingNotifications();
            } else {
                //When server is sending fail from gps data. Just close the socket
                TCPCommunication.getInstance().stopClient();
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }


    /*
    * This method is used to send the tracking notification events to the server
    * */
    public void sendTrackingNotifications() {

        try {
            mLogger.info("Sending event request");

            // The events are read again from the database each time and held in Global until
            // HandleEventFileTransferResponse clears them.
            Global.getInstance().setEvents(dbManager.getAllEvents());


            if (Global.getInstance().getEvents() != null && Global.getInstance().getEvents().size() != 0) {

                mLogger.info("Event data size::" + Global.getInstance().getEvents().size());
                FetchDataListener.getInstance().fetchEventsBulkDataFromServer(tcpDataHandler, 6, Global.getInstance().getEvents(), Utils.getIMEINumberFromDevice(context));

            } else {
                mLogger.info("no events present");
                // With no events, the RF stage starts at once.
                sendRFBulkDataRequest();
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    public void sendRFBulkDataRequest() {

        try {
            mLogger.info("Sending RF bulk data request");

            Global.getInstance().setRfCards(dbManager.getAllFlashEvents());

            if (Global.getInstance().getRfCards() != null && Global.getInstance().getRfCards().size() != 0) {
                Global.getInstance().setRfSerialNumber(Utils.getIMEINumberFromDevice(context));

                mLogger.info("RF data count::" + Global.getInstance().getRfCards().size());
                FetchDataListener.getInstance().fetchRFBulkDataFromServer(tcpDataHandler, 5, Global.getInstance().getRfCards(), Utils.getIMEINumberFromDevice(context));
            } else {
                // Signal that there is no RF data to send
                tcpDataHandler.sendEmptyMessage(20);
                Log.d("RF", "No rf data...");
                mLogger.info("No rf data present");
                TCPCommunication.getInstance().stopClient();
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }

    }

    /**
     * There is no try block here, so an exception goes to tcpDataHandler's catch. Both outcomes
     * stop the client, which makes RF the last stage; only status 0 clears the cache and deletes
     * the flash records.
     */
    public void HandleRFFileTransferResponse() {

        ResponseVO resObj = SessionManager.getInstance().getResponseVO();
        if (resObj.getStatus() == 0) {
            //Clean up the table
            Global.getInstance().setRfCards(null);
            dbManager.deleteFlashRecords();
            TCPCommunication.getInstance().stopClient();
        } else {
            TCPCommunication.getInstance().stopClient();
        }
    }

    /**
     * Starts an upload only when there is a connection and at least one stored GPS row, by sending
     * hand shake request 13, the constant that handleHandShakeResponse maps to the GPS stage. A
     * failed count read leaves the count at 0, so nothing is sent.
     */
    public void sendCheckOutData() {

        try {
            ConnectionDetector cd = new ConnectionDetector(context);
            Boolean isInternetPresent = cd.isConnectingToInternet();

            int gpsRecordCount = 0;
            try {
                gpsRecordCount = dbManager.getlocationsCount();
            } catch (Exception e) {
                mLogger.error("Error while featching record count from database. \r\n" + e);
            }
            mLogger.debug("GPS record count::" + gpsRecordCount);

            // With a connection but no GPS rows nothing is sent, so events and RF records are not
            // uploaded from this path.
            if (isInternetPresent) {
                if (gpsRecordCount > 0) {
                    isCalledFromTracking = false;
                    Global.getInstance().mobileDataEnabled = false;
                    sendHandShakeRequest(13);
                }
            } else {
                // Offline, the method calls itself at once: the counter goes to 1, then 2, and at
                // 3 it resets to 0 and stops, giving three checks in a row. A retry that finds a
                // connection does not reset the counter, so the next offline run starts from where
                // it left off.
                retryCounter++;
                if (retryCounter == 3) {
                    retryCounter = 0;
                } else
                    sendCheckOutData();
            }
        } catch (Exception e) {
            mLogger.error(e);
            Log.e("ERROR", e.getMessage());
        }
    }

    public void sendHandShakeRequest(int constant) {
        FetchDataListener.getInstance().fetchHandShakeDataFromServer(tcpDataHandler, constant, Utils.getIMEINumberFromDevice(context));
    }

    /**
     * Returns false both when the GPS provider is off and when the lookup throws; it uses the
     * context passed in, not the stored one.
     */
    public boolean isLocationEnabled(Context context) {
        boolean gps_enabled = false;
        try {
            LocationManager lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            mLogger.error(ex);
        }
        return gps_enabled;
    }

    /**
     * Runs on code 2 whatever the reply status, then moves on to the RF stage.
     */
    public void HandleEventFileTransferResponse() {
        Global.getInstance().setEvents(null);
        dbManager.deleteEventRecords();
        sendRFBulkDataRequest();
    }

    /**
     * Removes the first 1000 entries, or all of them when there are 1000 or fewer; with 2500
     * entries, 1500 remain. Clearing the subList view removes that range from the backing list in
     * place.
     */
    private void deleteChunkLocations() {
        try {
            if (totalGPSLocations.size() > 1000) {
                totalGPSLocations.subList(0, 1000).clear();
            } else {
                totalGPSLocations.clear();
            }
        } catch (Exception e) {
            mLogger.error(e);
            e.printStackTrace();
        }
    }

}
