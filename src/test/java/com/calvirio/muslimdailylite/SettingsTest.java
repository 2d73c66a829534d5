/*
 * Opens the settings screen from the main screen's button and changes several rows through their
 * choice dialogs. It then returns in the lifecycle order Android uses, and checks both the main
 * screen's new times and zone and the stored values.
 */
package com.calvirio.muslimdailylite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {
	/**
	 * Clicks a settings row, then picks the given item from the list dialog that row opened.
	 */
	private static void pick(SettingActivity s, int row, int item) {
		row(s, row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void settingsAreSavedOnLeavingAndChangeTheMainScreen() {
		place(-6.1754, 106.8272, "Asia/Jakarta");
		ActivityController<MuslimDaily> main = main();
		main.get().findViewById(R.id.settingButton).performClick();
		// The main screen is paused before the settings screen starts and stopped after it is set
		// up, matching the order of a real screen change. The settings screen is built from the
		// intent the button started.
		main.pause();
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		main.stop();
		SettingActivity s = setting.get();
		// The stored zone is an index into TimeZone.getAvailableIDs(), so it is looked up rather
		// than fixed, because the list depends on the JVM.
		int kolkata = Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Asia/Kolkata");
		pick(s, 1, 2);
		pick(s, 2, 1);
		// This row toggles on a click rather than opening a list; afterwards it reads Off.
		row(s, 5).performClick();
		pick(s, 9, 10);
		pick(s, 12, 11);
		pick(s, 13, kolkata);
		assertEquals("Islamic Society of North America (ISNA)", text(row(s, 1), R.id.description));
		assertEquals("Off", text(row(s, 5), R.id.description));
		// The adhan choice is behind PAID.
		pick(s, 10, 3);
		assertEquals("Full Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Back, in the order Android runs it.
		setting.pause();
		main.restart().resume();
		setting.stop().destroy();
		// Kolkata is UTC+5:30. Positions 3 and 6 of the list are Asr and Isha.
		List<String> t = times(0, 5.5);
		assertEquals(t.get(3), text(main.get(), R.id.asr));
		assertEquals(t.get(6), text(main.get(), R.id.isha));
		assertEquals("Asia/Kolkata", text(main.get(), R.id.timezone));

		g.getSettings(app);
		// adhanSound stays 0, which shows that the locked adhan pick was not saved.
		assertEquals(Arrays.asList(2, 1, 1, 0, -10, 0, 1, kolkata), Arrays.asList(g.calculationMethod,
				g.juristicMethod, g.fajr, g.dhuhr, g.notifEarlier, g.adhanSound, g.hijriCorrection, g.timeZone));
	}
}
