/*
 * Exercises the app's main screen under Robolectric. Covered are the prayer times and both dates,
 * moving between days, the prayer and holiday countdowns, a location fix with its place-name
 * lookup, the qibla screen, share, the Facebook post and the first-start notice. Each test sets
 * the stored place or clock through AppTestBase helpers, builds the screen with main(), and then
 * compares view text with values worked out separately. Work the screen posts to the main thread
 * is run by idle() or waited for with await() before any view is read.
 */
package com.calvirio.muslimdailylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateFormat;

import com.calvirio.muslimdaily.tools.Function;

import geocoder.GeocodeServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {
	/**
	 * Maps each position of the seven-time list from times() to the view that should show it. The
	 * -1 entries at positions 1 and 4 are skipped by assertDay.
	 */
	private static final int[] TIMES = { R.id.fajr, -1, R.id.dhuhr, R.id.asr, -1, R.id.maghrib, R.id.isha };

	/**
	 * Checks the screen for the day `days` after today: each mapped time view against times(days,
	 * zone), and the gre view against that day's date.
	 */
	private void assertDay(MuslimDaily a, int days, double zone) {
		List<String> t = times(days, zone);
		for (int i = 0; i < TIMES.length; i++) {
			if (TIMES[i] != -1) assertEquals(t.get(i), text(a, TIMES[i]));
		}
		// Calendar.getInstance() uses the default time zone, so the expected date is today shifted
		// by `days` in the JVM's own zone.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		assertEquals(DateFormat.format("E, MMM dd, yyyy", c).toString(), text(a, R.id.gre));
	}

	@Test
	public void launcherShowsTheStoredPlacesTimesAndDates() {
		place(-6.1754, 106.8272, "Asia/Jakarta");
		MuslimDaily a = main().get();
		// Jakarta is UTC+7 with no daylight saving, so zone 7 is the offset all year.
		assertDay(a, 0, 7);
		for (int id : new int[] { R.id.imsa, R.id.fajr, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha })
			assertTrue(text(a, id).matches("\\d\\d:\\d\\d"));
		String[] fajr = text(a, R.id.fajr).split(":");
		// Imsak is expected ten minutes before Fajr. For example, Fajr 04:17 gives 4*60+17-10 =
		// 247 minutes, and 247/60 = 4 and 247%60 = 7 form the expected 04:07.
		int imsak = Integer.parseInt(fajr[0]) * 60 + Integer.parseInt(fajr[1]) - 10;
		assertEquals(Function.zeroString(imsak / 60) + ":" + Function.zeroString(imsak % 60), text(a, R.id.imsa));
		assertEquals("[-6.1754, 106.8272]", text(a, R.id.coordinat));
		assertEquals("Asia/Jakarta", text(a, R.id.timezone));
		assertEquals(hijri(hijriToday()), text(a, R.id.hijri));

		// Daylight saving moves the times with the clock.
		place(0, 0, summerZone());
		assertDay(main().get(), 0, offset(summerZone()));
	}

	@Test
	public void nextAndPreviousDayAndHijriCorrection() {
		g.hijriCorrection = 10;
		place(51.5074, -0.1278, "UTC");
		MuslimDaily a = main().get();
		// The correction moves the Hijri date only, not the day of the times.
		assertDay(a, 0, 0);
		assertEquals(hijri(hijriToday().plusDays(10)), text(a, R.id.hijri));
		// Next and then previous must land back on today. assertDay with 1 checks that the times
		// and the Gregorian date both advance together.
		a.findViewById(R.id.nextButton).performClick();
		assertDay(a, 1, 0);
		a.findViewById(R.id.prevButton).performClick();
		assertDay(a, 0, 0);
		// The corrected Hijri date turns back into today.
		DateTime h = Function.greToHijri(Calendar.getInstance(), 10);
		assertEquals(LocalDate.fromCalendarFields(Calendar.getInstance()).toString(),
				Function.hijriToGre(h.getYear(), h.getMonthOfYear(), h.getDayOfMonth(), 10).toLocalDate().toString());
	}

	/**
	 * Turns "HH:mm" or "HH:mm:ss" into seconds since midnight. For example, "11:48" gives 42480
	 * and "01:02:03" gives 3723.
	 */
	private int seconds(String hhmmss) {
		String[] p = hhmmss.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
	}

	@Test
	public void prayerCountdownNamesTheNextPrayer() throws Exception {
		place(0, 0, "UTC");
		clock(9, 0);
		ActivityController<MuslimDaily> main = main();
		MuslimDaily a = main.get();
		// countDownPrayer is called directly, and idle() runs what it posts before the views are
		// read.
		a.countDownPrayer();
		idle();
		assertEquals("to Dhuhr", text(a, R.id.prayer));
		// The expected remainder assumes the clock reads 09:00. A Dhuhr of 12:04 gives 43440 -
		// 32400 = 11040 seconds, and the shown countdown may differ by at most 4 seconds.
		int left = seconds(text(a, R.id.dhuhr)) - 9 * 3600;
		assertTrue(Math.abs(seconds(text(a, R.id.counterPrayer)) - left) < 5);

		clock(23, 0);
		a.countDownPrayer();
		idle();
		assertEquals("to Fajr", text(a, R.id.prayer));
		// At 23:00 the next prayer is tomorrow's Fajr: one hour to midnight plus Fajr's seconds.
		// Fajr 05:00 gives 18000 + 3600 = 21600 seconds.
		left = seconds(text(a, R.id.fajr)) + 3600;
		assertTrue(Math.abs(seconds(text(a, R.id.counterPrayer)) - left) < 5);

		// The countdown loop ends with the screen.
		main.pause().stop().destroy();
		// The screen is itself the Runnable of the countdown loop. Run after destroy, it must end
		// within 3 seconds. Marking it daemon keeps a loop that never ends from holding the JVM
		// open.
		Thread loop = new Thread(a);
		loop.setDaemon(true);
		loop.start();
		loop.join(3000);
		assertFalse(loop.isAlive());
	}

	private void holidayOn(MuslimDaily a, LocalDate hijri) {
		// The Hijri correction moves today's Hijri date onto the day wanted.
		a.correction = Days.daysBetween(hijriToday(), hijri).getDays();
		a.countDownHolidays();
		idle();
	}

	@Test
	public void holidayCountdown() {
		MuslimDaily a = main().get();
		int year = hijriToday().getYear();
		holidayOn(a, new LocalDate(year, 1, 8, IslamicChronology.getInstance()));
		// 8 Muharram is two days before Ashura on the 10th.
		assertEquals("2 days", text(a, R.id.counterHoliday));
		assertEquals("to Ashura", text(a, R.id.holiday));
		holidayOn(a, new LocalDate(year, 1, 10, IslamicChronology.getInstance()));
		assertEquals("Welcome to Ashura", text(a, R.id.counterHoliday));
		assertEquals("", text(a, R.id.holiday));
		// After Eid al-Adha the next is the new year's first holiday.
		LocalDate after = new LocalDate(year, 12, 11, IslamicChronology.getInstance());
		holidayOn(a, after);
		// Counted with Joda's Islamic chronology rather than fixed, because Dhu al-Hijjah has 29
		// or 30 days there. From the 11th this gives 19 or 20 days to 1 Muharram.
		int days = Days.daysBetween(after, new LocalDate(year + 1, 1, 1, IslamicChronology.getInstance())).getDays();
		assertEquals(days + " days", text(a, R.id.counterHoliday));
		assertEquals("to Islamic New Year", text(a, R.id.holiday));
	}

	private void fix(MuslimDaily a, double latitude, double longitude) {
		// The fix carries the current time and goes through Robolectric's shadow LocationManager,
		// which hands it to the listeners the screen registered.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	@Test
	public void locationFixStoresThePlaceAndShowsItsName() throws Exception {
		// Starts the local reverse geocoder stub; a second call in the same JVM does nothing.
		GeocodeServer.start();
		ActivityController<MuslimDaily> main = main();
		MuslimDaily a = main.get();
		fix(a, -6.2, 106.8);
		await(() -> text(a, R.id.placeName).length() > 0);
		// Expected from the stub's place list, for the nearest entry within 50 km of -6.2, 106.8.
		assertEquals("Jalan Medan Merdeka, Jakarta, DKI Jakarta, Indonesia", text(a, R.id.placeName));
		assertEquals("[-6.2, 106.8]", text(a, R.id.coordinat));
		g.getSettings(app);
		assertEquals(106.8, g.longitude, 0);

		// Nothing in the place list lies within 50 km of 0, 0, so the stub answers Found 0 and the
		// place name is cleared.
		fix(a, 0, 0);
		await(() -> text(a, R.id.placeName).length() == 0);
		assertEquals("", text(a, R.id.placeName));
		assertEquals("[0.0, 0.0]", text(a, R.id.coordinat));

		// A closed screen takes no more fixes.
		main.pause().stop().destroy();
		fix(a, 1, 1);
		idle();
		g.getSettings(app);
		// The longitude is still 0 from the previous fix, which shows the fix at 1, 1 was not
		// stored.
		assertEquals(0, g.longitude, 0);
	}

	@Test
	public void qiblaForTheStoredPlace() {
		place(-6.1754, 106.8272, "Asia/Jakarta");
		MuslimDaily a = main().get();
		a.findViewById(R.id.qiblaButton).performClick();
		QiblaActivity q = next(a, QiblaActivity.class);
		// The bearing is shown to one decimal, followed by a degree sign.
		assertEquals("Qibla 295.1\u00b0 from north", text(q, R.id.qibla));
		assertEquals("[-6.1754, 106.8272]", text(q, R.id.coordinat));
		// East of Mecca at a high northern latitude the qibla lies south-west.
		place(55.7887, 49.1221, "Europe/Moscow");
		// Built without the main screen, so the qibla screen reads the newly stored place by
		// itself.
		assertEquals("Qibla 195.2\u00b0 from north", text(Robolectric.buildActivity(QiblaActivity.class).setup().get(), R.id.qibla));
	}

	@Test
	public void shareOpensAChooserWithTheAppsText() {
		MuslimDaily a = main().get();
		a.findViewById(R.id.share).performClick();
		// The share click starts a chooser whose EXTRA_INTENT holds the plain-text send intent.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I use MuslimDaily"));
	}

	@Test
	public void facebookPostsTodaysFivePrayerTimes() throws Exception {
		MuslimDaily a = main().get();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The post is checked through what the app prints to standard output. The finally block
		// restores System.out even when the await fails.
		System.setOut(new PrintStream(printed, true));
		try {
			a.findViewById(R.id.facebook).performClick();
			await(() -> "Sharing successed".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setOut(out);
		}
		List<String> t = times(0, 0);
		String result = printed.toString();
		// Positions 0, 2, 3, 5 and 6 are the five daily prayers. Each must appear as "Name :
		// [HH:mm]".
		for (int i : new int[] { 0, 2, 3, 5, 6 })
			assertTrue(result, result.contains(new PrayTime().getTimeNames().get(i) + " : [" + t.get(i) + "]"));
	}

	@Test
	public void liteNoticeOnTheFirstStartOnly() {
		// isNew must be true before the first main() for the notice to appear.
		assertTrue(Function.isNew());
		MuslimDaily a = main().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Full Version", shadowOf(notice).getTitle());
		long counter = Function.getPaidCounter();
		assertTrue(counter > 0);
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the store page of the full app's package.
		assertEquals("market://details?id=com.calvirio.muslimdaily", shadowOf(a).getNextStartedActivity().getDataString());

		// The shadow's latest dialog is cleared, so null afterwards proves the second start showed
		// no notice at all.
		ShadowDialog.reset();
		main();
		assertEquals(null, ShadowDialog.getLatestDialog());
		// The second start leaves the paid counter unchanged and clears the first-start mark.
		assertEquals(counter, Function.getPaidCounter());
		assertFalse(Function.isNew());
	}
}
