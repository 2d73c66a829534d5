/*
 * Shows a summary report for the date range kept in GlobalVariable. onCreate sets up the list, its
 * adapter and a Handler, and reads the start and end calendars. onPostCreate then shows a progress
 * dialog and runs Function.generateReport on a background thread. Each resulting Report is posted
 * back to the UI thread and added to the adapter, and a last post redraws the list and dismisses
 * the dialog.
 */
package com.calvirio.muslimdailylite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirio.muslimdaily.entity.Report;
import com.calvirio.muslimdaily.tools.Function;
import com.calvirio.muslimdaily.tools.GlobalVariable;

import java.util.ArrayList;
import java.util.Calendar;

public class SummaryActivity extends Activity {
	private ListView listView;
	private ReportAdapter adapter;
	private LayoutInflater inflater;
	private Handler handler;
	private Calendar startCalendar;
	private Calendar endCalendar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		w.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportdata);
		
		inflater = getLayoutInflater();
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new ReportAdapter(this, R.id.name);
		listView.setAdapter(adapter);
		
		// Created on the UI thread, so it is bound to that thread's looper and every Runnable
		// posted to it runs where adapter changes are allowed.
		handler = new Handler();
		
		startCalendar = GlobalVariable.getInstance().getStartCalendar();
		endCalendar = GlobalVariable.getInstance().getEndCalendar();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("Summary Report");
		dialog.setMessage("Generating...");
		dialog.show();
		// build the report off the UI thread, then post the rows back to it
		new Thread(new Runnable() {
			public void run() {
				ArrayList<Report> reports = Function.generateReport(startCalendar,
						endCalendar);
				for (int i = 0; i < reports.size(); i++) {
					final Report report = reports.get(i);
					handler.post(new Runnable() {

						public void run() {
							adapter.add(report);
						}
					});
				}

				// Posts run in order, so this one runs after every adapter.add above and the
				// dialog closes only once all rows are in. With an empty report it closes straight
				// away.
				handler.post(new Runnable() {

					public void run() {
						listView.invalidateViews();
						dialog.dismiss();
					}
				});
			}
		}).start();
	}

	class ReportAdapter extends ArrayAdapter<Report> {
		public ReportAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old contents, so every field below is set again for each
			// position.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.reportdetail, null);

			if (position % 2 == 0)
				convertView.setBackgroundResource(R.drawable.hl1);
			else
				convertView.setBackgroundResource(R.drawable.hl2);

			Report report = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(report.name);
			TextView desc = (TextView) convertView
					.findViewById(R.id.description);
			// Set before the override below so that a recycled row never keeps another row's
			// missed-prayer text.
			desc.setText(report.desc);
			TextView count = (TextView) convertView.findViewById(R.id.counter);
			// For example, count 3 out of total 5 shows "3/5".
			count.setText("" + report.count + "/" + report.total);
			
			// For the five prayer rows whose count is below total, the description is replaced.
			// For example, count 3 and total 5 for Asr gives "You missed 2 times Sholah Asr".
			if ((report.name.equals("Fajr")
					|| report.name.equals("Dhuhr")
					|| report.name.equals("Asr") || report.name.equals("Maghrib")
					|| report.name.equals("Isha")) && report.count < report.total)
				desc.setText("You missed "
						+ (report.total - report.count) + " times Sholah "+report.name);

			return convertView;
		}
	}
}
