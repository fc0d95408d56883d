/*
 * Robolectric checks of the match game, where city buttons are paired with their code buttons on a
 * board of up to 14. pairs uses codesByName to work out which visible buttons belong together, and
 * clearRound clicks each pair and waits out the feedback delay. The checks cover rounds of seven
 * pairs down to a short last round of two, the Back pause dialog, the round timer running out, and
 * resuming at the next round after the activity is destroyed.
 */
package com.cytario.triparoundtheworld;

import static com.cytario.triparoundtheworld.AMFlipViewTest.codesByName;
import static com.cytario.triparoundtheworld.AMFlipViewTest.open;
import static com.cytario.triparoundtheworld.AMFlipViewTest.text;
import static com.cytario.triparoundtheworld.AMSettingsViewTest.back;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AMMatchViewTest {

	private static final int[] BUTTONS = { R.id.matchButton1, R.id.matchButton2, R.id.matchButton3,
			R.id.matchButton4, R.id.matchButton5, R.id.matchButton6, R.id.matchButton7, R.id.matchButton8,
			R.id.matchButton9, R.id.matchButton10, R.id.matchButton11, R.id.matchButton12,
			R.id.matchButton13, R.id.matchButton14 };

	/**
	 * Cleared pairs become INVISIBLE, so counting VISIBLE buttons shows what is left on the board.
	 */
	private static List<Button> visible(AMMatchView match) {
		List<Button> buttons = new ArrayList<Button>();
		for (int id : BUTTONS) {
			Button button = match.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) buttons.add(button);
		}
		return buttons;
	}

	/** The city buttons of the board, each followed by the button of its code. */
	private static List<Button> pairs(AMMatchView match) {
		// Buttons whose text is not a known name are codes and are skipped as starting points;
		// each city is followed by every visible button showing its code, so the list stays in
		// pairs only while each code appears once.
		Map<String, String> codes = codesByName(match);
		List<Button> buttons = visible(match);
		List<Button> pairs = new ArrayList<Button>();
		for (Button city : buttons) {
			String code = codes.get(city.getText().toString());
			if (code == null) continue;
			pairs.add(city);
			for (Button other : buttons) {
				if (other.getText().toString().equals(code)) pairs.add(other);
			}
		}
		return pairs;
	}

	private static int background(Button button) {
		// The drawable resource the background was created from tells the default, pressed, right
		// and wrong states apart.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private static void clearRound(AMMatchView match) {
		List<Button> pairs = pairs(match);
		for (int i = 0; i < pairs.size(); i += 2) {
			pairs.get(i).performClick();
			pairs.get(i + 1).performClick();
			// 500 ms lets the right-pair feedback finish and the two buttons hide before the next
			// pair is clicked.
			idleFor(500);
		}
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the work the click posts to the main looper, such as closing the dialog or
		// starting the next round.
		idleFor(0);
	}

	@Test
	public void roundsOfPairsRunToTheShortLastRound() {
		AMMatchView match = open(AMMatchView.class).get();
		// 14 buttons make seven pairs, one full round.
		assertEquals(14, visible(match).size());
		List<Button> pairs = pairs(match);
		assertEquals(14, pairs.size());

		Button city = pairs.get(0);
		city.performClick();
		assertEquals(R.drawable.match_button_pressed, background(city));
		// A second click on the selected button deselects it.
		city.performClick();
		assertEquals(R.drawable.match_button_default, background(city));

		// Index 3 is the code of the second city, so this is a wrong pair: both buttons show the
		// wrong state and return to default after 500 ms.
		Button otherCode = pairs.get(3);
		city.performClick();
		otherCode.performClick();
		assertEquals(R.drawable.match_button_wrong, background(city));
		idleFor(500);
		assertEquals(R.drawable.match_button_default, background(city));
		assertEquals(R.drawable.match_button_default, background(otherCode));

		city.performClick();
		pairs.get(1).performClick();
		assertEquals(R.drawable.match_button_right, background(city));
		idleFor(500);
		assertEquals(View.INVISIBLE, city.getVisibility());
		assertEquals(View.INVISIBLE, pairs.get(1).getVisibility());

		// After a round is cleared, a dialog shows over the splash view; NEUTRAL goes on to the
		// next round.
		clearRound(match);
		AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(finish.isShowing());
		assertEquals(View.VISIBLE, match.findViewById(R.id.splashView).getVisibility());
		click(finish, AlertDialog.BUTTON_NEUTRAL);
		// 7 of 16 counts the pairs passed so far against the 12 cities and 4 ports of the two
		// default groups.
		assertEquals("Passed: 7 of 16", text(match, R.id.passedLabel));
		assertEquals(14, pairs(match).size());

		clearRound(match);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		// Rounds of 7, 7 and 2 pairs cover all 16, so the last board shows only 4 buttons.
		assertEquals(4, visible(match).size());
		assertEquals(4, pairs(match).size());
		clearRound(match);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(last.getButton(AlertDialog.BUTTON_POSITIVE));
		// The last dialog hides NEUTRAL, and POSITIVE finishes the activity.
		assertEquals(View.GONE, last.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		click(last, AlertDialog.BUTTON_POSITIVE);
		assertTrue(match.isFinishing());
	}

	@Test
	public void backAsksToInterruptAndTheTimerCanRunOut() {
		AMMatchView match = open(AMMatchView.class).get();
		TextView timer = match.findViewById(R.id.timerLabel);
		idleFor(1000);
		// Back pauses the timer while its dialog is up, so five more seconds leave the label
		// unchanged; NEGATIVE resumes play and hides the splash.
		back(match);
		String paused = timer.getText().toString();
		idleFor(5000);
		assertEquals(paused, timer.getText().toString());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.GONE, match.findViewById(R.id.splashView).getVisibility());
		idleFor(1000);
		assertNotEquals(paused, timer.getText().toString());

		// 120 s of extra looper time is long enough for the round to run out and show the timeout
		// dialog.
		idleFor(120000);
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(match.getString(R.string.round_timeout_title), shadowOf(timeout).getTitle().toString());
		// A pair cleared behind the timeout dialog must not carry over: NEUTRAL restarts the round
		// with all 14 buttons and a timer counting from zero.
		clearOnePair(match);
		click(timeout, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(14, visible(match).size());
		assertEquals(View.GONE, match.findViewById(R.id.splashView).getVisibility());
		idleFor(1000);
		assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("0:01"));

		back(match);
		// With the interrupt dialog showing, POSITIVE quits the game.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(match.isFinishing());
	}

	private static void clearOnePair(AMMatchView match) {
		List<Button> pairs = pairs(match);
		pairs.get(0).performClick();
		pairs.get(1).performClick();
		idleFor(500);
		// Hiding one pair leaves 12 of the 14 buttons.
		assertEquals(12, visible(match).size());
	}

	@Test
	public void leavingAfterTheFirstRoundResumesAtTheSecond() {
		ActivityController<AMMatchView> first = open(AMMatchView.class);
		clearRound(first.get());
		// Destroying the activity after the first round keeps that progress, so a new activity
		// starts at round two with 7 passed.
		first.pause().stop().destroy();

		ActivityController<AMMatchView> second = open(AMMatchView.class);
		AMMatchView resumed = second.get();
		assertEquals("Passed: 7 of 16", text(resumed, R.id.passedLabel));
		assertEquals(14, visible(resumed).size());

		// destroyed just after its last pair, the board neither finishes the round nor runs out of time
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		List<Button> pairs = pairs(resumed);
		// Here the wait comes before each pair, so the last pair's hide delay is still pending
		// when the activity is destroyed.
		for (int i = 0; i < pairs.size(); i += 2) {
			idleFor(500);
			pairs.get(i).performClick();
			pairs.get(i + 1).performClick();
		}
		second.pause().stop().destroy();
		// Idling past any round-end or timer delay must show no new dialog, so the latest dialog
		// is still the one recorded before this round.
		idleFor(121000);
		assertSame(latest, ShadowAlertDialog.getLatestAlertDialog());
	}
}
