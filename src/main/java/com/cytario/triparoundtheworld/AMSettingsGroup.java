/*
 * Holds one question group's inclusive question and port ranges, along with its active flag and
 * the settings page it belongs to.
 */
package com.cytario.triparoundtheworld;

import android.content.Context;

public class AMSettingsGroup {

	private Context _context;

	public int number;
	public int fromQuestion;
	public int toQuestion;
	public int fromPort;
	public int toPort;
	public boolean isActive;
	public int page;

	public AMSettingsGroup(Context context, int aNumber, int aFromQuestion, int aToQuestion, int aFromPort, int aToPort, boolean anIsActive, int aPage) {
		_context = context;
		number = aNumber;
		fromQuestion = aFromQuestion;
		toQuestion = aToQuestion;
		fromPort = aFromPort;
		toPort = aToPort;
		isActive = anIsActive;
		page = aPage;
	}
	
	/**
	 * Both bounds are inclusive, so questions 5 to 14 give 10.
	 */
	public int getQuestionCount() {
		return toQuestion - fromQuestion + 1;
	}

	public int getPortCount() {
		return toPort - fromPort + 1;
	}

	/**
	 * number is 1-based, so group 1 takes the first title.
	 */
	public String getDescription() {
		return AMGlobals.questionGroupTitles(_context)[number - 1];
	}
}
