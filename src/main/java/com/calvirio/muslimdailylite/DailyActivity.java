/*
 * Screen for one day's activity checklist: the five prayers plus optional extras, with dif
 * counting days from today. prev and next first save the shown day through
 * Function.saveDailyActivity, then shift dif and reload through refresh, which also shows the
 * Gregorian and Hijri dates using the stored correction. Tapping a row toggles done and saves at
 * once. Long-pressing a recite or speech row opens an editor, and onActivityResult copies its
 * result into selectedDaily. The add dialog and the report menu only act when GlobalVariable.PAID
 * is set; otherwise they show the full-version dialog.
 */
package com.calvirio.muslimdailylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirio.muslimdaily.entity.Daily;
import com.calvirio.muslimdaily.tools.Function;
import com.calvirio.muslimdaily.tools.GlobalVariable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DailyActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
	public static final int DIALOG_ADD = 0;
	public static final int DIALOG_PAID = 1;

	private TextView hijri;
	private TextView gre;
	private TextView title;
	private Button prevButton;
	private Button nextButton;
	private ListView listView;
	private Button addButton;
	/**
	 * Holds the optional activities offered by the add dialog; it is only cloned and filtered,
	 * never shown directly.
	 */
	private ArrayList<Daily> dailies;
	private ActivityAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Row last tapped or long-pressed. onActivityResult writes editor results into it, and that
	 * changes the adapter item itself.
	 */
	private Daily selectedDaily;

	/**
	 * Day offset of the shown date from today. Every load and save rebuilds the date as the
	 * current clock plus dif.
	 */
	int dif = 0;
	/**
	 * Days added before Hijri conversion, read once from GlobalVariable in onCreate.
	 */
	int correction = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow(); 
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dailyactivity);

		title = (TextView) findViewById(R.id.title);
		hijri = (TextView) findViewById(R.id.hijri);
		gre = (TextView) findViewById(R.id.gre);

		prevButton = (Button) findViewById(R.id.prev);
		prevButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.addButton);
		addButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView1);
		inflater = getLayoutInflater();
		adapter = new ActivityAdapter(this, R.id.name);
		listView.setAdapter(adapter);
		// These defaults are replaced at once by reset, whose loadDailyAct clears the adapter and
		// loads today's stored or default list.
		adapter.add(new Daily("Fajr", "Not Done", false));
		adapter.add(new Daily("Dhuhr", "Not Done", false));
		adapter.add(new Daily("Asr", "Not Done", false));
		adapter.add(new Daily("Maghrib", "Not Done", false));
		adapter.add(new Daily("Isha", "Not Done", false));
		// Must be set before reset, because refresh uses it for the Hijri text.
		correction = GlobalVariable.getInstance().hijriCorrection;
		reset();

		dailies = new ArrayList<Daily>();
		dailies.add(new Daily("Shalah Tahajud", "", false));
		dailies.add(new Daily("Shalah Witr", "", false));
		dailies.add(new Daily("Shalah Dhuha", "", false));
		dailies.add(new Daily("Shaum", "", false));
		dailies.add(new Daily("Recite Al-Quran", "", false));
		dailies.add(new Daily("Religious Speech", "", false));
	}

	public void reset() {
		dif = 0;
		refresh();
	}

	public void refresh() {
		// Because the date is rebuilt from the clock on each call, dif 0 follows the new day after
		// midnight.
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		c.add(Calendar.DAY_OF_MONTH, dif);

		gre.setText(DateFormat.format("E, MMM dd, yyyy", c));

		hijri.setSingleLine();
		// greToHijri shifts c by correction in place, so c is not reused for loading; loadDailyAct
		// builds its own Calendar.
		hijri.setText(Function.hijriString(Function.greToHijri(c, correction)));

		loadDailyAct();
	}

	public void saveDailyAct() {
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		c.add(Calendar.DAY_OF_MONTH, dif);

		Function.saveDailyActivity(c, adapter);
	}

	public void loadDailyAct() {
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		c.add(Calendar.DAY_OF_MONTH, dif);

		ArrayList<Daily> list = Function.getTodayDailyActivities(c);
		// The adapter is cleared and refilled rather than replaced, so listView keeps the same
		// adapter instance.
		adapter.clear();
		for (int i = 0; i < list.size(); i++) {
			Daily daily = list.get(i);
			adapter.add(daily);
		}
		listView.invalidateViews();
	}

	public void previous() {
		// Saving before changing dif stores the list under the day it was shown for; in the
		// reverse order it would be written to the neighbouring day.
		saveDailyAct();
		dif--;
		refresh();
	}

	public void next() {
		saveDailyAct();
		dif++;
		refresh();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The add button and the menu call removeDialog first, so this branch runs on each add and
		// filters against the current list.
		if (id==DIALOG_ADD) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Add Activity");

			// ArrayList.clone is shallow: removals leave dailies intact while the Daily objects
			// are shared, and only their names are read.
			ArrayList<Daily> dailyacts = (ArrayList<Daily>) dailies.clone();

			// Recite and Speech may be added repeatedly; the others only once per day
			for (int i = 0; i < dailyacts.size(); i++) {
				Daily dailyAct = dailyacts.get(i);
				if (dailyAct.name.equals("Recite Al-Quran") || dailyAct.name.equals("Religious Speech")) {

				}else{
					for (int j = 0; j < adapter.getCount(); j++) {
						Daily daily = adapter.getItem(j);
						if(daily.name.equals(dailyAct.name)){
							dailyacts.remove(i);
							i--;
						}
					}
				}
			}

			final String[] strings = new String[dailyacts.size()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = dailyacts.get(i).name;
			}

			// which indexes both strings and dailyacts, since both follow the same order. A new
			// Daily is added, so the template object itself never enters the list.
			builder.setItems(strings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (GlobalVariable.PAID) {
						Daily daily = new Daily(dailyacts.get(which).name, "", false);
						adapter.add(daily);
						listView.invalidateViews();
					}else{
						showDialog(DIALOG_PAID);
					}
				}
			});

			return builder.create();

		} else if (id==DIALOG_PAID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Full Version");
			builder.setMessage("Support us with using Infaq Version.\n\n"
					+"Infaq Version Features :\n"
					+"- Unlimited adhan sound days.\n On lite version is limited for 2 weeks"
					+"- Add your daily activity.\n"
					+"- Create Summary Report from your daily activities.\n"
					+"\nThank you for using Muslim Daily.");
			builder.setPositiveButton("Get Full", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.calvirio.muslimdaily"));
					startActivity(browserIntent);

				}});
			builder.setNegativeButton("Close", null);

			return builder.create();

		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(prevButton)) {
			previous();
		}else if (v.equals(nextButton)) {
			next();
		}else if (v.equals(listView)) {

		}else if (v.equals(addButton)) {
			removeDialog(DIALOG_ADD);
			showDialog(DIALOG_ADD);
		}else {
			// Rows reach this branch because getView sets the row's Daily as its tag and registers
			// this activity as its click listener.
			selectedDaily = (Daily) v.getTag();
			if (selectedDaily!=null) {
				// Toggling the tagged object changes the adapter item directly, and the save that
				// follows persists it.
				selectedDaily.done = !selectedDaily.done;
				listView.invalidateViews();
			}
			saveDailyAct();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The tag is the row's Daily set in getView. Only recite and speech rows consume the long
		// press; other rows return false.
		Daily d = (Daily) v.getTag();
		selectedDaily = d;
		boolean b = false; 
		if (d.name.equals("Recite Al-Quran")) {
			// The editor reads the current range from GlobalVariable. onActivityResult dispatches
			// on resultCode, not on this request code.
			GlobalVariable.getInstance().setStartSurah(d.startSurah);
			GlobalVariable.getInstance().setStartAyyah(d.startAyyah);
			GlobalVariable.getInstance().setEndSurah(d.endSurah);
			GlobalVariable.getInstance().setEndAyyah(d.endAyyah);
			startActivityForResult(new Intent(this, SelectSurahActivity.class), 1);
			b = true;
		} else 
			if (d.name.equals("Religious Speech")) {
				GlobalVariable.getInstance().setDaily(selectedDaily);
				startActivityForResult(new Intent(this, SpeechActivity.class), 2);
				b = true;
			}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are applied to selectedDaily and only redrawn, not saved. They reach the file on
		// the next navigation, row tap or onDestroy.
		if (data!=null && selectedDaily!=null && resultCode==1) {
			selectedDaily.startSurah = data.getIntExtra("startSurah", 0);
			selectedDaily.startAyyah = data.getIntExtra("startAyyah", 0);
			selectedDaily.endSurah = data.getIntExtra("endSurah", 0);
			selectedDaily.endAyyah = data.getIntExtra("endAyyah", 0);
			
			listView.invalidateViews();
		} else if (data!=null && selectedDaily!=null && resultCode==2) {
			selectedDaily.title = data.getStringExtra("title");
			selectedDaily.dai = data.getStringExtra("dai");
			selectedDaily.place = data.getStringExtra("place");
			selectedDaily.contentCeramah = data.getStringExtra("content");
			listView.invalidateViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving here persists the last toggles and editor results for the shown day when the
		// screen is destroyed.
		saveDailyAct();
	}

	public class ActivityAdapter extends ArrayAdapter<Daily>{

		public ActivityAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field, tag and listener is set again below, so
			// nothing from a previous item remains.
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.daily, null);
			}
			// Even and odd positions alternate between two backgrounds.
			if (position%2 == 0) {
				convertView.setBackgroundResource(R.drawable.hl1);
			} else {
				convertView.setBackgroundResource(R.drawable.hl2);
			}
			Daily daily = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(daily.name);
			TextView desc = (TextView) convertView.findViewById(R.id.description);
			desc.setText(daily.description);
			ImageView img = (ImageView) convertView.findViewById(R.id.checked);
			if (daily.done) {
				img.setImageResource(R.drawable.check);
			} else {
				img.setImageResource(R.drawable.uncheck);
			}
			
			if (daily.name.equals("Recite Al-Quran")) {
				// A startSurah of -1 is treated as no range chosen. Otherwise surah numbers index
				// GlobalVariable.listSurahs directly.
				if (daily.startSurah==-1) {
					desc.setText("Long Press To Edit");
				} else {
					desc.setText(GlobalVariable.listSurahs.get(daily.startSurah).surahName+" "+daily.startAyyah+" - "+
							GlobalVariable.listSurahs.get(daily.endSurah).surahName+" "+daily.endAyyah
							);
				}
			} else if (daily.name.equals("Religious Speech")) {
				// An empty dai is treated as no speech details yet. Each branch here overwrites
				// the description set earlier from daily.description.
				if (daily.dai.length()==0) {
					desc.setText("Long Press To Edit");
				} else {
					desc.setText(""+daily.dai+" - "+daily.place);
				}
			} else if(daily.done){
				desc.setText("Done");
			} else {
				desc.setText("Not Done");
			}

			convertView.setTag(daily);
			convertView.setOnClickListener(DailyActivity.this);
			convertView.setOnLongClickListener(DailyActivity.this);
			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.player_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {
		case R.id.add:
			removeDialog(DIALOG_ADD);
			showDialog(DIALOG_ADD);
			b = true;
			break;
		// When unpaid, the case has no break, so control continues into default and the return
		// value comes from super.
		case R.id.report:
			if (GlobalVariable.PAID) {
				startActivity(new Intent(this, ReportFilter.class));
				b = true;
				break;
			}else{
				 showDialog(DIALOG_PAID);
			}
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

}
