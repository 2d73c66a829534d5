/*
 * Static helpers for a daily worship tracker: a bearing toward a fixed coordinate, a blocking HTTP
 * GET, Gregorian and Islamic date conversion with a day offset, and per-day storage of activity
 * lists as JSON files. saveDailyActivity writes one .dat file per date, named year-month-day from
 * Calendar fields, and getTodayDailyActivities reads the same name back. generateReport walks a
 * date range through getTodayDailyActivities and counts the done items. getFolder supplies the
 * shared root for those files and for the zzz.asd marker used by isNew, savePaidCounter and
 * getPaidCounter.
 */
package com.calvirio.muslimdaily.tools;

import android.os.Environment;
import android.widget.ArrayAdapter;

import com.calvirio.muslimdaily.entity.Daily;
import com.calvirio.muslimdaily.entity.Report;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Function {
	/**
	 * getFolder uses this name at two levels, so files land in a folder nested inside a folder of
	 * the same name.
	 */
	public static final String folderName = "mDailyNN";
	public static final String folderReport = "report";

	/**
	 * Computes the initial great-circle bearing in degrees, clockwise from north, from (lat, lng)
	 * to the fixed point MLAT/MLONG. atan only yields -90..90, so the branches below choose the
	 * correct half of the circle.
	 */
	public static double qibla(double lat, double lng)
    {
        double MLONG = 39.823333d;
        double MLAT = 21.42333d;
        double deg2rad = Math.PI/180;

        double sinDiff = Math.sin((MLONG-lng)*deg2rad);
        double cosLat = Math.cos(lat*deg2rad);
        double upperNum = cosLat*Math.tan(MLAT*deg2rad);
        double lowerNum = Math.sin(lat*deg2rad)*Math.cos((MLONG-lng)*deg2rad);
        double lowerDen = upperNum - lowerNum;
        // The single-argument atan loses the quadrant; the longitude test and the sign of lowerDen
        // below restore it.
        double rad = Math.atan(sinDiff/lowerDen);
        double bearing = rad*(180.0/Math.PI);
        if(bearing <0.0)bearing += 360.0d;

        // When lng lies less than 180 degrees west of MLONG, the target is to the east, so a
        // result over 180 is folded back into 0..180.
        if(lng < MLONG && lng > (MLONG-180)){
            if(bearing > 180.0){
                bearing -= 180.0;
            }
        }else if(lowerDen < 0){
            // Otherwise a negative denominator puts the bearing in 180..270, e.g. 15 becomes 195.
            bearing += 180.0;
        }

        // Keeps the result under 360 after the 180 shift, e.g. 300 plus 180 gives 480, which is
        // reduced to 120.
        if(bearing > 360.0){
            bearing -= 360;
        }
        return bearing;
    }

	/**
	 * Runs synchronously on the calling thread and returns the whole body as text. It returns null
	 * when there is no entity or an IOException occurs, so callers must check for null.
	 */
	public static String retrieve(String url){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse getResponse = httpClient.execute(httpGet);
			HttpEntity getResponseEntity = getResponse.getEntity();
			if (getResponseEntity != null) {
				return EntityUtils.toString(getResponseEntity);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Left-pads to two digits by prefixing "00" and keeping the last two characters, e.g. 7 gives
	 * "007" and then "07". For 123, "0123" gives "23", so only the last two digits survive.
	 */
	public static String zeroString(int c){
		String s = "00"+c;
		return s.substring(s.length()-2);
	}

	/**
	 * Calendar days from the date of d to the date of d2, whatever the times of day and clock
	 * changes between them. Negative when d2 is before d.
	 */
	public static int subtractDate(Date d, Date d2){
		return Days.daysBetween(LocalDate.fromDateFields(d), LocalDate.fromDateFields(d2)).getDays();
	}
	
	/**
	 * For each of eleven activity names, counts how many days from from to to inclusive have that
	 * item marked done. Each Report starts at 0 with the day total jumlah, e.g. the 1st to the 7th
	 * gives 6 + 1 = 7.
	 */
	public static ArrayList<Report> generateReport(Calendar from, Calendar to){
		ArrayList<Report> list = new ArrayList<Report>();
		
		int jumlah = subtractDate(from.getTime(), to.getTime())+1;
		
		Report fajr = new Report("Fajr", 0, jumlah);
		Report dhuhr = new Report("Dhuhr", 0, jumlah);
		Report asr = new Report("Asr", 0, jumlah);
		Report maghrib = new Report("Maghrib", 0, jumlah);
		Report isha = new Report("Isha", 0, jumlah);
		
		Report tahajud = new Report("Shalah Tahajud", 0, jumlah);
		Report witr = new Report("Shalah Witr", 0, jumlah);
		Report dhuha = new Report("Shalah Dhuha", 0, jumlah);
		Report shaum = new Report("Shaum", 0, jumlah);
		Report recite = new Report("Recite Al-Quran", 0, jumlah);
		Report speech = new Report("Religious Speech", 0, jumlah);
		
		// The new Calendar copies only the start date, so stepping it leaves the caller's from
		// unchanged; its time of day stays the current time.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, from.get(Calendar.YEAR));
		c.set(Calendar.MONTH, from.get(Calendar.MONTH));
		c.set(Calendar.DAY_OF_MONTH, from.get(Calendar.DAY_OF_MONTH));
		for (int i = 0; i < jumlah; i++) {
			// A day with no saved file yields the five default not-done prayers, so it adds to the
			// day total but to no count.
			ArrayList<Daily> list1 = getTodayDailyActivities(c);

			for (int j = 0; j < list1.size(); j++) {
				Daily daily = list1.get(j);
				// Only done items count. A name matching no branch is ignored, and repeated
				// entries with one name on the same day each add one.
				if (daily.done) {
					if (daily.name.equals("Fajr")) {
						fajr.count++;
					}else if (daily.name.equals("Dhuhr")) {
						dhuhr.count++;
					}else if (daily.name.equals("Asr")) {
						asr.count++;
					}else if (daily.name.equals("Maghrib")) {
						maghrib.count++;
					}else if (daily.name.equals("Isha")) {
						isha.count++;
					} else

					if (daily.name.equals("Shalah Tahajud")) {
						tahajud.count++;
					}else if (daily.name.equals("Shalah Witr")) {
						witr.count++;
					}else if (daily.name.equals("Shalah Dhuha")) {
						dhuha.count++;
					}else if (daily.name.equals("Shaum")) {
						shaum.count++;
					}else if (daily.name.equals("Recite Al-Quran")) {
						recite.count++;
					}else if (daily.name.equals("Religious Speech")) {
						speech.count++;
					}
				}
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// The five prayers are always returned, even with a zero count; the optional activities
		// appear only when done at least once.
		list.add(fajr);
		list.add(dhuhr);
		list.add(asr);
		list.add(maghrib);
		list.add(isha);
		
		if (tahajud.count>0) {
			list.add(tahajud);
		}
		if (witr.count>0) {
			list.add(witr);
		}
		if (dhuha.count>0) {
			list.add(dhuha);
		}
		if (shaum.count>0) {
			list.add(shaum);
		}
		if (recite.count>0) {
			list.add(recite);
		}
		if (speech.count>0) {
			list.add(speech);
		}
		
		return list;
	}

	/**
	 * First shifts g by dif days in place, which changes the caller's Calendar. It then rebuilds
	 * that date at midnight in the Gregorian chronology and converts it to Islamic.
	 */
	public static DateTime greToHijri(Calendar g, int dif){
		g.add(Calendar.DAY_OF_MONTH, dif);
		
		Date gt = g.getTime();
		DateTime gre = new DateTime(g.get(Calendar.YEAR), gt.getMonth()+1, gt.getDate(), 0, 0, 0, 0, GregorianChronology.getInstance());
		return gre.toDateTime(IslamicChronology.getInstance());
	}

	/**
	 * Builds the Islamic date at midnight, converts it to Gregorian, then moves it back dif days,
	 * the opposite direction of greToHijri's offset.
	 */
	public static DateTime hijriToGre(int y, int m, int d, int dif){
		DateTime date = new DateTime(y, m, d, 0, 0, 0, 0, IslamicChronology.getInstance());
		DateTime date2 = date.withChronology(GregorianChronology.getInstance());
		date2 = date2.plusDays(-dif);
		return date2;
	}
	
	/**
	 * Months are 1-based while iMonthNames is indexed from 0, so month 9 reads entry 8; the result
	 * is day, month name, year and "H".
	 */
	public static String hijriString(DateTime date2){
		String monthName = DateHigri.iMonthNames[date2.getMonthOfYear()-1];
		return date2.getDayOfMonth() + " " + monthName + " " +date2.getYear() + "H";
	}

	public static int dateDiff(DateTime start, DateTime end){
		return Days.daysBetween(start, end).getDays();
	}

	/**
	 * Parses the whole content of zzz.asd as a decimal long. A missing file, or any read or parse
	 * failure, yields 0.
	 */
	public static long getPaidCounter(){
		File folder = getFolder();
		File paidfolder = new File(folder, "zzz.asd");
		if(paidfolder.exists()){
			try {
				FileInputStream fileInputStream = new FileInputStream(paidfolder);
				byte[] buffer = new byte[fileInputStream.available()];
				fileInputStream.read(buffer);

				String s = new String(buffer);
				return Long.parseLong(s);
			} catch (Exception e) {
			}
		}
		return 0l;
	}
	
	/**
	 * Writes the current time in milliseconds to zzz.asd only when the file is absent, so later
	 * calls keep the first stored value.
	 */
	public static void savePaidCounter(){
		File folder = getFolder();
		File paidfolder = new File(folder, "zzz.asd");
		if(!paidfolder.exists()){
			try{
				paidfolder.createNewFile();
				FileOutputStream fos = new FileOutputStream(paidfolder);
				String s = ""+System.currentTimeMillis();
				fos.write(s.getBytes());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true until savePaidCounter has created zzz.asd in getFolder.
	 */
	public static boolean isNew() {
		File folder = getFolder();
		File paidfolder = new File(folder, "zzz.asd");
		if(paidfolder.exists()){
			return false;
		}
		return true;
	}

	// Returns <external storage>/mDailyNN/mDailyNN, or null when storage is not mounted
	public static File getFolder() {
		boolean externalStorageAvailable = false;
		File folder = null;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			externalStorageAvailable = true;
		}

		if (externalStorageAvailable) {
			File baseDir = Environment.getExternalStorageDirectory();
			folder = new File(baseDir, folderName);
			if (!folder.exists()) {
				folder.mkdir();
			}

			// The inner folder is only attempted when the outer one exists; otherwise the outer
			// path is returned as it is.
			if (folder.exists()) {
				folder = new File(folder, folderName);
				if (!folder.exists()) {
					folder.mkdir();
				}
			}
		}
		return folder;
	}

	/**
	 * Joins the string form of every adapter item into a JSON array and overwrites the file for
	 * the date. The reader parses each element as an object with the keys read in
	 * getTodayDailyActivities, so Daily's string form must be such an object.
	 */
	public static void saveDailyActivity(Calendar cal, ArrayAdapter<Daily> adapter) {
		StringBuffer s = new StringBuffer();
		s.append("[");
		for (int i = 0; i < adapter.getCount(); i++) {
			Daily daily = adapter.getItem(i);
			if (i != 0) {
				s.append(",");
			}
			s.append(daily);
		}
		s.append("]");
		File folder = getFolder();
		// Calendar.MONTH is zero-based, so the first of January in year Y is named Y-0-1.
		// getTodayDailyActivities must build the name the same way.
		String d = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-"
				+ cal.get(Calendar.DAY_OF_MONTH);
		File dai = new File(folder, d + ".dat");
		if (!dai.exists()) {
			try {
				dai.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (dai.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(dai);
				fos.write(s.toString().getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the saved list for the date, or the five default prayers when no file exists. If the
	 * file exists but fails to read or parse, it returns the items parsed so far, which may be
	 * none.
	 */
	public static ArrayList<Daily> getTodayDailyActivities(Calendar cal) {
		ArrayList<Daily> list = new ArrayList<Daily>();
		File folder = getFolder();
		String d2 = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-"
				+ cal.get(Calendar.DAY_OF_MONTH);
		File dai2 = new File(folder, d2 + ".dat");
		if (dai2.exists()) {
			try {
				FileInputStream fileInputStream = new FileInputStream(dai2);
				byte[] buffer = new byte[fileInputStream.available()];
				fileInputStream.read(buffer);
				fileInputStream.close();

				String s1 = new String(buffer);
				JSONArray json = new JSONArray(s1);

				for (int i = 0; i < json.length(); i++) {
					JSONObject jObject = json.getJSONObject(i);
					Daily d = new Daily();
					// Every key except title must be present; otherwise getString or getInt throws
					// JSONException and parsing stops at this item.
					d.name = jObject.getString("name");
					d.description = jObject.getString("description");
					d.done = jObject.getBoolean("done");
					d.dai = jObject.getString("dai");
					d.place = jObject.getString("place");
					d.contentCeramah = jObject.getString("content");
					d.startSurah = jObject.getInt("startSurah");
					d.startAyyah = jObject.getInt("startAyyah");
					d.endSurah = jObject.getInt("endSurah");
					d.endAyyah = jObject.getInt("endAyyah");
					if (jObject.has("title")) {
						d.title = jObject.getString("title");
					}
					list.add(d);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			list.add(new Daily("Fajr", "Not Done", false));
			list.add(new Daily("Dhuhr", "Not Done", false));
			list.add(new Daily("Asr", "Not Done", false));
			list.add(new Daily("Maghrib", "Not Done", false));
			list.add(new Daily("Isha", "Not Done", false));
		}
		return list;
	}
}
