/*
 * Holds one row of stored results whose number selects how it is shown: a positive value names a
 * question group, 0 a date heading, -1 the total row, and any other value a blank row.
 */
package com.cytario.triparoundtheworld;

import android.content.Context;

import java.text.DateFormat;

/**
 * AMResultsGroup
 * Class, stores results for a group of questions
 */
public class AMResultsGroup {
	private Context _context;
	public long date;
	public int number;
	public int result;
	public int max;
	
	public AMResultsGroup(Context context, long date, int number, int result, int max) {
		super();
		this._context = context;
		this.date = date;
		this.number = number;
		this.result = result;
		this.max = max;
	}
	
	public String getDescription() {
		String s;
		if (number > 0) {
			// Titles count from 1: number 1 uses index 0 of the title array.
			s = String.format("\t\t%s", AMGlobals.questionGroupTitles(_context)[number - 1]);
		} else if (number == 0) {
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
			s = df.format(date);
		} else if (number == -1) {
			s = _context.getResources().getString(R.string.total_results);
		} else {
			s = "   ";
		}
		return s;
	}
	
	
	public String getSummary() {
		return 	number == 0 ? "" : 
				number > 0 || number == -1 ? String.format("%d/%d (%d%%)", result, max, (int) ((double) result/(double) max * 100d)) :
				"   ";
	}
}
