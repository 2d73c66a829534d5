/*
 * Shared Robolectric setup for the app's tests. Before each test it mounts external storage, syncs
 * the framework clock, sets the default zone to UTC and reloads the settings into the singleton.
 * Helpers store a place and fake the wall-clock time by choosing a default time zone instead of
 * moving time. Others compute the expected prayer times with PrayTime, give the Hijri date through
 * Joda's Islamic chronology, and drive activities, list rows and the main looper.
 */
package com.calvirio.muslimdailylite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirio.muslimdaily.tools.DateHigri;
import com.calvirio.muslimdaily.tools.GlobalVariable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.joda.time.LocalDate;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The singleton outlives each test, so fields a test changes are replaced by stored values
	 * when the next phone() runs.
	 */
	protected final GlobalVariable g = GlobalVariable.getInstance();

	@Before
	public void phone() {
		// The phone's part: a mounted SD card, its clock for the framework too, and its time zone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sets Robolectric's SystemClock to the real time, so framework code and
		// System.currentTimeMillis agree.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Set before getSettings, so a first load defaults timeZone to UTC's index.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		g.getSettings(app);
	}

	/** Stores a place and time zone as a location fix and the settings screen do. */
	protected void place(double latitude, double longitude, String zone) {
		g.latitude = latitude;
		g.longitude = longitude;
		// An index into getAvailableIDs, the same form getSettings uses.
		g.timeZone = Arrays.asList(TimeZone.getAvailableIDs()).indexOf(zone);
		g.saveSettings(app);
	}

	/** A zone whose daylight saving is in force today: New York's in its summer, else Sydney's. */
	protected static String summerZone() {
		return TimeZone.getTimeZone("America/New_York").inDaylightTime(new Date()) ? "America/New_York" : "Australia/Sydney";
	}

	/** The zone's offset in force now, in hours. */
	protected static double offset(String zone) {
		// getOffset includes daylight saving at that instant; Kolkata gives 5.5.
		return TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()) / 3600000.0;
	}

	/** Sets the phone's clock to hh:mm of today's UTC date, through its time zone. */
	protected static void clock(int hh, int mm) {
		long now = System.currentTimeMillis();
		// The zone's offset is the wanted time minus the time elapsed in the UTC day. At 15:20 UTC
		// (55,200,000 ms), asking for 09:00 (32,400,000 ms) gives -22,800,000 ms, or -6:20, so
		// local time reads 09:00 on today's UTC date.
		TimeZone.setDefault(new SimpleTimeZone((int) ((hh * 60 + mm) * 60000L - now % 86400000L), "Clock"));
	}

	/** The stored settings' times for today + days, as PrayTime gives them. */
	protected List<String> times(int days, double zone) {
		PrayTime p = new PrayTime();
		p.setCalcMethod(g.calculationMethod);
		p.setAsrJuristic(g.juristicMethod);
		p.setAdjustHighLats(PrayTime.AngleBased);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// zone is in hours, as getPrayerTimes takes it; tests pass 0 or a zone's offset.
		return p.getPrayerTimes(c, g.latitude, g.longitude, zone);
	}

	/** The phone's date in the Hijri calendar. */
	protected static LocalDate hijriToday() {
		// Views today's phone date in Joda's Islamic chronology; no hijriCorrection is applied
		// here.
		return new LocalDate(LocalDate.fromCalendarFields(Calendar.getInstance()).toDateTimeAtStartOfDay(), IslamicChronology.getInstance());
	}

	protected static String hijri(LocalDate h) {
		// Joda's months start at 1, the name array at 0.
		return h.getDayOfMonth() + " " + DateHigri.iMonthNames[h.getMonthOfYear() - 1] + " " + h.getYear() + "H";
	}

	protected static ActivityController<MuslimDaily> main() {
		return Robolectric.buildActivity(MuslimDaily.class).setup();
	}

	/** Builds the activity that from started last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Fails the test unless the last started intent names type.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static View row(Activity a, int position) {
		ListView list = a.findViewById(R.id.listView1);
		// Asks the adapter for a fresh row view, so its text reflects the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the work of the app's threads has reached it. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up after 200 rounds of 50 ms, about 10 seconds, even if done never became true,
		// and leaves the caller's assertions to fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
