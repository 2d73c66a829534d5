/*
 * Launches the app the way a phone's launcher would, under Robolectric, and then feeds it one
 * location fix. It waits for the place name and for one countdown tick, and prints the resource
 * name and text of every TextView that has an id.
 */
package com.calvirio.muslimdailylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import geocoder.GeocodeServer;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a phone would and prints its main screen: mvn -q -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// The phone's part: a mounted SD card, its time zone, the network, and one location fix.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
		GeocodeServer.start();

		// The launcher activity is resolved from the manifest through PackageManager rather than
		// named in code. Class.forName and asSubclass then turn that name into an Activity class.
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
				.setup().get();

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(-6.1754);
		fix.setLongitude(106.8272);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);

		// The place-name lookup and the countdown thread (once a second) post to the main looper.
		TextView placeName = activity.findViewById(R.id.placeName);
		// Polls at most 100 times, every 100 ms, for up to about 10 seconds. Each pass idles the
		// main looper so that posted results run, and it stops as soon as the place name is not
		// empty.
		for (int i = 0; i < 100 && placeName.length() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Waiting just over a second lets at least one countdown tick post before the last idle.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth-first. A TextView with an id is printed, which includes subclasses
	 * such as Button, a ViewGroup is descended into, and any other view is ignored.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
