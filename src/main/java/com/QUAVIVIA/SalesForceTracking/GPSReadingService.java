/*
 * Runs a started Android service that asks the fused location provider for high-accuracy readings
 * every second and keeps the ones it judges real. onStartCommand builds the request and a Google
 * API client. Once the client reports connected, onConnected registers this service as the
 * listener, and each reading then reaches onLocationChanged. Readings with zero latitude or
 * longitude, and those judged mocked, are dropped; the rest go into LocationDataManager's shared
 * gpsData, keyed by the current second. onDestroy removes the listener and disconnects the client,
 * and the remaining helpers convert coordinates, test accuracy and format a reading as a
 * comma-separated line.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.QUAVIVIA.Utils.FileOperation;
import com.QUAVIVIA.communication.CommandConstants;
import com.QUAVIVIA.vo.GPSLocationVO;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class GPSReadingService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final Logger mLogger = Logger.getLogger(GPSReadingService.class);

    /**
     * Copied from LocationService.GPS_LOGGING_INTERVAL only once, when this class is first
     * initialized; later assignments to the LocationService field do not change this copy.
     */
    public static   int GPS_LOGGING_INTERVAL = LocationService.GPS_LOGGING_INTERVAL;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    private GPSLocationVO gpsLocationVO;
    private Location previousBestLocation =null;
    public  LocationManager locationManager ;
    /**
     * Fixed reference instant in the device's local time zone; getGPSLocationVOToString reports
     * the seconds elapsed since it, both for the current time and for the reading's own time.
     */
    public static Date SinceDate = new Date(116, 0, 1, 0, 0, 0);
    private DatabaseHandler dbManager = new DatabaseHandler(this);
    private FileOperation fileOperation;


    public GPSReadingService(){
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The LocationManager is only used for satellite status in getGPSLocationVOToString, which
        // therefore relies on a start command having run first.
        if(locationManager==null)
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        //Use the fused location API
        mLocationRequest = LocationRequest.create();
        // Both intervals are in milliseconds, so the provider is asked for a reading about once a
        // second and will not deliver them faster than that.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Each start command builds and connects a new client, after disconnecting the previous
        // one. Updates are requested only from onConnected.
        if (mLocationClient != null) {
            stopLocationUpdates();
            mLocationClient.disconnect();
        }
        mLocationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mLocationClient.connect();

        mLogger.info("FUSED API SERVICE STARTED");


        // START_STICKY asks the system to recreate the service after it is killed; the next start
        // command then builds a fresh client.
        return START_STICKY;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mLogger.error("CONNECTION FAILED " +  connectionResult.toString());
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLogger.info("Fuesed API: Location Client is Connected");
        // Updates can only be requested on a connected client, which is why registration waits for
        // this callback rather than happening in onStartCommand.
        startLocationUpdates();
    }


    protected void startLocationUpdates() {

        try{
            // Any failure here, such as a SecurityException when location permission is missing,
            // is logged and swallowed, leaving the service running without updates.
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        }
        catch (Exception ee){
            mLogger.error(ee);
            ee.printStackTrace();
        }

    }
    private Location lastMockLocation = null;

    @Override
    public void onLocationChanged(Location location) {
        try {

            // A coordinate of exactly 0 on either axis is treated as an empty reading and ignored
            // entirely, including for mock tracking.
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                //location check
                boolean isMockLocation = location.isFromMockProvider();

                if (isMockLocation){
                    // Remembered so that a later reading the platform does not flag, but that sits
                    // at exactly the same coordinates, is also rejected; only a newer mock reading
                    // replaces it.
                    lastMockLocation = location;
                }
                try{
                    if (lastMockLocation != null) {

                        if (lastMockLocation.getLatitude() == location.getLatitude() && lastMockLocation.getLongitude() == location.getLongitude()) {
                            //same position as the last mock reading, treat it as mocked too
                            isMockLocation = true;
                        }
                    }
                }catch (Exception ee){
                    ee.printStackTrace();
                }

                //If not, then it is proper location. we can add to our application
                if(!isMockLocation) {
                    // Keyed by the wall-clock second at arrival, not by location.getTime(); for
                    // example, a reading arriving at 1,700,000,000,500 ms is stored under
                    // 1,700,000,000.
                    LocationDataManager.getInstance().gpsData.put(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), location);
                }
            }


        } catch (Exception ex) {
            mLogger.error(ex);
        }
    }

    /**
     * Converts decimal degrees to degrees and minutes packed as DDMM.mmm. For 12.5, DD is 12, the
     * minutes are 0.5 × 60 = 30, and the result is 1230.0. A null argument returns 0. A negative
     * input keeps its sign on both parts, so -12.5 gives -1230.0.
     */
    public double parseLatitudeLongitude(Double latLong)
    {
        double value = 0;
        if(latLong!=null && !latLong.equals(""))
        {
            int DD = latLong.intValue();

            Double Mm = latLong-DD;
            Mm = Mm * 60;

            value = DD * 100 + Mm;
        }

        return value;
    }

    /** Determines whether a Location reading is accurate enough (accuracy below 200)
     * @param location  The new Location that you want to evaluate
     * @param previousLocation  The previous Location fix (not used)
     */
    protected boolean isBetterLocation(Location location, Location previousLocation) {
        boolean isBetterLocation = false;
        try {

            // The accuracy radius is in metres and must be strictly under 200. Any exception
            // leaves the result false.
            if (location.getAccuracy() < 200) {
                isBetterLocation = true;
            } else {
                isBetterLocation = false;
            }
        } catch (Exception ex) {
            Log.e("ERROR", ex.getMessage());
            mLogger.error(ex);
        }
        return isBetterLocation;
    }

    //stop receiving location updates
    protected void stopLocationUpdates() {
        try {
            // Called both before a client is replaced and from onDestroy. Failures are logged
            // rather than thrown, so those callers carry on.
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient,this);

        }catch(Exception ex){
            ex.printStackTrace();
            mLogger.error(ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        mLogger.error("FUSED API: Service is destroyed");
        // Listener removal goes through the client, so it is done before the client is
        // disconnected.
        stopLocationUpdates();
        if (mLocationClient != null)
            mLocationClient.disconnect();
        super.onDestroy();
    }

    /**
     * Builds one comma-separated record of fourteen fields. In order: the formatted current time,
     * seconds since SinceDate, the formatted reading time and its seconds since SinceDate, then
     * latitude, longitude, accuracy, speed and bearing. Four satellite fields follow, then the
     * provider prefixed with FUSED:.
     */
    private String getGPSLocationVOToString(final Location loc){

        StringBuilder sb = new StringBuilder();
        sb.append(CommandConstants.FILE_DATE_FORMATTER.format(new Date())).append(",");
        sb.append((new Date().getTime() - SinceDate.getTime()) / 1000).append(",");
        Date locDate = new Date(loc.getTime());
        sb.append(CommandConstants.FILE_DATE_FORMATTER.format(new Date(loc.getTime()))).append(",");
        sb.append( (locDate.getTime() - SinceDate.getTime()) / 1000).append(",");

        sb.append(loc.getLatitude()).append(",");
        sb.append(loc.getLongitude()).append(",");
        sb.append(loc.getAccuracy()).append(",");
        sb.append(loc.getSpeed()).append(",");
        sb.append(loc.getBearing()).append(",");

        // GPS Satellites
        GpsStatus status = locationManager.getGpsStatus(null);
        if (status != null) {
            sb.append(status.getMaxSatellites()).append(",");
            sb.append(status.getTimeToFirstFix()).append(",");

            // Counts every satellite listed in the status and, separately, those reporting they
            // were used for the position; for example, 9 listed with 6 used appends 9 and then 6.
            int iNoOfSatellites = 0;
            int iNoOfSatellitesinFix = 0;
            Iterable<GpsSatellite> sats = status.getSatellites();
            if (sats != null) {
                for (GpsSatellite tSat : sats) {
                    iNoOfSatellites += 1;
                    if (tSat.usedInFix()) {
                        iNoOfSatellitesinFix += 1;
                    }
                }
            }
            sb.append(iNoOfSatellites).append(",");

            sb.append(iNoOfSatellitesinFix).append(",");

        }
        else {
            sb.append("N/A").append(",");
            sb.append("N/A").append(",");
            sb.append("N/A").append(",");
            sb.append("N/A").append(",");
        }

        sb.append("FUSED:" + loc.getProvider());
        return sb.toString();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mLogger.error("Service is suspended " + cause);
    }
}
