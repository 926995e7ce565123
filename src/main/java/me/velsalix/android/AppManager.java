/*
 * Keeps one list of activities for the whole process, filled by addActivity, so a later screen can
 * close earlier ones by their class through finishActivity.
 */
package me.velsalix.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the screens of the making flow so that the last one can close the earlier ones.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every registered instance of cls and forgets it.
	 */
	public void finishActivity(Class<?> cls) {
		// Only the exact class matches, so subclasses of cls stay open. Removal goes through the
		// iterator because removing from the list during this loop would throw
		// ConcurrentModificationException.
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity activity = it.next();
			if (activity.getClass().equals(cls)) {
				activity.finish();
				it.remove();
			}
		}
	}
}
