/*
 * Edit screen for one speech entry. It fills four text fields from the Daily that GlobalVariable
 * currently holds, and on Save hands the edited text back to the calling activity and finishes.
 * The Daily object itself is not changed here, so the caller must read the extras "title", "dai",
 * "place" and "content" from the result and apply them.
 */
package com.calvirio.muslimdailylite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.calvirio.muslimdaily.entity.Daily;
import com.calvirio.muslimdaily.tools.GlobalVariable;

public class SpeechActivity extends Activity implements
		android.view.View.OnClickListener {
	private EditText title, dai, place, content;
	private Button save;
	private Daily daily;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fullscreen with no title, requested before setContentView as the framework requires.
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		w.requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.speech);

		title = (EditText) findViewById(R.id.titleText);
		dai = (EditText) findViewById(R.id.daiText);
		place = (EditText) findViewById(R.id.placeText);
		content = (EditText) findViewById(R.id.contentText);
		save = (Button) findViewById(R.id.saveButton);
		save.setOnClickListener(this);
		
		daily = GlobalVariable.getInstance().getDaily();
		title.setText(daily.title);
		dai.setText(daily.dai);
		place.setText(daily.place);
		content.setText(daily.contentCeramah);
	}



	@Override
	public void onClick(View v) {
		if (v.equals(save)) {
			// The action string is only a label: this intent is handed back as the activity result
			// and is never started.
			Intent intent = new Intent("Speech");
			intent.putExtra("title", title.getText().toString());
			intent.putExtra("dai", dai.getText().toString());
			intent.putExtra("place", place.getText().toString());
			intent.putExtra("content", content.getText().toString());
			// result code 2 marks a speech entry for the caller
			setResult(2, intent);

			finish();
		}

	}
}
