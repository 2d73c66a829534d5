/*
 * Reads the stored coordinates from the shared GlobalVariable instance and shows the angle
 * Function.qibla gives for them to one decimal place. The raw coordinates are listed beneath, in a
 * fullscreen window with no title.
 */
package com.calvirio.muslimdailylite;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvirio.muslimdaily.tools.Function;
import com.calvirio.muslimdaily.tools.GlobalVariable;

/**
 * Shows the qibla direction, in degrees from north, for the stored place.
 */
public class QiblaActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// requestFeature must run before setContentView, or Android throws.
		w.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qibla);

		double latitude = GlobalVariable.getInstance().latitude;
		double longitude = GlobalVariable.getInstance().longitude;
		TextView qibla = (TextView) findViewById(R.id.qibla);
		qibla.setText(String.format("Qibla %.1f\u00b0 from north",
				Function.qibla(latitude, longitude)));
		TextView coordinat = (TextView) findViewById(R.id.coordinat);
		coordinat.setText("[" + latitude + ", " + longitude + "]");
	}
}
