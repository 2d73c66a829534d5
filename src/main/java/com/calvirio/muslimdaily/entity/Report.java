/*
 * Holds one summary row: an activity name, a note that starts empty, and how many of the total
 * days it was done.
 */
package com.calvirio.muslimdaily.entity;

/**
 * One row of the summary report: how many of total days the activity was done.
 */
public class Report {
	public String name;
	public String desc = "";
	public int count;
	public int total;

	public Report(String name, int count, int total) {
		this.name = name;
		this.count = count;
		this.total = total;
	}
}
