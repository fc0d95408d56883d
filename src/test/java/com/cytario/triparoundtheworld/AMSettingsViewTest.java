/*
 * Checks the settings screen, which lists the question groups of one page at a time, chosen by the
 * segmented switch, each with a checkbox and a total of questions and ports for the page. Changes
 * are saved only on Back. An empty page is refused with an information dialog. When a quiz or
 * match is in progress, a confirm dialog names the modes whose progress would be lost. The back
 * helper here also sends the Back key for the match checks.
 */
package com.cytario.triparoundtheworld;

import static com.cytario.triparoundtheworld.AMFlipViewTest.open;
import static com.cytario.triparoundtheworld.AMFlipViewTest.text;
import static com.cytario.triparoundtheworld.AMMatchViewTest.click;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.idleFor;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AMSettingsViewTest {

	private static AMSettingsView openSettings() {
		AMSettingsView settings = open(AMSettingsView.class).get();
		// the groups load after the first layout pass, the rows on the next
		idleFor(0);
		idleFor(0);
		return settings;
	}

	private static View row(AMSettingsView settings, int position) {
		ListView list = settings.getListView();
		// Builds a new row view from the adapter rather than reading a laid-out child, so it works
		// without measuring the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static String total(AMSettingsView settings) {
		return text(settings, R.id.questionGroupTitle);
	}

	static void back(Activity activity) {
		// Calls onKeyDown directly so the activity's own Back key handling runs; the idle lets any
		// dialog or finish it posts take effect.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(0);
	}

	private static void uncheck(AMSettingsView settings, int position) {
		CheckBox box = row(settings, position).findViewById(R.id.checkBox);
		box.performClick();
		assertFalse(box.isChecked());
	}

	@Test
	public void uncheckedGroupsAreSavedAndLeftOutOfTheQuiz() {
		AMSettingsView settings = openSettings();
		// Page SPDefault shows groups 1 and 2, both checked at first: 12 cities and 4 ports.
		assertEquals(2, settings.getListView().getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(settings.getString(i == 0 ? R.string.question_group1 : R.string.question_group2),
					((TextView) row(settings, i).findViewById(R.id.settingText)).getText().toString());
			assertTrue(((CheckBox) row(settings, i).findViewById(R.id.checkBox)).isChecked());
		}
		assertEquals("Questions: 12, ports: 4", total(settings));

		// switch_button_two shows the SPAddition page, which holds only group 3, giving 6 cities
		// and 2 ports.
		settings.findViewById(R.id.switch_button_two).performClick();
		assertEquals(1, settings.getListView().getAdapter().getCount());
		assertEquals(settings.getString(R.string.question_group3),
				((TextView) row(settings, 0).findViewById(R.id.settingText)).getText().toString());
		assertEquals("Questions: 6, ports: 2", total(settings));

		settings.findViewById(R.id.switch_button_one).performClick();
		// Unchecking group 2 on page one leaves group 1 alone in the total; with no progress to
		// lose, Back saves without asking.
		uncheck(settings, 1);
		assertEquals("Questions: 6, ports: 2", total(settings));
		back(settings);
		assertFalse(prefs().getBoolean("settingGroup2", true));
		assertTrue(prefs().getBoolean("settingGroup1", false));
		// The saved active page is the one shown when Back is pressed, SPDefault.
		assertEquals(AMSettingsPage.SPDefault, prefs().getInt("settingActivePage", -1));

		AMTripAroundTheWorld game = AMTripAroundTheWorldTest.start().get();
		// With group 2 off, the quiz has six questions and every option is one of the six names
		// listed below.
		assertEquals("Question 1 of 6", text(game, R.id.QuestionNumberLabel));
		List<String> europe = Arrays.asList("Paris", "London", "Rome", "Madrid", "Berlin", "Vienna");
		for (int id : AMTripAroundTheWorldTest.OPTIONS) {
			assertTrue(europe.contains(((Button) game.findViewById(id)).getText().toString()));
		}
	}

	@Test
	public void backRefusesAnEmptyPageAndAsksBeforeDroppingProgress() {
		AMSettingsView settings = openSettings();
		uncheck(settings, 0);
		uncheck(settings, 1);
		// With every group on the page unchecked the total is 0, and Back shows an information
		// dialog, keeps the activity open and saves nothing.
		assertEquals("Questions: 0, ports: 0", total(settings));
		back(settings);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.information_title), shadowOf(alert).getTitle().toString());
		assertFalse(settings.isFinishing());
		assertTrue(prefs().getBoolean("settingGroup1", true));

		// Marks a quiz and a match as in progress so saving must ask first; the message names only
		// the modes whose flags are set.
		prefs().edit().putBoolean("needContinueGame", true).putBoolean("needContinueMatch", true).commit();
		settings = openSettings();
		uncheck(settings, 0);
		back(settings);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.confirm_reset_title), shadowOf(ask).getTitle().toString());
		assertEquals("Saving the new settings resets the progress of: quiz, match.", shadowOf(ask).getMessage().toString());
		// NEUTRAL closes the screen without saving, so group 1 stays on and the quiz progress is
		// kept.
		click(ask, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(settings.isFinishing());
		assertTrue(prefs().getBoolean("settingGroup1", true));
		assertTrue(prefs().getBoolean("needContinueGame", false));

		settings = openSettings();
		uncheck(settings, 0);
		back(settings);
		// POSITIVE saves the change and clears every resume flag.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		assertFalse(prefs().getBoolean("settingGroup1", true));
		assertFalse(prefs().getBoolean("needContinueGame", true));
		assertFalse(prefs().getBoolean("needContinueMatch", true));
	}
}
