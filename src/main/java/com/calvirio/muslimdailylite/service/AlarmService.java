/*
 * Runs the prayer-time alert cycle: an alarm starts this service, which posts a notification
 * naming the prayer whose alert minute matches the current clock, stays alive about 15 seconds,
 * then stops. Stopping triggers onDestroy, which arms the next alarm through getNextSholahTime, so
 * each alert schedules the one after it. Both the name lookup and the scheduling recompute the
 * day's times with PrayTime from the settings in the GlobalVariable singleton, which onStart
 * reloads first. Alert times are prayer times shifted by notifEarlier minutes, and sunrise and
 * sunset never raise an alert.
 */
package com.calvirio.muslimdailylite.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvirio.muslimdaily.tools.GlobalVariable;
import com.calvirio.muslimdailylite.MuslimDaily;
import com.calvirio.muslimdailylite.PrayTime;
import com.calvirio.muslimdailylite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlarmService extends Service{
	/**
	 * Bound clients get this plain Binder; it is also the monitor that mTask waits on.
	 */
	private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
    
    @Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}    

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Arming the next alarm here, after mTask calls stopSelf, keeps the chain of alerts going;
		// it reads the settings that onStart loaded into GlobalVariable.
		AlarmService.getNextSholahTime(this);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Settings must be loaded before getSholatName and createNotification read them from
		// GlobalVariable.
		GlobalVariable.getInstance().getSettings(this);
		Calendar calNow = Calendar.getInstance();
		// The name comes from matching the current hour and minute against today's alert times, so
		// an alarm delivered in a later minute gives an empty name.
		createNotification(getSholatName(calNow.get(Calendar.HOUR_OF_DAY), calNow.get(Calendar.MINUTE)));
		// The wait runs on its own thread so onStart returns at once.
		Thread thr = new Thread(null, mTask, "NotificationAlarmService");
        thr.start();
	}
	
	// Keeps the service alive for 15 seconds, then stops it
	Runnable mTask = new Runnable() {
        public void run() {
        	long endTime = System.currentTimeMillis() + 15*1000;
            long left;
            // wait can return before its timeout, so the remaining time is recomputed and the wait
            // repeated until the full 15 seconds have passed; an interrupt is swallowed and the
            // loop carries on.
            while ((left = endTime - System.currentTimeMillis()) > 0) {
                synchronized (mBinder) {
                    try {
                        mBinder.wait(left);
                    } catch (Exception e) {
                    }
                }
            }
            // stopSelf leads to onDestroy, which arms the next alarm.
            stopSelf();
        }
    };   
    
	/**
	 * Each intent has the same component and request code 0 as the one getNextSholahTime arms.
	 * Extras take no part in PendingIntent matching, so these cancels remove the armed alarm
	 * whichever name it carries.
	 */
	public static void cancelAllAlarms(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentFajr = new Intent(context , AlarmService.class);
		intentFajr.putExtra("name", "Fajr");
		PendingIntent pIntentFajr = PendingIntent.getService(context, 0, intentFajr, 0);
		am.cancel(pIntentFajr);
		
		Intent intentDhuhr = new Intent(context , AlarmService.class);
		intentDhuhr.putExtra("name", "Dhuhr");
		PendingIntent pIntentDhuhr = PendingIntent.getService(context, 0, intentDhuhr, 0);
		am.cancel(pIntentDhuhr);

		Intent intentAsr = new Intent(context , AlarmService.class);
		intentAsr.putExtra("name", "Asr");
		PendingIntent pIntentAsr = PendingIntent.getService(context, 0, intentAsr, 0);
		am.cancel(pIntentAsr);

		Intent intentMaghrib = new Intent(context , AlarmService.class);
		intentMaghrib.putExtra("name", "Maghrib");
		PendingIntent pIntentMaghrib = PendingIntent.getService(context, 0, intentMaghrib, 0);
		am.cancel(pIntentMaghrib);

		Intent intentIsha = new Intent(context , AlarmService.class);
		intentIsha.putExtra("name", "Isha");
		PendingIntent pIntentIsha = PendingIntent.getService(context, 0, intentIsha, 0);
		am.cancel(pIntentIsha);
	}
    
	/**
	 * Returns the prayer whose alert time equals the given hour and minute, or an empty string
	 * when none does. Enabled flags are not consulted, and the loop stops at the first match, so
	 * the lowest index wins if two alert times coincide.
	 */
	public String getSholatName(int hourSaatIni, int minuteSaatIni){
		String name = "";
		PrayTime prayers = new PrayTime();
		prayers.setTimeFormat(prayers.Time24);
		prayers.setCalcMethod(GlobalVariable.getInstance().calculationMethod);
		prayers.setAsrJuristic(GlobalVariable.getInstance().juristicMethod);
		prayers.setAdjustHighLats(prayers.AngleBased);
		// All seven tunings stay zero; the early shift comes from notifEarlier later, not from
		// here.
		int[] offsets = { 0, 0, 0, 0, 0, 0, 0 };
		prayers.tune(offsets);
		
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);

		// timeZone is an index into the platform's list of zone IDs, not an offset.
		TimeZone timez = TimeZone.getTimeZone(TimeZone
				.getAvailableIDs()[GlobalVariable.getInstance().timeZone]);
		// As on the main screen: +5:30 gives 5.5, and daylight saving counts when it is in force.
		double gmtDiff = timez.getOffset(now.getTime()) / 3600000.0;

		// Indexes run Fajr 0, Sunrise 1, Dhuhr 2, Asr 3, Sunset 4, Maghrib 5, Isha 6, matching the
		// name mapping below.
		ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal,
				GlobalVariable.getInstance().latitude, GlobalVariable.getInstance().longitude, gmtDiff);

		int idxSmtara = -1;
		for (int idx = 0; idx < prayerTimes.size() && idxSmtara == -1; idx++) {
			if(idx==1 || idx==4) // Sunrise || Sunset
				continue;

			String praystr = prayerTimes.get(idx);
			String[] prays = praystr.split(":");
			String hstr = prays[0];
			String mstr = prays[1];
			int hint = Integer.parseInt(hstr);
			// Shift to the alert time through minutes of the day. For example, 04:05 with
			// notifEarlier -10 gives 235, which is 03:55. A negative total never matches a clock
			// time.
			int mint = Integer.parseInt(mstr) + GlobalVariable.getInstance().notifEarlier;
			int mnt = hint*60 + mint;
			hint = mnt / 60;
			mint = mnt % 60;						
			if (hint == hourSaatIni	&& mint == minuteSaatIni) {
				idxSmtara = idx;
			}
		}
		
		// Indexes 1 and 4 are skipped above and never chosen; -1 leaves the empty name.
		if(idxSmtara==0){
			name = "Fajr";
		}else if(idxSmtara==2){
			name = "Dhuhr";
		}else if(idxSmtara==3){
			name = "Asr";
		}else if(idxSmtara==5){
			name = "Maghrib";
		}else if(idxSmtara==6){
			name = "Isha";
		}		
		return name;
	}
	
	/**
	 * Arms one RTC_WAKEUP alarm for the next enabled prayer, -notifEarlier minutes early.
	 */
	public static void getNextSholahTime(Context context) {
		PrayTime prayers = new PrayTime();
		prayers.setTimeFormat(prayers.Time24);
		prayers.setCalcMethod(GlobalVariable.getInstance().calculationMethod);
		prayers.setAsrJuristic(GlobalVariable.getInstance().juristicMethod);
		prayers.setAdjustHighLats(prayers.AngleBased);
		int[] offsets = { 0, 0, 0, 0, 0, 0, 0 }; // Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha			
		prayers.tune(offsets);

		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);

		TimeZone timez = TimeZone.getTimeZone(TimeZone.getAvailableIDs()[GlobalVariable.getInstance().timeZone]);
		double gmtDiff = timez.getOffset(now.getTime()) / 3600000.0;

		ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, GlobalVariable.getInstance().latitude, GlobalVariable.getInstance().longitude, gmtDiff);
		
		// Seconds since midnight for the current moment, in the same unit as each alert time
		// computed below.
		int secondsNow = now.getHours() * 60 * 60 + now.getMinutes() * 60
				+ now.getSeconds();
		int idxSmtara = -1;
		for (int idx = 0; idx < prayerTimes.size() && idxSmtara == -1; idx++) {

			if(idx==1 || idx==4) // Sunrise || Sunset
				continue;

			// An empty statement keeps an enabled prayer; any other index, or a prayer whose flag
			// is not 1, reaches the final continue.
			if(GlobalVariable.getInstance().fajr==1 && idx==0); // ok
			else if(GlobalVariable.getInstance().dhuhr==1 && idx==2); // ok
			else if(GlobalVariable.getInstance().asr==1 && idx==3); // ok
			else if(GlobalVariable.getInstance().maghrib==1 && idx==5); // ok
			else if(GlobalVariable.getInstance().isha==1 && idx==6); // ok
			else // notification disabled for this prayer
				continue;
			
			String praystr = prayerTimes.get(idx);
			String[] prays = praystr.split(":");
			String hstr = prays[0];
			String mstr = prays[1];
			int hint = Integer.parseInt(hstr);
			int mint = Integer.parseInt(mstr);
			// Seconds since midnight of the alert time. For example, 12:05 with notifEarlier -10
			// gives 43200 + (5 - 10) * 60 = 42900, which is 11:55.
			mint += GlobalVariable.getInstance().notifEarlier;
			mint *= 60;
			int secondsPray = hint * 60 * 60;
			secondsPray += mint;

			// Must be strictly later than now. When the service stops 15 seconds after an alert,
			// that alert's time has passed, so the next prayer is picked. The loop ends once
			// idxSmtara is set, so the earliest qualifying prayer wins.
			if (secondsPray > secondsNow) {
				idxSmtara = idx;
			}
		}
		
		// No enabled alert remains today, so tomorrow's times are computed and the first enabled
		// prayer is taken without a time check. cal now points at tomorrow, which the alarm time
		// below inherits; gmtDiff is still today's offset.
		if(idxSmtara == -1){
			cal.add(Calendar.DATE, 1);
			prayerTimes = prayers
					.getPrayerTimes(cal, GlobalVariable.getInstance().latitude,
							GlobalVariable.getInstance().longitude, gmtDiff);
			for (int idx = 0; idx < prayerTimes.size() && idxSmtara == -1; idx++) {
				if(idx==1 || idx==4) // Sunrise || Sunset
					continue;				
				if(GlobalVariable.getInstance().fajr==1 && idx==0); // ok
				else if(GlobalVariable.getInstance().dhuhr==1 && idx==2); // ok
				else if(GlobalVariable.getInstance().asr==1 && idx==3); // ok
				else if(GlobalVariable.getInstance().maghrib==1 && idx==5); // ok
				else if(GlobalVariable.getInstance().isha==1 && idx==6); // ok
				else // notification disabled for this prayer
					continue;

				idxSmtara = idx;		
			}
		}
		
		// Stays -1 only when every prayer is disabled; then no alarm is armed and the chain stops
		// until this method is called again.
		if(idxSmtara != -1){
			String praystr = prayerTimes.get(idxSmtara);
			String[] prays = praystr.split(":");
			String hstr = prays[0];
			String mstr = prays[1];
			int hint = Integer.parseInt(hstr);
			int mint = Integer.parseInt(mstr);

			// Calendar is lenient, so a negative minute below rolls back the hour. For example,
			// 12:05 with notifEarlier -10 sets MINUTE to -5, which becomes 11:55.
			cal.set(Calendar.HOUR_OF_DAY, hint);
			// Fire the alarm -notifEarlier minutes before the prayer time
			cal.set(Calendar.MINUTE, mint + GlobalVariable.getInstance().notifEarlier);
			// Zeroing seconds and milliseconds makes the alarm fire at the start of the alert
			// minute, which is the minute getSholatName matches.
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context , AlarmService.class);

			String name = "";			
			if(idxSmtara==0){
				name = "Fajr";
			}else if(idxSmtara==2){
				name = "Dhuhr";
			}else if(idxSmtara==3){
				name = "Asr";
			}else if(idxSmtara==5){
				name = "Maghrib";
			}else if(idxSmtara==6){
				name = "Isha";
			}
			
			intent.putExtra("name", name);
			System.out.println("intent.getExtras() : " + intent.getExtras().get("name"));
			// Request code 0 and the same component yield a matching PendingIntent each time, so
			// set replaces any earlier alarm instead of adding another; RTC_WAKEUP fires at
			// wall-clock time even if the device sleeps.
			PendingIntent pIntent = PendingIntent.getService(context, 0, intent, 0);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
		}
	}

	public void createNotification(String name){
		System.out.println("createNotification : " + name);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	    				
		int icon = R.drawable.icon;
		Notification notification = new Notification(icon, "", System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, MuslimDaily.class);
		// A tap opens the MuslimDaily activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 8);
		notification.setLatestEventInfo(this, "Muslim Daily", "Let us Sholah. It is " + name + " time.", contentIntent);
		// An update to a notification that is still showing does not sound or vibrate again.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults |= (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		 
		// Once the lite period is over, the shared setting is forced to -1 for the rest of the
		// process, which turns the adhan sound off.
		if(GlobalVariable.getInstance().isFinishLiteVersion(this)){
			GlobalVariable.getInstance().adhanSound = -1;
		}
		
		// With -1 no sound is set and the defaults hold only vibration and lights, so the alert is
		// silent; otherwise the number picks a raw resource named a followed by that number.
		if(GlobalVariable.getInstance().adhanSound != -1){
			notification.sound = Uri.parse("android.resource://com.calvirio.muslimdailylite/raw/a" + GlobalVariable.getInstance().adhanSound);			
		}
		// Fixed id 1 means each alert replaces the one before it in the status bar.
		nm.notify(1, notification);
	}
	
	
}
