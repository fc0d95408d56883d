/*
 * Holds the fixed layout of the quiz data: three question groups, each with six cities and two
 * ports, stored as one table of answer numbers indexed by a 1-based reference. getGroupSettings
 * cuts that table into per-group reference ranges. questionByRef reads one entry, and
 * optionsForAnswer finds an answer's group row to list its sibling cities. checkVersionReset
 * stands apart: it compares the stored app version with the installed one and clears the resume
 * flags of all three modes when they differ.
 */
package com.cytario.triparoundtheworld;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * The question groups and the tables that map question and port references to answer numbers.
 */
public class AMGlobals {

	// Answer numbers (the N of answerN) by 1-based reference; each group holds its cities, then
	// its ports.
	private static final int[] answersByRef = {
		1, 2, 3, 4, 5, 6, 501, 502,
		7, 8, 9, 10, 11, 12, 503, 504,
		13, 14, 15, 16, 17, 18, 505, 506 };
	/**
	 * These two counts must match the row shape of answersByRef: each row is citiesPerGroup cities
	 * followed by refsPerGroup minus citiesPerGroup ports, here 6 and 2.
	 */
	private static final int citiesPerGroup = 6;
	private static final int refsPerGroup = 8;
	/**
	 * One entry per group, and its length sets how many groups getGroupSettings builds; each value
	 * is the settings page the group appears on, so groups 1 and 2 share SPDefault and group 3 is
	 * on SPAddition.
	 */
	private static final int[] groupPages = { AMSettingsPage.SPDefault, AMSettingsPage.SPDefault, AMSettingsPage.SPAddition };

	public static String[] questionGroupTitles(Context context) {
		return new String[] {
			context.getString(R.string.question_group1),
			context.getString(R.string.question_group2),
			context.getString(R.string.question_group3) };
	}

	public static ArrayList<AMSettingsGroup> getGroupSettings(Context context) {
		ArrayList<AMSettingsGroup> groups = new ArrayList<AMSettingsGroup>();
		for (int i = 0; i < groupPages.length; i++) {
			// Group index i covers references i*8+1 to i*8+8; for i = 1 that gives cities 9..14
			// and ports 15..16.
			int fromRef = i * refsPerGroup + 1;
			groups.add(new AMSettingsGroup(context, i + 1, fromRef, fromRef + citiesPerGroup - 1,
					fromRef + citiesPerGroup, fromRef + refsPerGroup - 1, true, groupPages[i]));
		}
		return groups;
	}

	public static int questionByRef(int ref) {
		// ref is 1-based, so 0 or anything above 24 throws ArrayIndexOutOfBoundsException; for
		// example ref 15 reads index 14 and gives 503, the first port of group 2.
		return answersByRef[ref - 1];
	}

	/**
	 * The other cities of the answer's own group, comma-separated.
	 */
	public static String optionsForAnswer(int idAnswer) {
		StringBuilder options = new StringBuilder();
		for (int i = 0; i < answersByRef.length; i++) {
			if (answersByRef[i] != idAnswer) continue;
			// Rounds the found index down to the start of its group row; answer 9 sits at index
			// 10, so fromIndex is 8 and the result is "7,8,10,11,12".
			int fromIndex = i - i % refsPerGroup;
			// Only the city slots are scanned, so a port answer such as 502 skips nothing and gets
			// all six cities of its group, "1,2,3,4,5,6".
			for (int j = fromIndex; j < fromIndex + citiesPerGroup; j++) {
				if (answersByRef[j] == idAnswer) continue;
				if (options.length() > 0) options.append(",");
				options.append(answersByRef[j]);
			}
			// Answer numbers are unique, so the first match is enough; an idAnswer not in the
			// table never matches and yields the empty string.
			break;
		}
		return options.toString();
	}

	/**
	 * Saved progress of every mode is dropped when the app version changes.
	 */
	public static void checkVersionReset(Context context, SharedPreferences settings) {
		int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info nothing is reset and no version is stored.
			return;
		}
		// The default of -1 makes a first run count as a change, so the flags are cleared and the
		// version is recorded.
		if (settings.getInt("appVersion", -1) != versionCode) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("needContinueGame", false);
			editor.putBoolean("needContinueFlash", false);
			editor.putBoolean("needContinueMatch", false);
			editor.putInt("appVersion", versionCode);
			// commit writes synchronously, so the cleared flags are stored before this method
			// returns.
			editor.commit();
		}
	}
}
