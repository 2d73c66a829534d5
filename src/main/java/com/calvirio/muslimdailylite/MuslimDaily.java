/*
 * Main screen of the app: it shows one day's prayer times, Gregorian and Hijri dates, and live
 * countdowns to the next prayer and the next Islamic holiday, and it opens other screens and
 * sharing. Settings come from the GlobalVariable singleton and are copied into fields in onCreate,
 * onResume and onAttachedToWindow. reset() then derives gmtDiff, and refresh() redraws the day
 * that is dif days from today. A background thread started in onPostCreate loops until onDestroy
 * sets destroyed, recomputing both countdowns about once a second and passing the text to the UI
 * thread through runOnUiThread. Network location fixes update the stored coordinates, redraw the
 * day and look up a place name on another thread, whose results come back through handler.
 */
package com.calvirio.muslimdailylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.calvirio.muslimdaily.entity.Holiday;
import com.calvirio.muslimdaily.tools.Function;
import com.calvirio.muslimdaily.tools.GlobalVariable;
import com.calvirio.muslimdailylite.service.AlarmService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for every button, the body of the countdown thread and
 * the receiver of network location fixes.
 */
public class MuslimDaily extends Activity implements View.OnClickListener, Runnable, LocationListener{
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_PAID = 0;
	
	private TextView imsa;
	private TextView fajr;
	private TextView dhuhr;
	private TextView asr;
	private TextView maghrib;
	private TextView isha;
	private TextView counterHoliday;
	private TextView counterPrayer;
	private TextView holiday;
	private TextView prayer;
	private TextView coordinat;
	private TextView timeZone;
	private TextView hijri;
	private TextView gre;
	private Button prevButton;
	
	private Button nextButton;
	private Button qiblaButton;
	private Button reportButton;
	private Button settingButton;
	private Button share;
	private ImageView facebook;
	private TextView placeText;
	private TextView placeName;
	/**
	 * Days away from today for the date drawn by refresh; previous and next move it by one, and
	 * reset puts it back to 0.
	 */
	int dif = 0;
	
	private int calcMethod;
	private int juristicMethod;
	private double latitude;
	private double longitude;
	/**
	 * Hours ahead of UTC, passed to PrayTime.getPrayerTimes; only reset assigns it.
	 */
	private double gmtDiff;
	
	/**
	 * Days of Hijri correction passed to Function.greToHijri for both the holiday countdown and
	 * the Hijri date label.
	 */
	int correction = 0;
	
	private LocationManager locationManager;
	
	/**
	 * Created on the main thread in onCreate, so runnables posted from the geocoding and sharing
	 * threads run on the UI thread.
	 */
	private Handler handler;
	
	/**
	 * Volatile so the countdown thread sees the write made by onDestroy on the main thread and
	 * leaves its loop.
	 */
	private volatile boolean destroyed;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Full-screen flags and the no-title feature are set before setContentView, because
        // requestWindowFeature throws once content has been set.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.prayertime);

        imsa = (TextView) findViewById(R.id.imsa);
        fajr = (TextView) findViewById(R.id.fajr);
        dhuhr = (TextView) findViewById(R.id.dhuhr);
        asr = (TextView) findViewById(R.id.asr);
        maghrib = (TextView) findViewById(R.id.maghrib);
        isha = (TextView) findViewById(R.id.isha);
        counterHoliday = (TextView) findViewById(R.id.counterHoliday);
        holiday = (TextView) findViewById(R.id.holiday);
        counterPrayer = (TextView) findViewById(R.id.counterPrayer);
        prayer = (TextView) findViewById(R.id.prayer);
        coordinat = (TextView) findViewById(R.id.coordinat);
        timeZone = (TextView) findViewById(R.id.timezone);
        hijri = (TextView) findViewById(R.id.hijri);
        gre = (TextView) findViewById(R.id.gre);

        prevButton = (Button) findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        qiblaButton = (Button) findViewById(R.id.qiblaButton);
        qiblaButton.setOnClickListener(this);

        reportButton = (Button) findViewById(R.id.reportButton);
        reportButton.setOnClickListener(this);

        settingButton = (Button) findViewById(R.id.settingButton);
        settingButton.setOnClickListener(this);

        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(this);
        
        // Loads stored settings into the GlobalVariable singleton before its fields are copied
        // below.
        GlobalVariable.getInstance().getSettings(this);
        
        latitude = GlobalVariable.getInstance().latitude;
		longitude = GlobalVariable.getInstance().longitude;
		
		correction = GlobalVariable.getInstance().hijriCorrection;

		calcMethod = GlobalVariable.getInstance().calculationMethod;
		juristicMethod = GlobalVariable.getInstance().juristicMethod;
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of zero means every network fix reaches onLocationChanged,
        // which saves the coordinates and redraws.
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0, this);
        
        // reset() sets gmtDiff, which countDownPrayer needs. It runs here so the value is set
        // before onPostCreate starts the background loop.
        reset();
		
		
		handler = new Handler();
        
        facebook = (ImageView) findViewById(R.id.facebook);
        facebook.setOnClickListener(this);
        
        
        placeText = (TextView) findViewById(R.id.placeText);
        placeName = (TextView) findViewById(R.id.placeName);
        
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	// The countdown thread starts here, after onCreate has set gmtDiff, and runs until
    	// onDestroy.
    	new Thread(this).start();
    	
    	// On the lite build the upgrade dialog shows only when isNew reports true, and
    	// createPaidCounter runs right after it is shown.
    	if (!GlobalVariable.PAID && GlobalVariable.getInstance().isNew(this)){
    		showDialog(DIALOG_PAID);
    		GlobalVariable.getInstance().createPaidCounter(this);
    	}
    }
    
    /**
     * Finds the next holiday in GlobalVariable.holidays by comparing rough Hijri day numbers,
     * builds its full date in IslamicChronology for this year or the next, and posts the day count
     * to the UI thread. It is called from the countdown thread. holidays must hold at least one
     * entry, because an entry is read even when the scan finds no match.
     */
    public void countDownHolidays (){
    	
    	Calendar tanggalNow = Calendar.getInstance();
    	// Today's Hijri date with the correction applied; its year is the starting year for the
    	// holiday date.
    	DateTime hijriNow = Function.greToHijri(tanggalNow, correction);
    	
    	ArrayList<Holiday> holidays = GlobalVariable.getInstance().holidays;
		
		int selisih = -1;
		int index = 0;
		int year = hijriNow.getYear();
		// rough day-of-year value (30 days per month) used only for ordering
		int total = hijriNow.getDayOfMonth() + hijriNow.getMonthOfYear() * 30;
		// The scan stops at the first holiday on or after today, so it finds the nearest one only
		// when holidays is ordered by month and then day. Example: on 15 Ramadan, total is 15 + 9
		// * 30 = 285; a holiday on 1 Shawwal gives 1 + 10 * 30 = 301, which is at least 285, so it
		// is chosen.
		for (int i = 0 ; i<holidays.size() && selisih == -1; i++){
			Holiday holiday = holidays.get(i);
			int totalHoliday = holiday.date + holiday.month * 30;
			
			if (totalHoliday >= total){
				index = i;
				selisih = 1;
			}
		}
		// no holiday left this year: count down to the first one of next year
		if (selisih == -1){
			year++;
		}
		
		// When nothing matched, index is still 0, so the first listed holiday is used with the
		// year already advanced.
		final Holiday holiday = holidays.get(index);
		DateTime holidayDate = new DateTime(year, holiday.month, holiday.date, 0, 0, 0, 0, IslamicChronology.getInstance());
		
		final int days = Function.dateDiff(hijriNow, holidayDate);
    			
		runOnUiThread(new Runnable() {
			public void run() {
				// A day count of zero or less is taken to mean the holiday is today.
				if (days > 0){
					counterHoliday.setText(String.valueOf(days)+" days");
					MuslimDaily.this.holiday.setText("to "+holiday.description);
				}else{
					counterHoliday.setText("Welcome to "+holiday.description);
					MuslimDaily.this.holiday.setText("");
				}
			}
		 });
		
    }
    
    /**
     * Computes today's times with the stored methods, finds the first prayer later than the
     * current second, and posts the remaining time as HH:MM:SS with that prayer's name. Only the
     * countdown thread calls it, and each call builds a fresh PrayTime.
     */
    public void countDownPrayer (){
    	PrayTime prayers = new PrayTime();
        prayers.setTimeFormat(prayers.Time24);
        prayers.setCalcMethod(calcMethod);
        prayers.setAsrJuristic(juristicMethod);
        prayers.setAdjustHighLats(prayers.AngleBased);
        int[] offsets = {0, 0, 0, 0, 0, 0, 0}; 
        prayers.tune(offsets);

        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        
        // Same settings and gmtDiff as refresh, but always for today, whatever dif is.
        ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, gmtDiff);
        
        
        
        // These are seconds since midnight, in the device's default time zone. The prayer times
        // are computed at the offset gmtDiff, so the countdown is only correct when the two
        // agree.
        int secondsNow = now.getHours() * 3600 + now.getMinutes() * 60 + now.getSeconds();
        // -1 means no later prayer has been found yet; the loop condition ends the scan as soon as
        // a value is set, so only the earliest later prayer is kept.
        int secondsLeft = -1;
        int idx = 0;
        for (int i = 0 ; i <prayerTimes.size() && secondsLeft == -1; i++){
        	// sunrise and sunset are not prayers
        	if (i == 1 || i == 4) continue;
        	
        	String praystr = prayerTimes.get(i);
        	String[] prays = praystr.split(":");
    		
    		String hstr = prays[0];
    		String mstr = prays[1];
    		int hint = Integer.parseInt(hstr);
    		int mint = Integer.parseInt(mstr);
    		int secondsPray = hint * 3600 + mint * 60;
    		// The comparison is strict: at exactly 15:20:00, secondsNow equals an Asr time of
    		// 55200, so the countdown moves on to the next prayer.
    		if (secondsPray > secondsNow){
    			// Example: at 13:05:30, secondsNow is 47130. Asr at 15:20 is 55200, so the difference
    			// is 8070, shown as 02:14:30.
    			secondsLeft = secondsPray - secondsNow;
    			idx = i;
    		}
        	
        }
        
        // all prayers passed today: count down to tomorrow's fajr
        if (secondsLeft == -1){
        	// Tomorrow's fajr is taken as today's fajr time plus one day. For example, fajr at
        	// 04:30 gives 16200 + 86400 = 102600, and at 21:00:00 (75600) that leaves 27000
        	// seconds, shown as 07:30:00. idx is still 0, so the label names fajr.
        	String praystr = prayerTimes.get(0);
        	String[] prays = praystr.split(":");
    		
    		String hstr = prays[0];
    		String mstr = prays[1];
    		int hint = Integer.parseInt(hstr);
    		int mint = Integer.parseInt(mstr);
    		int secondsPray = hint * 3600 + mint * 60 + 24 * 3600;
    		secondsLeft = secondsPray - secondsNow;
        }
        
        int hour = secondsLeft / 3600;
        int menit = secondsLeft % 3600;
        int minute = menit / 60;
        int second = menit % 60;
        
        // idx is copied into a final local so the UI runnable can read it; hour, minute, second
        // and prayers are used there as effectively final locals.
        final int id = idx;
        
        runOnUiThread(new Runnable() {
			public void run() {
				counterPrayer.setText(
	        			Function.zeroString(hour)+":"+Function.zeroString(minute)+":"+Function.zeroString(second));
	        		// Takes the name at the same index as the chosen time in the list from
	        		// getPrayerTimes.
	        		prayer.setText("to "+prayers.getTimeNames().get(id));
			}
		 });
    }
    
    /**
     * Looks up a place name for the current coordinates, running the HTTP request on a new thread
     * so the main thread is not blocked, and posts the label text through handler. Any exception,
     * whether from the fetch, the parse or a missing key, is swallowed and the labels keep their
     * old text.
     */
    public void retrieveLocationName(){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "http://where.yahooapis.com/geocode?q="+latitude+","+longitude+"&gflags=R&appid=YOUR_YAHOO_APP_ID&flags=J";
				String json = Function.retrieve(url);
				
				try{
					JSONObject jobj = new JSONObject(json);
					final JSONObject rs = jobj.getJSONObject("ResultSet");
					// A result is used only when Error is 0 and Found is above 0; otherwise the
					// place name is cleared. A successful response with an empty Results array
					// changes nothing.
					if (rs.getInt("Error") == 0 && rs.getInt("Found") > 0){
						
						JSONArray arr = rs.getJSONArray("Results");
						if (arr.length() > 0){
							JSONObject obj = arr.getJSONObject(0);
							final String city = obj.getString("city");
							final String street = obj.getString("street");
							final String state = obj.getString("state");
							final String country = obj.getString("country");
							
							handler.post(new Runnable() {
								@Override
								public void run() {
									
									placeText.setText("Place");
									placeName.setText(street + ", "+ city + ", "+ state + ", " + country);
									
								}
							});
							
						}
					}else{
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								placeText.setText("Place");
								placeName.setText("");
							}
						});
						
						
					}
				}catch (Exception e) {
				}
				
			}
		}).start();
    }
    
    /**
     * dif goes back to today. Only this method re-reads the time zone setting; refresh() alone
     * keeps the old gmtDiff.
     */
    public void reset() {
		dif = 0;
		
    	// The stored time zone setting is an index into TimeZone.getAvailableIDs(), and refresh
    	// uses the same index for the zone label.
    	TimeZone tz = TimeZone.getTimeZone(TimeZone.getAvailableIDs()[GlobalVariable.getInstance().timeZone]);
		// The offset in force now, daylight saving included. An offset of +5:30 gives 5.5.
		gmtDiff = tz.getOffset(System.currentTimeMillis()) / 3600000.0;
		refresh();
    }
    
    /**
     * Redraws the day that is dif days from today on the calling thread, which must be the UI
     * thread because it sets views. It shows fajr, dhuhr, asr, maghrib and isha from list slots 0,
     * 2, 3, 5 and 6, plus imsak, the coordinates, the zone name and both dates. It is called from
     * reset, the navigation buttons, onAttachedToWindow and location changes.
     */
    public void refresh(){
		PrayTime prayers = new PrayTime();
        prayers.setTimeFormat(prayers.Time24);
        prayers.setCalcMethod(calcMethod);
        prayers.setAsrJuristic(juristicMethod);
        prayers.setAdjustHighLats(prayers.AngleBased);
        int[] offsets = {0, 0, 0, 0, 0, 0, 0}; 
        prayers.tune(offsets);
        
        
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Shifting the calendar moves both the computed times and the date labels; dif may be
        // negative.
        cal.add(Calendar.DATE, dif);
        ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, gmtDiff);
        
        // imsak is shown 10 minutes before fajr
        try{
        	String subuh = prayerTimes.get(0);
        	String[] strings = subuh.split(":");
        	int hour = Integer.parseInt(strings[0]);
        	int minute = Integer.parseInt(strings[1]);
        	int totalminute = hour * 60 + minute;
        	
        	totalminute = totalminute - 10;
        	hour = totalminute / 60;
        	minute = totalminute % 60;
        	imsa.setText(Function.zeroString(hour)+":"+Function.zeroString(minute));
        	
        }catch (Exception e) {
		}
        
        fajr.setText(prayerTimes.get(0));
        dhuhr.setText(prayerTimes.get(2));
        asr.setText(prayerTimes.get(3));
        maghrib.setText(prayerTimes.get(5));
        isha.setText(prayerTimes.get(6));
        coordinat.setText("["+latitude+", "+longitude+"]");
        timeZone.setText(TimeZone.getAvailableIDs()[GlobalVariable.getInstance().timeZone]);
        
        gre.setText(DateFormat.format("E, MMM dd, yyyy", cal));
        
        // Keeps the Hijri date label on one line.
        hijri.setSingleLine();
        hijri.setText(Function.hijriString(Function.greToHijri(cal, correction)));
    }
    
    /**
     * Steps the shown day back by one without re-reading the settings or the time zone; next does
     * the same forward.
     */
    public void previous() {
    	dif--;
    	refresh();
	}
    
    public void next() {
    	dif++;
    	refresh();
	}
    
    /**
     * Dispatches by comparing the clicked view with each stored view. The two date buttons redraw
     * in place, three buttons open other activities, and the last two share the app as plain text
     * or post to Facebook.
     */
    @Override
    public void onClick(View v) {
    	if (v.equals(prevButton))
			previous();
    	
    	else if (v.equals(nextButton))
			next();
    	
    	else if (v.equals(qiblaButton)){
    		Intent i = new Intent(this, QiblaActivity.class);
    		startActivity(i);
    	}
    	
    	else if (v.equals(reportButton)){
    		Intent i = new Intent(this, DailyActivity.class);
    		startActivity(i);
    	}
    	
    	else if (v.equals(settingButton)){
    		Intent i = new Intent(this, SettingActivity.class);
    		startActivity(i);
    	}
    	
    	else if (v.equals(share)){
    		
    		// A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
    		// accepts text.
    		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    		
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MuslimDaily");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I use MuslimDaily to monitor my daily praying activities. \nDownload now https://market.android.com/details?id=com.calvirio.muslimdailylite");
			startActivity(Intent.createChooser(sharingIntent, "Share"));
			
		}
    	else if (v.equals(facebook)){
    		shareOnFacebook();
		}
    	
    }

	/**
	 * Body of the countdown thread. Each pass reads the current clock, so the countdowns stay
	 * current without refresh being called here. An interrupted sleep is ignored and the loop
	 * continues.
	 */
	@Override
	public void run() {
		// Until the screen is destroyed, this loop updates both countdowns about once a second.
		while (!destroyed){
			countDownPrayer();
			
			countDownHolidays();
			
			try{
				Thread.sleep(1000);
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Re-reads the three settings and redraws without touching dif or gmtDiff.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		correction = GlobalVariable.getInstance().hijriCorrection;
		calcMethod = GlobalVariable.getInstance().calculationMethod;
		juristicMethod = GlobalVariable.getInstance().juristicMethod;
		refresh();
	}
	
	/**
	 * Runs each time the screen returns to the foreground, for example after SettingActivity
	 * closes. Changed methods, correction or time zone take effect, and the view jumps back to
	 * today.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		correction = GlobalVariable.getInstance().hijriCorrection;
		calcMethod = GlobalVariable.getInstance().calculationMethod;
		juristicMethod = GlobalVariable.getInstance().juristicMethod;
		
		reset();
	}
	
	/**
	 * Setting destroyed makes the countdown thread leave after its current pass, and removing
	 * updates stops location fixes for this activity. AlarmService.cancelAllAlarms and then
	 * getNextSholahTime run last, in that order.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		locationManager.removeUpdates(this);
		AlarmService.cancelAllAlarms(this);
		AlarmService.getNextSholahTime(this);
	}

	/**
	 * Writes the fix into the shared settings first and then copies it back into the fields, so
	 * both agree before saveSettings persists them, the screen is redrawn and the place name is
	 * fetched.
	 */
	@Override
	public void onLocationChanged(Location location) {
		GlobalVariable.getInstance().latitude = location.getLatitude();
		GlobalVariable.getInstance().longitude = location.getLongitude();
		latitude = GlobalVariable.getInstance().latitude;
		longitude = GlobalVariable.getInstance().longitude;
		
		GlobalVariable.getInstance().saveSettings(this);
		refresh();
		retrieveLocationName();
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	/**
	 * Builds the upgrade dialog for DIALOG_PAID: the positive button opens the full app's store
	 * page and the negative one only closes it. Any other id goes to the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_PAID){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Full Version");
			builder.setMessage("Support us with using Infaq Version.\n\n"+
					"Infaq Version Features :\n"+
					"- Unlimited adhan sound days.\n On lite version is limited for 2 weeks"+
					"- Add your daily activity.\n"+
					"- Create Summary Report from your daily activities.\n\n"+
					"Thank you for using Muslim Daily.");
			builder.setPositiveButton("Get Full", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calvirio.muslimdaily"));
					startActivity(browserIntent);
				}});
			builder.setNegativeButton("Close", null);
			return builder.create();
		}
		
		return super.onCreateDialog(id);
	}
	
	
	/**
	 * Creates a client from the app_id string resource. If its session is not valid, it forces a
	 * publish_stream authorization dialog and posts only after that completes. Errors are shown as
	 * toasts through handler, and cancel does nothing.
	 */
	public void shareOnFacebook (){
		final Facebook facebook = new Facebook(getResources().getString(R.string.app_id));
		if (!facebook.isSessionValid()){
			facebook.authorize(this, new String[]{"publish_stream"}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(final FacebookError e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MuslimDaily.this, e.getMessage(), 200).show();
						}
					});
					
				}
				
				@Override
				public void onError(final DialogError e) {
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MuslimDaily.this, e.getMessage(), 200).show();
						}
					});
					
				}
				
				@Override
				public void onComplete(Bundle values) {
					shareJadwal(facebook);
				}
				
				@Override
				public void onCancel() {}
			});
		}else{
			shareJadwal(facebook);
		}
	}
	
	/**
	 * Posts today's five prayer times, the date and the place name with a stream.publish REST
	 * call. It always uses today's date, not the day picked with dif. The progress dialog is shown
	 * on the calling thread before the request thread starts.
	 */
	public void shareJadwal (final Facebook facebook){
		PrayTime prayers = new PrayTime();
        prayers.setTimeFormat(prayers.Time24);
        prayers.setCalcMethod(calcMethod);
        prayers.setAsrJuristic(juristicMethod);
        prayers.setAdjustHighLats(prayers.AngleBased);
        int[] offsets = {0, 0, 0, 0, 0, 0, 0}; 
        prayers.tune(offsets);
        
        
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, gmtDiff);
        final String dateString = DateFormat.format("EEEE, MMMM dd, yyyy", cal).toString();
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("Fajr : ["+prayerTimes.get(0)).append("]\n");
        buffer.append("Dhuhr : ["+prayerTimes.get(2)).append("]\n");
        buffer.append("Asr : ["+prayerTimes.get(3)).append("]\n");
        buffer.append("Maghrib : ["+prayerTimes.get(5)).append("]\n");
        buffer.append("Isha : ["+prayerTimes.get(6)).append("]\n");
        
        final String jadwalString = buffer.toString();
        
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Sharing to Facebook...");
        dialog.show();
        
        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("message", "Pray Times "+dateString+"\n"+placeName.getText()+"\n\n"+jadwalString+"\n\nUsing MuslimDaily https://market.android.com/details?id=com.calvirio.muslimdailylite");
				
				// JSONObject.quote escapes the schedule, including its newlines, into a JSON
				// string literal for the attachment description.
				String json = "{\"name\":\"MuslimDaily\",\"caption\":\"Pray Times\",\"description\":"+JSONObject.quote(jadwalString)+",\"href\":\"https://market.android.com/details?id=com.calvirio.muslimdailylite\"}";
				bundle.putString("attachment",json);
				
				try {
					String result = facebook.requestRest(bundle, "POST", "stream.publish");
					System.out.println("result : "+result);
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MuslimDaily.this, "Sharing successed", 200).show();
						}
					});
					
				} catch (final MalformedURLException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MuslimDaily.this, e.getMessage(), 200).show();
						}
					});
					
				} catch (final IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MuslimDaily.this, e.getMessage(), 200).show();
						}
					});
					
				}
				// This is posted after the try, so the dialog is dismissed after success or after
				// either caught exception.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing()){
							dialog.dismiss();
						}
					}
				});
			}
		});
		thread.start();
	}
}
