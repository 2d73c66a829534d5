/*
 * Holds a surah's display name; the surah's number comes from its list position.
 */
package com.calvirio.muslimdaily.entity;

public class Surah {
	public String surahName;

	public Surah(String surahName) {
		this.surahName = surahName;
	}
}
