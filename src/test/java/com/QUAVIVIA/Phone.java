package com.QUAVIVIA;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.QUAVIVIA.SalesForceTracking.SplashScreen;
import com.QUAVIVIA.SalesForceTracking.UiMainActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.HttpServerStub;
import stubs.TrackingServerStub;

/**
 * The phone's part in a run under Robolectric: its IMEI, permissions, network, GPS fixes and
 * storage, and the system's part: creating the services the app starts, destroying those it
 * stops (ShadowServiceCalls hands it the app's calls), running the main looper. The app's own
 * classes do the rest.
 */
public class Phone {

	public static final String DEVICE_ID = "356938035643809";
	/**
	 * The IMEI as the app sends it (16 characters) and devices.properties registers it.
	 */
	public static final String IMEI = "0356938035643809";
	/**
	 * One storage for the whole run, as a phone has.
	 */
	private static final File STORAGE = new File("target/phone-storage").getAbsoluteFile();

	/**
	 * The phone of the running test, which ShadowServiceCalls hands the app's service calls.
	 */
	private static Phone current;

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The services that the system lists as running, whether or not it has created them yet.
	 */
	private final Map<String, Service> services = new LinkedHashMap<>();
	private final Handler system = new Handler(Looper.getMainLooper());
	private int startId;

	public Phone() {
		this(DEVICE_ID);
	}

	/**
	 * The phone's storage is there before the app starts, as the app configures its log file as
	 * soon as its first class loads (robolectric.properties names this application).
	 */
	public static class Storage extends Application {
		static {
			// A clean phone for each run
			if (STORAGE.exists()) {
				try (Stream<Path> files = Files.walk(STORAGE.toPath())) {
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				} catch (IOException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}

		public Storage() {
			STORAGE.mkdirs();
			ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		}
	}

	public Phone(String deviceId) {
		current = this;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		shadowOf(getLocationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// As on a phone where no app is chosen to mock locations
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
	}

	/**
	 * Starts the app from its launcher icon and returns the screen it opens.
	 */
	public UiMainActivity launch() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		UiMainActivity main = Robolectric.buildActivity(UiMainActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		runSystem();
		return main;
	}

	/**
	 * Destroys the running services, as the system does when the app's process ends.
	 */
	public void stopServices() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Service> running = new ArrayList<>(services.values());
		services.clear();
		listRunning();
		for (Service service : running) {
			service.onDestroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static File getStorage() {
		return STORAGE;
	}

	public static TrackingServerStub startTrackingServer() throws Exception {
		return new TrackingServerStub(Integer.getInteger("salesforce.tcp.port"));
	}

	public static HttpServerStub startHttpServer() throws Exception {
		return new HttpServerStub(URI.create(System.getProperty("salesforce.http.base")).getPort(),
				new File("stubs/servers/devices.properties"), new File("target/http-server-uploads"));
	}

	public LocationManager getLocationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @param type ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for no network
	 */
	public void setNetwork(int type) {
		NetworkInfo networkInfo = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
	}

	/**
	 * A GPS fix at the given degrees, taken now.
	 */
	public void deliverFix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(920.5);
		location.setAccuracy(accuracy);
		location.setSpeed(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(getLocationManager()).simulateLocation(location);
	}

	/**
	 * Runs what is due on the main looper: the app's messages and the system's, which create and
	 * start the services that the app starts and destroy those that it stops.
	 */
	public void runSystem() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The system's side of Context.startService and stopService: from the call on, the service is
	 * listed as running, or no longer; it is created, started or destroyed by a message on the main
	 * looper, in the order of the calls.
	 *
	 * @return whether the service was listed as running
	 */
	static synchronized boolean serviceCall(Intent intent, boolean start) {
		Phone phone = current;
		String name = intent.getComponent().getClassName();
		Service service = phone.services.remove(name);
		boolean wasRunning = service != null;
		if (start) {
			Service started = wasRunning ? service : Robolectric.buildService(serviceClass(name), intent).get();
			phone.services.put(name, started);
			if (!wasRunning) {
				phone.system.post(started::onCreate);
			}
			phone.system.post(() -> started.onStartCommand(intent, 0, ++phone.startId));
		} else if (wasRunning) {
			phone.system.post(service::onDestroy);
		}
		phone.listRunning();
		return wasRunning;
	}

	private void listRunning() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The alarms armed in AlarmManager for the given receiver.
	 */
	public List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				alarms.add(alarm);
			}
		}
		return alarms;
	}

	public boolean isRunning(Class<? extends Service> serviceClass) {
		return services.containsKey(serviceClass.getName());
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T getService(Class<T> serviceClass) {
		return (T) services.get(serviceClass.getName());
	}

	/**
	 * Lets time pass on the main looper's clock (the app's handler delays), running what falls due.
	 */
	public void advanceClock(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		runSystem();
	}

	/**
	 * Keeps the phone running in real time until the condition holds.
	 */
	public boolean waitFor(BooleanSupplier condition, double timeoutSeconds) {
		long end = System.currentTimeMillis() + (long) (timeoutSeconds * 1000);
		long last = System.currentTimeMillis();
		while (true) {
			// The main looper's clock keeps up with real time
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
			last = now;
			runSystem();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	/**
	 * Keeps the phone running in real time for a while.
	 */
	public void runFor(double seconds) {
		waitFor(() -> false, seconds);
	}
}
