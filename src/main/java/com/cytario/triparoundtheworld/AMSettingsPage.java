/*
 * Integer page IDs for settings groups and the settings switch.
 */
package com.cytario.triparoundtheworld;

public class AMSettingsPage {
	public final static int SPDefault = 0;
	public final static int SPAddition = 1;
}
