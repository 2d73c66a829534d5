/*
 * Computes the day's seven times in hours. It starts from fixed guesses in local solar time and
 * runs two passes, each recomputing the sun's position at the previous result. The results are
 * then moved into the requested zone, Isha is set by minutes where the method says so, and the
 * high-latitude limits are applied when enabled. Finally the per-time minute offsets are added and
 * each value is formatted. The setters' values stay on the instance for every later call, and
 * getPrayerTimes also stores latitude and julianDate there for the helper methods to read.
 */
package com.calvirio.muslimdailylite;

import com.calvirio.muslimdaily.tools.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Prayer times from the sun's position for the date: Dhuhr at solar noon, the others at the hour
 * angle where the sun reaches their altitude below the horizon, or for Asr where a shadow reaches
 * its length. Times come in the order Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha.
 */
public class PrayTime {
	public static final int Time24 = 0;
	public static final int AngleBased = 3;

	/**
	 * Per calculation method, in the order of SettingActivity's list: Fajr angle, Maghrib angle
	 * (0: at sunset), Isha angle, Isha minutes after Maghrib (0: by its angle).
	 */
	private static final double[][] METHODS = {
			{ 16, 4, 14, 0 }, // Ithna Ashari
			{ 18, 0, 18, 0 }, // University of Islamic Sciences, Karachi
			{ 15, 0, 15, 0 }, // ISNA
			{ 18, 0, 17, 0 }, // Muslim World League
			{ 18.5, 0, 0, 90 }, // Umm al-Qura, Makkah
			{ 19.5, 0, 17.5, 0 }, // Egyptian General Authority of Survey
			{ 17.7, 4.5, 14, 0 } // Institute of Geophysics, University of Tehran
	};
	/**
	 * Sunrise and sunset are taken at 0.833 degrees below the horizon, in the same form as the
	 * prayer angles.
	 */
	private static final double SUN_RISE_ANGLE = 0.833;

	private double[] method = METHODS[0];
	private int asrShadow = 1;
	private int adjustHighLats;
	private int[] offsets = new int[7];
	private double latitude;
	private double julianDate;

	/**
	 * Times are always given as 24-hour "HH:mm".
	 */
	public void setTimeFormat(int format) {
	}

	public void setCalcMethod(int calcMethod) {
		// calcMethod must be 0 to 6, or the array access throws.
		method = METHODS[calcMethod];
	}

	/**
	 * 0 Shafii (shadow of once the object's length), 1 Hanafi (twice).
	 */
	public void setAsrJuristic(int juristic) {
		asrShadow = juristic + 1;
	}

	public void setAdjustHighLats(int adjust) {
		adjustHighLats = adjust;
	}

	/**
	 * Minutes added to each of the seven times.
	 */
	public void tune(int[] offsets) {
		// Copied, so later changes to the caller's array have no effect; fewer than seven entries
		// make getPrayerTimes throw.
		this.offsets = offsets.clone();
	}

	public ArrayList<String> getTimeNames() {
		return new ArrayList<String>(Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset",
				"Maghrib", "Isha"));
	}

	/**
	 * The seven times of the date at the place; timeZone is in hours from GMT.
	 */
	public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude,
			double timeZone) {
		this.latitude = latitude;
		// Moved back by longitude/360 of a day (90° east is 0.25 day), so adding t/24 for local
		// solar hour t lands on that moment.
		julianDate = julian(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH)) - longitude / (15 * 24);

		// Local solar hours: first guesses, refined with the sun's position at each time.
		double[] times = { 5, 6, 12, 13, 18, 18, 18 };
		for (int i = 0; i < 2; i++) {
			times = computeTimes(times);
		}
		for (int i = 0; i < times.length; i++) {
			// Converts solar time to zone time: longitude 97.5 in zone 7 adds 7 - 6.5 = 0.5 hours.
			times[i] += timeZone - longitude / 15;
		}
		if (method[3] > 0) {
			times[6] = times[5] + method[3] / 60;
		}
		if (adjustHighLats == AngleBased) {
			adjustHighLatitudes(times);
		}

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < times.length; i++) {
			list.add(format(times[i] + offsets[i] / 60.0));
		}
		return list;
	}

	private double[] computeTimes(double[] t) {
		// Computed once, and Maghrib reuses it when the method's Maghrib angle is 0.
		double sunset = sunAngleTime(SUN_RISE_ANGLE, t[4], false);
		return new double[] { sunAngleTime(method[0], t[0], true),
				sunAngleTime(SUN_RISE_ANGLE, t[1], true), midDay(t[2]), asrTime(t[3]), sunset,
				method[1] > 0 ? sunAngleTime(method[1], t[5], false) : sunset,
				sunAngleTime(method[2], t[6], false) };
	}

	/**
	 * Where the night is short, Fajr and Isha by angle come no further from sunrise and sunset
	 * than angle/60 of the night.
	 */
	private void adjustHighLatitudes(double[] times) {
		// Sunrise 4 and sunset 22 give fixHour(-18) = 6 hours of night. A Fajr angle of 18 allows
		// 1.8 hours of that, so a missing or earlier Fajr becomes 2.2, shown as 02:12.
		double night = fixHour(times[1] - times[4]);
		double fajrPortion = method[0] / 60 * night;
		if (Double.isNaN(times[0]) || fixHour(times[1] - times[0]) > fajrPortion) {
			times[0] = times[1] - fajrPortion;
		}
		double ishaPortion = method[2] / 60 * night;
		if (method[3] == 0
				&& (Double.isNaN(times[6]) || fixHour(times[6] - times[4]) > ishaPortion)) {
			times[6] = times[4] + ishaPortion;
		}
	}

	private double midDay(double t) {
		// fixHour brings noon back into 0..24 when the equation of time has wrapped to near 24.
		return fixHour(12 - sunPosition(julianDate + t / 24)[1]);
	}

	/**
	 * The time at which the sun is angle degrees below the horizon, before noon when ccw.
	 */
	private double sunAngleTime(double angle, double t, boolean ccw) {
		double decl = sunPosition(julianDate + t / 24)[0];
		// Where the sun never reaches the angle, the acos argument leaves [-1, 1] and gives NaN,
		// which format shows as dashes.
		double hours = Math.toDegrees(Math.acos((-dsin(angle) - dsin(decl) * dsin(latitude))
				/ (dcos(decl) * dcos(latitude)))) / 15;
		return midDay(t) + (ccw ? -hours : hours);
	}

	private double asrTime(double t) {
		double decl = sunPosition(julianDate + t / 24)[0];
		// At the equator with decl 0 and asrShadow 1, atan(1/1) = 45°, which sunAngleTime turns
		// into 45/15 = 3 hours after noon.
		double altitude = Math.toDegrees(Math.atan(1 / (asrShadow
				+ Math.tan(Math.toRadians(Math.abs(latitude - decl))))));
		// Negated because sunAngleTime takes degrees below the horizon.
		return sunAngleTime(-altitude, t, false);
	}

	/**
	 * The sun's declination in degrees and the equation of time in hours at the Julian date.
	 */
	private static double[] sunPosition(double jd) {
		double d = jd - 2451545.0;
		double g = fixAngle(357.529 + 0.98560028 * d);
		double q = fixAngle(280.459 + 0.98564736 * d);
		double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
		double e = 23.439 - 0.00000036 * d;
		double ra = fixHour(Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15);
		double decl = Math.toDegrees(Math.asin(dsin(e) * dsin(l)));
		return new double[] { decl, q / 15 - ra };
	}

	private static double julian(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4);
		// For 2000-01-01: year 1999, month 13, a = 19, b = -13, and 2452653 + 428 + 1 - 13 -
		// 1524.5 = 2451544.5.
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b
				- 1524.5;
	}

	private static String format(double time) {
		if (Double.isNaN(time)) {
			return "-----";
		}
		// Adding half a minute before flooring rounds to the nearest minute: 12.9999 gives 780
		// minutes, 13:00, and 24.2 wraps to 0.2, 00:12.
		int minutes = (int) Math.floor(fixHour(time + 0.5 / 60) * 60);
		return Function.zeroString(minutes / 60) + ":" + Function.zeroString(minutes % 60);
	}

	private static double dsin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	private static double dcos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	private static double fixAngle(double a) {
		// -10 becomes 350; fixHour does the same with 24.
		return a - 360 * Math.floor(a / 360);
	}

	private static double fixHour(double h) {
		return h - 24 * Math.floor(h / 24);
	}
}
