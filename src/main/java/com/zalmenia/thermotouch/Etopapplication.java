package com.zalmenia.thermotouch;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

/**
 * The application. Keeps the open detail, share and modify screens so that exit() can close them
 * all and return to the home screen; the process keeps running.
 */
public class Etopapplication extends Application {
	private static Etopapplication instance;
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Etopapplication getinstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
