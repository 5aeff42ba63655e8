package com.zalmenia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host's part under Robolectric: what Android itself would do for the app (launcher, services, looper). */
public final class AppHost {
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static final Map<String, IntentServiceController<? extends IntentService>> intentServices = new HashMap<>();

	private AppHost() {
	}

	/** The phone is on a Wi-Fi network (the host's to set). */
	public static void phoneOnWifi(String ssid) {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(new ArrayList<>());
	}

	/** Starts the manifest's launcher activity as the launcher would. */
	public static Activity launch() throws ClassNotFoundException {
		services.clear();
		intentServices.clear();
		phoneOnWifi("HomeWifi");
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts and stops the services the app asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static void serveServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			Class<?> cls = Class.forName(name);
			if (IntentService.class.isAssignableFrom(cls)) {
				intentServices.put(name, Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent());
			} else if (services.containsKey(name)) {
				services.get(name).withIntent(intent).startCommand(0, 1);
			} else {
				services.put(name, Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1));
			}
		}
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> running = services.remove(intent.getComponent().getClassName());
			if (running != null) {
				running.destroy();
			}
			IntentServiceController<? extends IntentService> runningIntent = intentServices.remove(intent.getComponent().getClassName());
			if (runningIntent != null) {
				runningIntent.destroy();
			}
		}
	}

	/** Lets the app run for a while: its main looper and its own threads. */
	public static void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			serveServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void snapshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts a view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** What the add-device screens broadcast once a device answered: the home screen adds it. */
	public static void deviceAnswered(String mac, String type, String vcode) {
		Intent added = new Intent("com.smarthome.action_add_device_ap_success").setPackage(app().getPackageName());
		app().sendBroadcast(added.putExtra("smartdevice.mac", mac).putExtra("smartdevice.type", type).putExtra("smartdevice.vcode", vcode));
	}

	/** Runs the app until the activity's window shows the text, for at most the given time. */
	public static boolean runUntilShown(Activity activity, String text, long millis) throws Exception {
		for (long t = 0; t < millis; t += 200) {
			if (texts(activity.getWindow().getDecorView()).contains(text)) {
				return true;
			}
			run(200);
		}
		return texts(activity.getWindow().getDecorView()).contains(text);
	}

	/** The activity started last, as Android would start it from the recorded intent. */
	public static Activity startNext() throws ClassNotFoundException {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
