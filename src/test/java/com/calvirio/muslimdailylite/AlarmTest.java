/*
 * Checks the prayer alarm against the times PrayTime gives for the stored place. Leaving the main
 * screen arms a wake-up alarm for the next enabled prayer, a disabled prayer or early minutes move
 * it, and late at night it rolls to the next day's Fajr. Half-hour and daylight-saving zones must
 * match the main screen's own Dhuhr. AlarmService must post the prayer's notification, arm the
 * next alarm when destroyed, and attach the adhan sound only while the trial counter is under
 * fourteen days old.
 */
package com.calvirio.muslimdailylite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.calvirio.muslimdaily.tools.Function;
import com.calvirio.muslimdailylite.service.AlarmService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AlarmTest extends AppTestBase {
	private ScheduledAlarm alarm() {
		// Reads the scheduled alarm without removing it, so one assertion can read it twice.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/** The phone's local date and time of the alarm. */
	private static String at(ScheduledAlarm alarm) {
		return DateFormat.format("yyyy-MM-dd HH:mm", alarm.getTriggerAtMs()).toString();
	}

	/** hh:mm + minutes on today + days. */
	private static String at(int days, String hhmm, int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
		// Minutes may go negative; Calendar's lenient set rolls them into the hour, so 12:05 with
		// -10 becomes 11:55.
		c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3)) + minutes);
		return DateFormat.format("yyyy-MM-dd HH:mm", c).toString();
	}

	@Test
	public void leavingTheMainScreenArmsTheNextEnabledPrayer() {
		place(0, 0, "UTC");
		clock(9, 0);
		main().pause().stop().destroy();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm().type);
		// Longitude 0 in zone 0 with the phone clock at 09:00, so Dhuhr at index 2 is the next
		// prayer.
		assertEquals(at(0, times(0, 0).get(2), 0), at(alarm()));

		g.dhuhr = 0;
		g.notifEarlier = -10;
		AlarmService.getNextSholahTime(app);
		// With Dhuhr off and alerts 10 minutes early, Asr minus 10 minutes is armed next.
		assertEquals(at(0, times(0, 0).get(3), -10), at(alarm()));

		clock(23, 0);
		AlarmService.getNextSholahTime(app);
		// At 23:00 every prayer has passed, so Fajr computed for day 1 is armed.
		assertEquals(at(1, times(1, 0).get(0), -10), at(alarm()));
	}

	@Test
	public void halfHourAndSummerZoneAlarmsMatchTheScreen() {
		for (String zone : new String[] { "Asia/Kolkata", summerZone() }) {
			// Where the sun is highest near noon by the zone's clock.
			place(28.6139, offset(zone) * 15, zone);
			clock(9, 0);
			ActivityController<MuslimDaily> main = main();
			String dhuhr = text(main.get(), R.id.dhuhr);
			main.pause().stop().destroy();
			// The screen's Dhuhr string is the expected alarm, so screen and alarm must use the
			// same offset, summer time included.
			assertEquals(zone, at(0, dhuhr, 0), at(alarm()));
		}
	}

	private static void trialStarted(int daysAgo) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(Function.getFolder(), "zzz.asd"))) {
			// Stores the counter as a millisecond time daysAgo days back; 13 days stays inside the
			// trial and 15 falls outside it.
			out.write(String.valueOf(System.currentTimeMillis() - daysAgo * 86400000L).getBytes());
		}
	}

	private Notification posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private static void clockAt(String alert) {
		// Takes the hour from characters 11-12 and the minute from 14 on in a "yyyy-MM-dd HH:mm"
		// string.
		clock(Integer.parseInt(alert.substring(11, 13)), Integer.parseInt(alert.substring(14)));
	}

	private Notification fire() {
		// Creates a fresh service each time and starts it with flags 0 and start id 1.
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		return posted();
	}

	@Test
	public void serviceAtTheAlarmPostsThePrayerWithTheAdhanWhileTheTrialLasts() throws Exception {
		place(0, 0, "UTC");
		g.notifEarlier = -10;
		g.saveSettings(app);
		// The trial starts now, so the first alert carries the adhan sound.
		g.createPaidCounter(app);
		// The service runs at the alarm time, 10 minutes before Dhuhr.
		clockAt(at(0, times(0, 0).get(2), -10));

		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		Notification n = posted();
		assertEquals("Let us Sholah. It is Dhuhr time.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Uri.parse("android.resource://com.calvirio.muslimdailylite/raw/a0"), n.sound);
		// Stopping arms the next prayer's alarm.
		service.destroy();
		assertEquals(at(0, times(0, 0).get(3), -10), at(alarm()));

		// In daylight saving the alert still names its prayer.
		double summer = offset(summerZone());
		place(0, summer * 15, summerZone());
		// Place and clock both use the summer offset, so the alert time falls on that zone's
		// Dhuhr.
		clockAt(at(0, times(0, summer).get(2), -10));
		assertEquals("Let us Sholah. It is Dhuhr time.", fire().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		trialStarted(13);
		assertEquals(Uri.parse("android.resource://com.calvirio.muslimdailylite/raw/a0"), fire().sound);
		trialStarted(15);
		// Past the trial the notification carries no sound.
		assertEquals(null, fire().sound);
	}
}
