/*
 * Holds a holiday's Hijri day, its 1-based month and its label; GlobalVariable builds the year's
 * list from these.
 */
package com.calvirio.muslimdaily.entity;

/**
 * An Islamic holiday on a Hijri date; month is 1-based.
 */
public class Holiday {
	public int date;
	public int month;
	public String description;

	public Holiday(int date, int month, String description) {
		this.date = date;
		this.month = month;
		this.description = description;
	}
}
