/*
 * Holds one entry of a day's log and writes it as a JSON string under fixed keys. The reading
 * range defaults to surah -1 and ayah 1, and the speech fields default to empty strings, so a
 * plain prayer entry still writes every key.
 */
package com.calvirio.muslimdaily.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a day's log: a prayer or a deed, with its reading range (Recite Al-Quran) or its
 * speech (Religious Speech).
 */
public class Daily {
	public String name;
	public String description;
	public boolean done;
	public String title = "";
	public String dai = "";
	public String place = "";
	public String contentCeramah = "";
	// -1: no reading range chosen yet
	public int startSurah = -1;
	public int startAyyah = 1;
	public int endSurah = -1;
	public int endAyyah = 1;

	public Daily() {
	}

	public Daily(String name, String description, boolean done) {
		this.name = name;
		this.description = description;
		this.done = done;
	}

	/**
	 * The JSON object that Function.saveDailyActivity stores and getTodayDailyActivities reads.
	 */
	@Override
	public String toString() {
		JSONObject o = new JSONObject();
		try {
			// contentCeramah is written under the key "content", and the reader of this string
			// must use the same keys. If one put throws, the chain stops there, and the keys
			// already put are still returned.
			o.put("name", name).put("description", description).put("done", done)
					.put("title", title).put("dai", dai).put("place", place)
					.put("content", contentCeramah).put("startSurah", startSurah)
					.put("startAyyah", startAyyah).put("endSurah", endSurah)
					.put("endAyyah", endAyyah);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}
}
