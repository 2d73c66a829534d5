/*
 * Settings screen that loads the current prayer, notification and calendar preferences from the
 * GlobalVariable singleton into a list of Setting rows, lets the user change them, and writes them
 * back in onPause. A tapped row goes through onClick: toggle rows flip between 0 and 1 in place,
 * and the other rows open a pick-list dialog built in onCreateDialog. That dialog's callback
 * stores the chosen index or offset in the row's value. SettingAdapter draws each row from its
 * type and value, using the string arrays filled in onCreate to turn stored indexes into labels.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirio.muslimdaily.entity.Setting;
import com.calvirio.muslimdaily.tools.GlobalVariable;

import java.util.TimeZone;

/**
 * Settings screen built as one flat list whose row positions are fixed by the add order in
 * onCreate. The dialog callbacks and onPause read and write rows by position (1, 2, 4–10, 12,
 * 13), so adding, removing or reordering a row means updating every one of those indexes.
 */
public class SettingActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, so each one must stay
	 * distinct.
	 */
	public static final int DIALOG_CALCULATION = 0;
	public static final int DIALOG_JURISTIC = 1;
	public static final int DIALOG_NOTIF = 2;
	public static final int DIALOG_ADHAN = 3;
	public static final int DIALOG_HIJRI = 4;
	public static final int DIALOG_TIMEZONE = 5;
	/**
	 * Upsell dialog, opened by the full-version button and by picking an adhan while
	 * GlobalVariable.PAID is false.
	 */
	public static final int DIALOG_PAID = 6;
	private ListView listView;
	private SettingAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Label tables indexed by a row's stored value. The calculation, juristic and adhan rows each
	 * store a position in the matching array, so a stored value outside 0..length-1 makes getView
	 * throw when it draws that row.
	 */
	private String[] calculationMethods;
	private String[] juristicMethods;
	private String[] adhanSounds;
	/**
	 * Filled from TimeZone.getAvailableIDs(). The TimeZone row stores a position in this array,
	 * not the zone ID string itself.
	 */
	private String[] timezones;
	private Button fullButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView or the framework throws, which
		// is why these calls come first.
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		w.requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting);
		fullButton = (Button) findViewById(R.id.fullButton);
		fullButton.setOnClickListener(this);
		// Paid users never see the upgrade button.
		if (GlobalVariable.PAID)
			fullButton.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.listView1);
		adapter = new SettingAdapter(this, R.id.name);
		listView.setAdapter(adapter);

		// type 1 = group title, type 2 = on/off toggle
		Setting setting = new Setting("Prayer Times", 0);
		setting.type = 1;
		adapter.add(setting);
		// Row 1, after the heading at row 0. Its value is a position in calculationMethods.
		setting = new Setting("Calculation Method",
				GlobalVariable.getInstance().calculationMethod);
		adapter.add(setting);
		setting = new Setting("Juristic Method",
				GlobalVariable.getInstance().juristicMethod);
		adapter.add(setting);

		// Row 3. Heading rows carry value 0 and are never read back in onPause.
		setting = new Setting("Notifications", 0);
		setting.type = 1;
		adapter.add(setting);
		// Rows 4 to 8 are the per-prayer toggles. A value of 0 means Off and any other value means
		// On.
		setting = new Setting("Fajr", GlobalVariable.getInstance().fajr);
		setting.type = 2;
		adapter.add(setting);
		setting = new Setting("Dhuhr", GlobalVariable.getInstance().dhuhr);
		setting.type = 2;
		adapter.add(setting);
		setting = new Setting("Asr", GlobalVariable.getInstance().asr);
		setting.type = 2;
		adapter.add(setting);
		setting = new Setting("Maghrib", GlobalVariable.getInstance().maghrib);
		setting.type = 2;
		adapter.add(setting);
		setting = new Setting("Isha", GlobalVariable.getInstance().isha);
		setting.type = 2;
		adapter.add(setting);

		// Rows 9 and 10 keep Setting's default type, so getView and onClick use their non-toggle
		// branches for them as long as that default is neither 1 nor 2. Notif Earlier holds zero
		// or a negative minute count, and Adhan Sound holds a position in adhanSounds.
		setting = new Setting("Notif Earlier",
				GlobalVariable.getInstance().notifEarlier);
		adapter.add(setting);
		setting = new Setting("Adhan Sound",
				GlobalVariable.getInstance().adhanSound);
		adapter.add(setting);

		// Row 11, followed by row 12 (Hijri Correction, a day offset from -10 to 10) and row 13
		// (TimeZone, a position in timezones).
		setting = new Setting("Calendar", 0);
		setting.type = 1;
		adapter.add(setting);

		setting = new Setting("Hijri Correction",
				GlobalVariable.getInstance().hijriCorrection);
		adapter.add(setting);
		setting = new Setting("TimeZone",
				GlobalVariable.getInstance().timeZone);
		adapter.add(setting);

		// Kept in a field because SettingAdapter inflates every row with it.
		inflater = getLayoutInflater();

		// These tables are filled after the rows are added, which works because the list calls
		// getView only when it lays out after onCreate returns. A row's position in the table is
		// the number written back to GlobalVariable.calculationMethod, so inserting a name
		// mid-list shifts the meaning of every stored value.
		calculationMethods = new String[7];
		calculationMethods[0] = "Ithna Ashari";
		calculationMethods[1] = "University of Islamic Sciences, Karachi";
		calculationMethods[2] = "Islamic Society of North America (ISNA)";
		calculationMethods[3] = "Muslim World League (MWL)";
		calculationMethods[4] = "Umm al-Qura, Makkah";
		calculationMethods[5] = "Egyptian General Authority of Survey";
		calculationMethods[6] = "Institute of Geophysics, University of Tehran";

		juristicMethods = new String[2];
		juristicMethods[0] = "Shafii (standard)";
		juristicMethods[1] = "Hanafi";

		// Same rule as above: a stored adhanSound is a position here, so the order of names must
		// not change.
		adhanSounds = new String[17];
		adhanSounds[0] = "Abdul Basit";
		adhanSounds[1] = "Abdul Ghaffar";
		adhanSounds[2] = "Abdul Hakam";
		adhanSounds[3] = "Adhan Al Aqsa";
		adhanSounds[4] = "Adhan Egypt";
		adhanSounds[5] = "Adhan Halab";
		adhanSounds[6] = "Adhan Madina";
		adhanSounds[7] = "Adhan Makkah";
		adhanSounds[8] = "Al Hossaini";
		adhanSounds[9] = "Bakir Bash";
		adhanSounds[10] = "Hafez";
		adhanSounds[11] = "Hafiz Murad";
		adhanSounds[12] = "Menshavi";
		adhanSounds[13] = "Naghshbandi";
		adhanSounds[14] = "Saber";
		adhanSounds[15] = "Sharif Doman";
		adhanSounds[16] = "Yusuf Islam";

		timezones = TimeZone.getAvailableIDs();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_CALCULATION) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Calculation Methods");
			builder.setItems(calculationMethods,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Row 1 is Calculation Method, and which is the tapped position in
							// calculationMethods.
							adapter.getItem(1).value = which;
							listView.invalidateViews();
						}
					});
			// Tapping a list item already dismisses an AlertDialog, so Close is the only button
			// needed.
			builder.setNegativeButton("Close", null);

			dialog = builder.create();
		} else if (id == DIALOG_JURISTIC) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Juristic Methods");
			builder.setItems(juristicMethods,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							adapter.getItem(2).value = which;
							listView.invalidateViews();
						}
					});
			builder.setNegativeButton("Close", null);

			dialog = builder.create();
		} else if (id == DIALOG_NOTIF) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Notif Earlier");

			// Thirty choices, labelled from 0 down to -29 minutes.
			String[] items = new String[30];
			for (int i = 0; i < items.length; i++) {
				items[i] = "" + (i * -1) + " minutes";
			}

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Stores the negated position. For example, tapping the sixth item (which = 5)
					// stores -5 in row 9, and getView shows it as "-5 minutes".
					adapter.getItem(9).value = which * -1;
					listView.invalidateViews();
				}
			});
			builder.setNegativeButton("Close", null);

			dialog = builder.create();
		} else if (id == DIALOG_ADHAN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Adhans");
			builder.setItems(adhanSounds, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only paid users can change the sound. Otherwise the row keeps its value and
					// the upsell dialog opens instead.
					if (GlobalVariable.PAID){
						adapter.getItem(10).value = which;
						listView.invalidateViews();
					}
					else
						showDialog(DIALOG_PAID);
				}
			});
			builder.setNegativeButton("Close", null);

			dialog = builder.create();
		} else if (id == DIALOG_HIJRI) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Hijri");

			// Twenty-one choices centred on zero: position 0 is "-10 days", position 10 is "0
			// days" and position 20 is "10 days".
			String[] items = new String[21];
			for (int i = 0; i < items.length; i++) {
				items[i] = "" + (i - 10) + " days";
			}

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Removes the centring. For example, which = 13 stores 3, so the stored range
					// is -10 to 10.
					adapter.getItem(12).value = which - 10;
					listView.invalidateViews();
				}
			});
			builder.setNegativeButton("Close", null);

			dialog = builder.create();
		} else if (id == DIALOG_TIMEZONE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("TimeZone");
			builder.setItems(timezones, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Stores the position, so row 13 holds a position in timezones rather than a
					// zone ID.
					adapter.getItem(13).value = which;
					listView.invalidateViews();
				}
			});
			builder.setNegativeButton("Close", null);

			dialog = builder.create();
		}
		else if (id == DIALOG_PAID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Full Version");
			builder.setMessage("Support us with using Infaq Version.\n\n"
					+ "Infaq Version Features :\n" + "- Unlimited adhan sound days.\n"
					+ " On lite version is limited for 2 weeks"
					+ "- Add your daily activity.\n" + "- Create Summary Report from your daily activities.\n\n"
					+ "Thank you for using Muslim Daily."
					
					);
			builder.setPositiveButton("Get Full",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							 Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					                 Uri.parse("market://details?id=com.calvirio.muslimdaily"));
							 startActivity(browserIntent);
						}
					});
			builder.setNegativeButton("Close", null);

			dialog = builder.create();
		} else
			dialog = super.onCreateDialog(id);

		return dialog;
	}

	/**
	 * Draws each Setting in one of three shapes chosen by type: a group heading, an On/Off toggle
	 * with a check image, or a value row with an arrow whose text is looked up by the row's name.
	 */
	class SettingAdapter extends ArrayAdapter<Setting> {

		public SettingAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Setting setting = getItem(position);
			
			// A fresh view is inflated on every call, so nothing from a previously drawn row
			// carries over.
			if (setting.type == 1) {
				view = inflater.inflate(R.layout.settingtitle, null);
				TextView title = (TextView) view.findViewById(R.id.text);
				title.setText(setting.name);
			} else if (setting.type == 2) {
				view = inflater.inflate(R.layout.daily, null);

				TextView name = (TextView) view.findViewById(R.id.name);
				name.setText(setting.name);
				TextView desc = (TextView) view.findViewById(R.id.description);
				// Any non-zero value counts as On, for example 1.
				desc.setText(setting.value == 0 ? "Off" : "On");
				ImageView checked = (ImageView) view.findViewById(R.id.checked);
				checked.setImageResource(setting.value == 0 ? R.drawable.uncheck
						: R.drawable.check);
				// Even positions get hl1 and odd ones hl2, which shades the rows alternately;
				// heading rows get neither.
				if (position % 2 == 0)
					view.setBackgroundResource(R.drawable.hl1);
				else
					view.setBackgroundResource(R.drawable.hl2);
				// The tag is how onClick finds the Setting behind a tapped row, and the activity
				// itself handles the click.
				view.setTag(setting);
				view.setOnClickListener(SettingActivity.this);
			} else {
				view = inflater.inflate(R.layout.daily, null);
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setText(setting.name);
				TextView desc = (TextView) view.findViewById(R.id.description);
				// Matches the exact row names given in onCreate and uses the value directly as a
				// position in the table. A row renamed there but not here gets no description set.
				if (setting.name.equals("Juristic Method"))
					desc.setText(juristicMethods[setting.value]);
				else if (setting.name.equals("Notif Earlier"))
					desc.setText(setting.value + " minutes");
				else if (setting.name.equals("Adhan Sound"))
					desc.setText(adhanSounds[setting.value]);
				else if (setting.name.equals("Hijri Correction"))
					desc.setText(setting.value + " days");
				else if (setting.name.equals("TimeZone"))
					desc.setText(timezones[setting.value]);
				else if (setting.name.equals("Calculation Method"))
					desc.setText(calculationMethods[setting.value]);
				ImageView checked = (ImageView) view.findViewById(R.id.checked);
				checked.setImageResource(R.drawable.arrow);
				if (position % 2 == 0)
					view.setBackgroundResource(R.drawable.hl1);
				else
					view.setBackgroundResource(R.drawable.hl2);
				view.setOnClickListener(SettingActivity.this);
				view.setTag(setting);
			}
			return view;
		}

	}

	/**
	 * Handles the upgrade button and every tapped row. Rows are recognised by the Setting stored
	 * in their tag, so views without one are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(fullButton))
			showDialog(DIALOG_PAID);
		else if (v.getTag() instanceof Setting) {
			Setting s = (Setting) v.getTag();
			if (s.type == 2) {
				// Flips the toggle in place: 0 becomes 1 and any non-zero value becomes 0.
				s.value = s.value == 0 ? 1 : 0;
			} else {
				// The same exact names used in getView choose which dialog opens, and a name
				// matching none of them opens nothing.
				if (s.name.equals("Juristic Method")) {
					showDialog(DIALOG_JURISTIC);
				} else if (s.name.equals("Notif Earlier")) {
					showDialog(DIALOG_NOTIF);
				} else if (s.name.equals("Adhan Sound")) {
					showDialog(DIALOG_ADHAN);
				} else if (s.name.equals("Hijri Correction")) {
					showDialog(DIALOG_HIJRI);
				} else if (s.name.equals("TimeZone")) {
					showDialog(DIALOG_TIMEZONE);
				}else if (s.name.equals("Calculation Method")) {
					showDialog(DIALOG_CALCULATION);
				}
			}
			// Redraws so a flipped toggle shows its new state at once. For dialog rows, the
			// dialog's own callback redraws again after the pick.
			listView.invalidateViews();
		}
	}

	@Override
	protected void onPause() {
		// Choices live only in the adapter until this point. Here they are copied back by position
		// and saved, before the screen underneath resumes and reads them.
		super.onPause();
		// The headings at rows 0, 3 and 11 hold no setting and are skipped.
		GlobalVariable.getInstance().calculationMethod = adapter.getItem(1).value;
		GlobalVariable.getInstance().juristicMethod = adapter.getItem(2).value;
		GlobalVariable.getInstance().fajr = adapter.getItem(4).value;
		GlobalVariable.getInstance().dhuhr = adapter.getItem(5).value;
		GlobalVariable.getInstance().asr = adapter.getItem(6).value;
		GlobalVariable.getInstance().maghrib = adapter.getItem(7).value;
		GlobalVariable.getInstance().isha = adapter.getItem(8).value;
		GlobalVariable.getInstance().notifEarlier = adapter.getItem(9).value;
		GlobalVariable.getInstance().adhanSound = adapter.getItem(10).value;
		GlobalVariable.getInstance().hijriCorrection = adapter.getItem(12).value;
		GlobalVariable.getInstance().timeZone = adapter.getItem(13).value;
		// Called only after all eleven fields are assigned, so it sees the whole set of new
		// values.
		GlobalVariable.getInstance().saveSettings(this);
	}
}
