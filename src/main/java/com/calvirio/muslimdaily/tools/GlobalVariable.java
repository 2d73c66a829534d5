/*
 * Keeps one process-wide instance that holds the user's settings, read from and written to the
 * private "settings" preferences. It also holds fixed lists: the 114 surah names, built once in a
 * static block, and the holidays added by the constructor. Screens read the fields after
 * getSettings has filled them, change them directly, then call saveSettings to store them. The
 * trial checks ask Function for the counter time and compare it with fourteen days. The remaining
 * getters and setters are a handoff: one screen stores a Daily, a reading range or report dates,
 * and the screen it starts reads them back.
 */
package com.calvirio.muslimdaily.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvirio.muslimdaily.entity.Daily;
import com.calvirio.muslimdaily.entity.Holiday;
import com.calvirio.muslimdaily.entity.Surah;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The stored settings, the trial, the fixed lists, and what one screen hands to the next.
 */
public class GlobalVariable {
	/**
	 * False in this lite build: adding activities, the summary report and the adhan choice stay
	 * closed, and the adhan sound lasts only for the trial.
	 */
	public static final boolean PAID = false;
	/**
	 * 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms. A counter made 13 days ago is 1,123,200,000 ms
	 * old and still inside the trial; one made 15 days ago is past it.
	 */
	private static final long TRIAL_MILLIS = 14 * 24 * 60 * 60 * 1000L;

	/**
	 * The 114 surahs in order: index = surah number - 1.
	 */
	public static final ArrayList<Surah> listSurahs = new ArrayList<Surah>();
	static {
		String[] names = { "Al-Fatihah", "Al-Baqarah", "Ali 'Imran", "An-Nisa", "Al-Ma'idah",
				"Al-An'am", "Al-A'raf", "Al-Anfal", "At-Taubah", "Yunus", "Hud", "Yusuf",
				"Ar-Ra'd", "Ibrahim", "Al-Hijr", "An-Nahl", "Al-Isra", "Al-Kahf", "Maryam",
				"Ta Ha", "Al-Anbiya", "Al-Hajj", "Al-Mu'minun", "An-Nur", "Al-Furqan",
				"Asy-Syu'ara", "An-Naml", "Al-Qasas", "Al-'Ankabut", "Ar-Rum", "Luqman",
				"As-Sajdah", "Al-Ahzab", "Saba", "Fatir", "Ya Sin", "As-Saffat", "Sad",
				"Az-Zumar", "Ghafir", "Fussilat", "Asy-Syura", "Az-Zukhruf", "Ad-Dukhan",
				"Al-Jasiyah", "Al-Ahqaf", "Muhammad", "Al-Fath", "Al-Hujurat", "Qaf",
				"Az-Zariyat", "At-Tur", "An-Najm", "Al-Qamar", "Ar-Rahman", "Al-Waqi'ah",
				"Al-Hadid", "Al-Mujadilah", "Al-Hasyr", "Al-Mumtahanah", "As-Saff",
				"Al-Jumu'ah", "Al-Munafiqun", "At-Tagabun", "At-Talaq", "At-Tahrim", "Al-Mulk",
				"Al-Qalam", "Al-Haqqah", "Al-Ma'arij", "Nuh", "Al-Jinn", "Al-Muzzammil",
				"Al-Muddassir", "Al-Qiyamah", "Al-Insan", "Al-Mursalat", "An-Naba",
				"An-Nazi'at", "'Abasa", "At-Takwir", "Al-Infitar", "Al-Mutaffifin",
				"Al-Insyiqaq", "Al-Buruj", "At-Tariq", "Al-A'la", "Al-Gasyiyah", "Al-Fajr",
				"Al-Balad", "Asy-Syams", "Al-Lail", "Ad-Duha", "Asy-Syarh", "At-Tin",
				"Al-'Alaq", "Al-Qadr", "Al-Bayyinah", "Az-Zalzalah", "Al-'Adiyat", "Al-Qari'ah",
				"At-Takasur", "Al-'Asr", "Al-Humazah", "Al-Fil", "Quraisy", "Al-Ma'un",
				"Al-Kausar", "Al-Kafirun", "An-Nasr", "Al-Lahab", "Al-Ikhlas", "Al-Falaq",
				"An-Nas" };
		// Filled in this order when the class loads, so list position plus one is the surah
		// number; Al-Baqarah sits at index 1.
		for (String name : names) {
			listSurahs.add(new Surah(name));
		}
	}

	/**
	 * Created on the first getInstance and kept for the life of the process; the settings fields
	 * hold Java defaults until getSettings runs.
	 */
	private static GlobalVariable instance;

	public double latitude;
	public double longitude;
	public int calculationMethod;
	public int juristicMethod;
	// prayer alarms: 0 off, 1 on
	public int fajr;
	public int dhuhr;
	public int asr;
	public int maghrib;
	public int isha;
	// minutes, 0 to -29
	public int notifEarlier;
	public int adhanSound;
	// days, -10 to 10
	public int hijriCorrection;
	// index into TimeZone.getAvailableIDs()
	public int timeZone;

	/**
	 * The holidays of the Hijri year, ordered by month, then date.
	 */
	public ArrayList<Holiday> holidays = new ArrayList<Holiday>();

	private Daily daily;
	private int startSurah;
	private int startAyyah;
	private int endSurah;
	private int endAyyah;
	private Calendar startCalendar;
	private Calendar endCalendar;

	/**
	 * Added in month order, then by date within a month, as the holidays field promises; a new
	 * holiday must be inserted at its place rather than appended.
	 */
	private GlobalVariable() {
		holidays.add(new Holiday(1, 1, "Islamic New Year"));
		holidays.add(new Holiday(10, 1, "Ashura"));
		holidays.add(new Holiday(12, 3, "Mawlid"));
		holidays.add(new Holiday(27, 7, "Isra Mi'raj"));
		holidays.add(new Holiday(1, 9, "Ramadan"));
		holidays.add(new Holiday(1, 10, "Eid al-Fitr"));
		holidays.add(new Holiday(10, 12, "Eid al-Adha"));
	}

	/**
	 * synchronized, so two threads calling at once cannot each create an instance.
	 */
	public static synchronized GlobalVariable getInstance() {
		if (instance == null) {
			instance = new GlobalVariable();
		}
		return instance;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Loads the stored settings; on the first start, the five alarms are on and the time zone is
	 * the device's own.
	 */
	public void getSettings(Context context) {
		SharedPreferences p = preferences(context);
		// Coordinates are stored as strings because SharedPreferences has no double type;
		// parseDouble reads back what String.valueOf wrote, and a missing value gives 0.
		latitude = Double.parseDouble(p.getString("latitude", "0"));
		longitude = Double.parseDouble(p.getString("longitude", "0"));
		calculationMethod = p.getInt("calculationMethod", 0);
		juristicMethod = p.getInt("juristicMethod", 0);
		fajr = p.getInt("fajr", 1);
		dhuhr = p.getInt("dhuhr", 1);
		asr = p.getInt("asr", 1);
		maghrib = p.getInt("maghrib", 1);
		isha = p.getInt("isha", 1);
		notifEarlier = p.getInt("notifEarlier", 0);
		adhanSound = p.getInt("adhanSound", 0);
		hijriCorrection = p.getInt("hijriCorrection", 0);
		// The stored index names a zone only while getAvailableIDs returns the same list; indexOf
		// gives -1 when the device zone's ID is not in it.
		timeZone = p.getInt("timeZone", Arrays.asList(TimeZone.getAvailableIDs())
				.indexOf(TimeZone.getDefault().getID()));
	}

	public void saveSettings(Context context) {
		// The keys must match those getSettings reads. commit writes synchronously, and its
		// success result is ignored.
		preferences(context).edit().putString("latitude", String.valueOf(latitude))
				.putString("longitude", String.valueOf(longitude))
				.putInt("calculationMethod", calculationMethod)
				.putInt("juristicMethod", juristicMethod).putInt("fajr", fajr)
				.putInt("dhuhr", dhuhr).putInt("asr", asr).putInt("maghrib", maghrib)
				.putInt("isha", isha).putInt("notifEarlier", notifEarlier)
				.putInt("adhanSound", adhanSound).putInt("hijriCorrection", hijriCorrection)
				.putInt("timeZone", timeZone).commit();
	}

	/**
	 * True until the trial counter exists.
	 */
	public boolean isNew(Context context) {
		return Function.isNew();
	}

	/**
	 * Starts the trial clock; a counter already made is kept.
	 */
	public void createPaidCounter(Context context) {
		Function.savePaidCounter();
	}

	/**
	 * True once 14 days have passed since the trial counter was made, or when there is none.
	 */
	public boolean isFinishLiteVersion(Context context) {
		// When PAID is true this is always false, so the trial never ends.
		return !PAID && System.currentTimeMillis() - Function.getPaidCounter() > TRIAL_MILLIS;
	}

	/**
	 * Set by one screen before it starts another and read there; nothing here clears it, so a
	 * value stays until it is replaced.
	 */
	public Daily getDaily() {
		return daily;
	}

	public void setDaily(Daily daily) {
		this.daily = daily;
	}

	/**
	 * SelectSurahActivity opens on these values and shows a surah of -1 as the first surah.
	 */
	public int getStartSurah() {
		return startSurah;
	}

	public void setStartSurah(int startSurah) {
		this.startSurah = startSurah;
	}

	public int getStartAyyah() {
		return startAyyah;
	}

	public void setStartAyyah(int startAyyah) {
		this.startAyyah = startAyyah;
	}

	public int getEndSurah() {
		return endSurah;
	}

	public void setEndSurah(int endSurah) {
		this.endSurah = endSurah;
	}

	public int getEndAyyah() {
		return endAyyah;
	}

	public void setEndAyyah(int endAyyah) {
		this.endAyyah = endAyyah;
	}

	/**
	 * ReportFilter sets both ends, at midnight, before it starts SummaryActivity, which reads
	 * them.
	 */
	public Calendar getStartCalendar() {
		return startCalendar;
	}

	public void setStartCalendar(Calendar startCalendar) {
		this.startCalendar = startCalendar;
	}

	public Calendar getEndCalendar() {
		return endCalendar;
	}

	public void setEndCalendar(Calendar endCalendar) {
		this.endCalendar = endCalendar;
	}
}
