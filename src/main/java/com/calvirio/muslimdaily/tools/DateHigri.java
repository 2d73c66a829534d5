/*
 * Supplies the Hijri month names, so a 1-based month m is shown as iMonthNames[m - 1], as
 * AppTestBase.hijri does.
 */
package com.calvirio.muslimdaily.tools;

public class DateHigri {
	/**
	 * The Hijri months, Muharram first.
	 */
	public static final String[] iMonthNames = { "Muharram", "Safar", "Rabi'ul Awwal",
			"Rabi'ul Akhir", "Jumadil Awwal", "Jumadil Akhir", "Rajab", "Sha'ban", "Ramadan",
			"Shawwal", "Dhul Qa'dah", "Dhul Hijjah" };
}
