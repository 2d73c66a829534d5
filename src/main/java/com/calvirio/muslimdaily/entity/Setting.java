/*
 * Holds one settings-list row with its label and value; type stays 0 unless a caller sets it.
 */
package com.calvirio.muslimdaily.entity;

/**
 * One row of the settings list. type 0 is a picker, 1 a group title, 2 an on/off toggle.
 */
public class Setting {
	public String name;
	public int value;
	public int type;

	public Setting(String name, int value) {
		this.name = name;
		this.value = value;
	}
}
