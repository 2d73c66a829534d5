/*
 * Drives the daily log through its screens. Tapping a row toggles done and saves at once, and the
 * prev and next buttons move between days. The lite add menu lists deeds and shows the
 * full-version notice. Long presses open the reading-range and speech editors, whose results come
 * back into the row and into storage. ReportFilter passes a two-day range to SummaryActivity. Days
 * are saved and read through Function, keyed by a Calendar offset from today.
 */
package com.calvirio.muslimdailylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.calvirio.muslimdaily.entity.Daily;
import com.calvirio.muslimdaily.tools.Function;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class DailyTest extends AppTestBase {
	/**
	 * Today plus days, keeping the current time of day.
	 */
	private static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	private void saveDay(int days, Daily... entries) {
		// saveDailyActivity takes an adapter, so the entries are wrapped in one; no row view is
		// asked for, so resource 0 is never inflated.
		ArrayAdapter<Daily> adapter = new ArrayAdapter<Daily>(app, 0);
		adapter.addAll(entries);
		Function.saveDailyActivity(day(days), adapter);
	}

	private static Daily today(int position) {
		// Reads back what was stored for today, in saved order.
		return Function.getTodayDailyActivities(day(0)).get(position);
	}

	/** Starts what the long press asked for, and hands its result back as the system would. */
	private static <T extends Activity> T longPress(Activity a, int position, Class<T> type) {
		row(a, position).performLongClick();
		// The long press must start the editor for a result. Building the child from that intent
		// makes the child's getIntent match it.
		IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, request.intent).setup().get();
	}

	private static void result(Activity a, Activity child) {
		// The child must have finished itself first; receiveResult calls the parent's
		// onActivityResult with the child's code and intent.
		assertTrue(child.isFinishing());
		shadowOf(a).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void tapMarksDoneSavesAtOnceAndMovesDays() {
		// A saved correction of +2 days, so the screen's Hijri date must equal Joda's date plus 2.
		g.hijriCorrection = 2;
		g.saveSettings(app);
		MuslimDaily m = main().get();
		m.findViewById(R.id.reportButton).performClick();
		DailyActivity d = next(m, DailyActivity.class);
		assertEquals(hijri(hijriToday().plusDays(2)), text(d, R.id.hijri));
		assertEquals("Not Done", text(row(d, 0), R.id.description));
		// Row 0 flips to Done and storage already holds it, before any pause or destroy.
		row(d, 0).performClick();
		assertEquals("Done", text(row(d, 0), R.id.description));
		assertTrue(today(0).done);

		d.findViewById(R.id.prev).performClick();
		assertEquals(DateFormat.format("E, MMM dd, yyyy", day(-1)).toString(), text(d, R.id.gre));
		assertEquals("Not Done", text(row(d, 0), R.id.description));
		// Row 1 is marked while showing yesterday; after moving forward, storage for day -1 must
		// still show it done.
		row(d, 1).performClick();
		d.findViewById(R.id.next).performClick();
		assertEquals("Done", text(row(d, 0), R.id.description));
		assertTrue(Function.getTodayDailyActivities(day(-1)).get(1).done);

		// A new activity instance reads today's row from storage, not from the old screen.
		Activity again = Robolectric.buildActivity(DailyActivity.class).setup().get();
		assertEquals("Done", text(row(again, 0), R.id.description));
	}

	@Test
	public void liteAddShowsTheFullVersionNoticeAndListsOnlyNewDeeds() {
		saveDay(0, new Daily("Fajr", "Not Done", false), new Daily("Shalah Witr", "", true),
				new Daily("Recite Al-Quran", "", false));
		DailyActivity d = Robolectric.buildActivity(DailyActivity.class).setup().get();
		d.onCreateOptionsMenu(new PopupMenu(d, d.findViewById(R.id.addButton)).getMenu());
		shadowOf(d).clickMenuItem(R.id.add);
		ShadowAlertDialog add = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Shalah Witr, already in the day, is left out of the list.
		assertEquals("[Shalah Tahajud, Shalah Dhuha, Shaum, Recite Al-Quran, Religious Speech]",
				Arrays.toString(add.getItems()));
		// Picking a deed in the lite build shows the notice instead, and the list keeps its three
		// rows.
		add.clickOnItem(0);
		assertEquals("Full Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(3, ((ListView) d.findViewById(R.id.listView1)).getAdapter().getCount());

		// The add button opens the same dialog as the menu item.
		d.findViewById(R.id.addButton).performClick();
		assertEquals("Add Activity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(d).clickMenuItem(R.id.report);
		assertEquals("Full Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The lite Report shows the notice and starts no screen.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void readingRangeComesBackIntoTheReciteRowAndIsSaved() {
		saveDay(0, new Daily("Recite Al-Quran", "", false));
		ActivityController<DailyActivity> c = Robolectric.buildActivity(DailyActivity.class).setup();
		DailyActivity d = c.get();
		// An entry with no range yet shows the edit hint.
		assertEquals("Long Press To Edit", text(row(d, 0), R.id.description));
		SelectSurahActivity s = longPress(d, 0, SelectSurahActivity.class);
		// startSurah -1 on the new entry opens on the first surah.
		assertEquals(0, ((Spinner) s.findViewById(R.id.startSurah)).getSelectedItemPosition());
		((Spinner) s.findViewById(R.id.startSurah)).setSelection(1);
		((EditText) s.findViewById(R.id.startAyyah)).setText("255");
		((Spinner) s.findViewById(R.id.endSurah)).setSelection(2);
		((EditText) s.findViewById(R.id.endAyyah)).setText("7");
		s.findViewById(R.id.saveButton).performClick();
		result(d, s);
		// Positions 1 and 2 are Al-Baqarah and Ali 'Imran in listSurahs; the ayahs come from the
		// typed fields.
		assertEquals("Al-Baqarah 255 - Ali 'Imran 7", text(row(d, 0), R.id.description));

		s = longPress(d, 0, SelectSurahActivity.class);
		// Reopening starts from the range just chosen, so the row's range reached the new screen.
		assertEquals(2, ((Spinner) s.findViewById(R.id.endSurah)).getSelectedItemPosition());
		assertEquals("255", text(s, R.id.startAyyah));
		// Storage is checked only after destroy; the saved surahs are 0-based positions, like the
		// spinners.
		c.pause().stop().destroy();
		Daily saved = today(0);
		assertEquals("Recite Al-Quran", saved.name);
		assertEquals(Arrays.asList(1, 255, 2, 7), Arrays.asList(saved.startSurah, saved.startAyyah, saved.endSurah, saved.endAyyah));
	}

	@Test
	public void speechComesBackIntoItsRowAndIsSaved() {
		// done is true and must survive the edit; it is checked along with the four text fields.
		Daily speech = new Daily("Religious Speech", "", true);
		speech.title = "Patience";
		speech.dai = "Ustadz Ali";
		saveDay(0, speech);
		ActivityController<DailyActivity> c = Robolectric.buildActivity(DailyActivity.class).setup();
		DailyActivity d = c.get();
		SpeechActivity s = longPress(d, 0, SpeechActivity.class);
		assertEquals("Patience", text(s, R.id.titleText));
		assertEquals("Ustadz Ali", text(s, R.id.daiText));
		((EditText) s.findViewById(R.id.placeText)).setText("Masjid Istiqlal");
		((EditText) s.findViewById(R.id.contentText)).setText("Sabr");
		s.findViewById(R.id.saveButton).performClick();
		result(d, s);
		// The row shows dai and place.
		assertEquals("Ustadz Ali - Masjid Istiqlal", text(row(d, 0), R.id.description));
		c.pause().stop().destroy();
		Daily saved = today(0);
		assertEquals(Arrays.asList("Patience", "Ustadz Ali", "Masjid Istiqlal", "Sabr", true),
				Arrays.asList(saved.title, saved.dai, saved.place, saved.contentCeramah, saved.done));
	}

	@Test
	public void summaryOfTheRangePickedInReportFilter() throws Exception {
		// Day -1 has Fajr, Dhuhr and Shaum done and Witr not; today has Fajr done and Dhuhr not;
		// tomorrow's Isha lies outside the range.
		saveDay(-1, new Daily("Fajr", "Done", true), new Daily("Dhuhr", "Done", true),
				new Daily("Shaum", "", true), new Daily("Shalah Witr", "", false));
		saveDay(0, new Daily("Fajr", "Done", true), new Daily("Dhuhr", "Not Done", false));
		saveDay(1, new Daily("Isha", "Done", true));
		// The menu's Report is behind PAID in this lite build, so its screen is started directly.
		ReportFilter f = Robolectric.buildActivity(ReportFilter.class).setup().get();
		// The end picker keeps today's date, so the range covers two days.
		Calendar from = day(-1);
		((DatePicker) f.findViewById(R.id.startDate)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		f.findViewById(R.id.reportButton).performClick();
		SummaryActivity s = next(f, SummaryActivity.class);
		ListView list = s.findViewById(R.id.listView1);
		// The summary fills from another thread; await idles the main looper until six rows have
		// arrived.
		await(() -> list.getAdapter().getCount() == 6);
		String[] names = { "Fajr", "Dhuhr", "Asr", "Maghrib", "Isha", "Shaum" };
		// Fajr, done both days, is 2/2, and Dhuhr, done only on day -1, is 1/2. Isha, done only
		// tomorrow, is 0/2, so tomorrow is not counted. Shalah Witr, logged but never done, gets
		// no row.
		String[] counts = { "2/2", "1/2", "0/2", "0/2", "0/2", "1/2" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(row(s, i), R.id.name));
			assertEquals(counts[i], text(row(s, i), R.id.counter));
		}
		assertEquals("", text(row(s, 0), R.id.description));
		// The missed count is total minus count: 2 - 1 = 1 for Dhuhr and 2 - 0 = 2 for Isha; Fajr
		// missed none and gets an empty note.
		assertEquals("You missed 1 times Sholah Dhuhr", text(row(s, 1), R.id.description));
		assertEquals("You missed 2 times Sholah Isha", text(row(s, 4), R.id.description));
	}
}
