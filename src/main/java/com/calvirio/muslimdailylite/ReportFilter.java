/*
 * Lets the user pick two dates. On the report button, it stores each as a Calendar on the
 * GlobalVariable instance and starts SummaryActivity, which takes the range from there.
 */
package com.calvirio.muslimdailylite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.calvirio.muslimdaily.tools.GlobalVariable;

import java.util.Calendar;

/**
 * Picks the first and the last day of the summary report, then opens it.
 */
public class ReportFilter extends Activity implements View.OnClickListener {
	private DatePicker startDate, endDate;
	private Button report;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		w.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportfilter);

		startDate = (DatePicker) findViewById(R.id.startDate);
		endDate = (DatePicker) findViewById(R.id.endDate);
		report = (Button) findViewById(R.id.reportButton);
		report.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(report)) {
			// Both ends are stored before the summary screen starts, so it finds them when it
			// opens.
			GlobalVariable.getInstance().setStartCalendar(day(startDate));
			GlobalVariable.getInstance().setEndCalendar(day(endDate));
			startActivity(new Intent(this, SummaryActivity.class));
		}
	}

	/**
	 * The picked day at midnight, so that both ends count whole days.
	 */
	private static Calendar day(DatePicker picker) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time that getInstance filled in, so after set the hour,
		// minute, second and millisecond are all 0.
		c.clear();
		// getMonth is 0-based, like Calendar.MONTH, so it passes straight through.
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return c;
	}
}
