/*
 * Checks PrayTime against reference times for fixed places on fixed days, across several
 * calculation methods, both Asr rules and a half-hour time zone. Each case goes through times(),
 * which sets 24-hour output, the angle-based high-latitude rule and zero tunes. assertNear then
 * allows each HH:mm a one-minute difference.
 */
package com.calvirio.muslimdailylite;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * Reference times worked out once with a published prayer-times library (no per-method minute
 * adjustments), checked to within a minute.
 */
public class PrayTimeTest {
	/**
	 * Month is 1-based and turned into Calendar's 0-based month. tune(new int[7]) sets all seven
	 * per-time offsets to zero.
	 */
	private static List<String> times(int method, int juristic, double lat, double lng,
			double zone, int month, int day) {
		PrayTime p = new PrayTime();
		p.setTimeFormat(PrayTime.Time24);
		p.setCalcMethod(method);
		p.setAsrJuristic(juristic);
		p.setAdjustHighLats(PrayTime.AngleBased);
		p.tune(new int[7]);
		Calendar date = Calendar.getInstance();
		date.set(2026, month - 1, day);
		return p.getPrayerTimes(date, lat, lng, zone);
	}

	/**
	 * Only as many times as the expected string lists are compared, so a shorter string checks
	 * just the leading ones. For example, 15:15 against 15:16 gives a difference of 1 and passes.
	 */
	private static void assertNear(String expected, List<String> actual) {
		String[] want = expected.split(" ");
		for (int i = 0; i < want.length; i++) {
			String[] a = actual.get(i).split(":"), w = want[i].split(":");
			int diff = Integer.parseInt(a[0]) * 60 + Integer.parseInt(a[1])
					- Integer.parseInt(w[0]) * 60 - Integer.parseInt(w[1]);
			assertTrue(expected + " vs " + actual, Math.abs(diff) <= 1);
		}
	}

	@Test
	public void sevenTimesOfOnePlaceAndDate() {
		// Jakarta, Muslim World League
		assertNear("04:17 05:33 11:48 15:15 18:02 18:02 19:14",
				times(3, 0, -6.1754, 106.8272, 7, 12, 15));
		// Ithna Ashari: Maghrib by its own angle
		assertNear("04:26 05:33 11:48 15:15 18:02 18:16 19:00",
				times(0, 0, -6.1754, 106.8272, 7, 12, 15));
	}

	@Test
	public void hanafiAsrIsLaterThanShafii() {
		// Only the first four times are compared; the Hanafi Asr is expected at 16:16 against
		// 15:15.
		assertNear("04:17 05:33 11:48 16:16", times(3, 1, -6.1754, 106.8272, 7, 12, 15));
	}

	@Test
	public void ummAlQuraIshaComesNinetyMinutesAfterMaghrib() {
		// 17:41 plus 90 minutes gives the 19:11 Isha.
		assertNear("05:29 06:51 12:16 15:20 17:41 17:41 19:11",
				times(4, 0, 21.4225, 39.8262, 3, 12, 15));
	}

	@Test
	public void fractionalTimeZone() {
		// New Delhi, +5:30, Karachi
		assertNear("03:50 05:24 12:23 15:55 19:22 19:22 20:56",
				times(1, 0, 28.6139, 77.2090, 5.5, 6, 21));
	}
}
