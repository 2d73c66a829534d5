/*
 * Fills the start and end spinners from one shared adapter of GlobalVariable.listSurahs names, so
 * a spinner position equals a surah index. The four fields open on the range held by the instance.
 * On save, the chosen positions and typed ayah numbers go into an intent, and the screen finishes
 * with result code 1 for the caller's onActivityResult.
 */
package com.calvirio.muslimdailylite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvirio.muslimdaily.tools.GlobalVariable;

/**
 * Picks the reading range of a Recite Al-Quran entry, starting from the range in GlobalVariable,
 * and returns it to the caller as intent extras.
 */
public class SelectSurahActivity extends Activity implements View.OnClickListener {
	private Spinner startSurah, endSurah;
	private EditText startAyyah, endAyyah;
	private Button save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		w.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectsurah);

		String[] names = new String[GlobalVariable.listSurahs.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = GlobalVariable.listSurahs.get(i).surahName;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		startSurah = (Spinner) findViewById(R.id.startSurah);
		startSurah.setAdapter(adapter);
		endSurah = (Spinner) findViewById(R.id.endSurah);
		endSurah.setAdapter(adapter);
		startAyyah = (EditText) findViewById(R.id.startAyyah);
		endAyyah = (EditText) findViewById(R.id.endAyyah);
		save = (Button) findViewById(R.id.saveButton);
		save.setOnClickListener(this);

		// A new entry has no range (-1) and opens on the first surah.
		GlobalVariable g = GlobalVariable.getInstance();
		// Math.max turns the -1 of an unset range into index 0.
		startSurah.setSelection(Math.max(g.getStartSurah(), 0));
		startAyyah.setText(String.valueOf(g.getStartAyyah()));
		endSurah.setSelection(Math.max(g.getEndSurah(), 0));
		endAyyah.setText(String.valueOf(g.getEndAyyah()));
	}

	@Override
	public void onClick(View v) {
		if (v.equals(save)) {
			// The action string only labels the result intent; nothing here starts an activity
			// with it.
			Intent intent = new Intent("Surah");
			// A 0-based position, the same form GlobalVariable keeps, so a reopened screen selects
			// it again.
			intent.putExtra("startSurah", startSurah.getSelectedItemPosition());
			// The "0" prefix makes an empty field parse as 0 instead of throwing, and "255"
			// becomes "0255", which is still 255. Text with non-digits still throws
			// NumberFormatException.
			intent.putExtra("startAyyah", Integer.parseInt("0" + startAyyah.getText()));
			intent.putExtra("endSurah", endSurah.getSelectedItemPosition());
			intent.putExtra("endAyyah", Integer.parseInt("0" + endAyyah.getText()));
			// result code 1 marks a reading range for the caller
			setResult(1, intent);
			finish();
		}
	}
}
