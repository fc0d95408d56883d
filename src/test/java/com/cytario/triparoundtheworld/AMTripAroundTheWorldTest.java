/*
 * Checks the main quiz and provides helpers that other checks import. prefs opens the shared
 * preferences file, idleFor advances the main looper clock, start opens the quiz and runs its
 * posted load, option picks an untried button by whether it is right, and rotateToLandscape
 * applies a configuration change. The checks cover scoring by try (3, 2, 1, and nothing after
 * three misses) and the one-second step to the next question. They also cover the results saved
 * per group, resuming after a rotation or restart, a fresh game after a version change, and the
 * sound setting.
 */
package com.cytario.triparoundtheworld;

import static com.cytario.triparoundtheworld.AMFlipViewTest.text;
import static com.cytario.triparoundtheworld.AMMatchViewTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AMTripAroundTheWorldTest {

	static final int[] OPTIONS = { R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04 };

	static SharedPreferences prefs() {
		// Robolectric gives each check a new application, so this file starts empty and every
		// check begins without saved state.
		return RuntimeEnvironment.getApplication().getSharedPreferences("TripAppDefaults", Context.MODE_PRIVATE);
	}

	static void idleFor(long millis) {
		// Advances the paused main looper by this much virtual time and runs everything due; 0
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static ActivityController<AMTripAroundTheWorld> start() {
		ActivityController<AMTripAroundTheWorld> controller = AMFlipViewTest.open(AMTripAroundTheWorld.class);
		// the game loads after the first layout pass
		idleFor(0);
		return controller;
	}

	static Button option(AMTripAroundTheWorld game, boolean right) {
		for (int id : OPTIONS) {
			Button button = game.findViewById(id);
			AMAnswerGroup group = (AMAnswerGroup) button.getTag();
			// Only buttons still in ASDefault are candidates, so repeated calls with false return
			// a different wrong option each time, and the call throws once none is left.
			if (group.getIsRight() == right && group.getState() == AMAnswerGroup.ASDefault) return button;
		}
		throw new AssertionError("no such option");
	}

	/** Answers questions 2 to 12 right, each on its first try. */
	static void answerTheRestRight(AMTripAroundTheWorld game) {
		// Eleven questions at 3 points each; the one-second idle lets the game move on to the next
		// question.
		for (int q = 2; q <= 12; q++) {
			option(game, true).performClick();
			idleFor(1000);
		}
	}

	static void rotateToLandscape(ActivityController<?> controller) {
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange keeps the same instance only when the activity handles the change
		// itself, which callers check through controller.get().
		controller.configurationChange(landscape);
	}

	@Test
	public void aGameRunsToTheEndAndSavesItsResults() {
		ActivityController<AMTripAroundTheWorld> controller = start();
		AMTripAroundTheWorld game = controller.get();
		assertEquals("Question 1 of 12", text(game, R.id.QuestionNumberLabel));
		Set<String> names = new HashSet<String>();
		int right = 0;
		for (int id : OPTIONS) {
			Button button = game.findViewById(id);
			names.add(button.getText().toString());
			// Each option's tag is its AMAnswerGroup; the four options are distinct, and exactly
			// one is right.
			if (((AMAnswerGroup) button.getTag()).getIsRight()) right++;
		}
		assertEquals(4, names.size());
		assertEquals(1, right);

		option(game, true).performClick();
		assertEquals("Score: 3", text(game, R.id.ScoreLabel));
		// The next question appears exactly 1000 ms after the answer: not at 999, but at 1000.
		idleFor(999);
		assertEquals("Question 1 of 12", text(game, R.id.QuestionNumberLabel));
		idleFor(1);
		assertEquals("Question 2 of 12", text(game, R.id.QuestionNumberLabel));
		answerTheRestRight(game);
		// 36 is 12 questions times 3 points.
		assertEquals("Score: 36", text(game, R.id.ScoreLabel));
		AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(over.isShowing());
		// rotating under the dialog keeps the last question's points
		rotateToLandscape(controller);
		idleFor(0);
		click(over, AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());

		SharedPreferences prefs = prefs();
		// Five entries, indexed 0 to 4, each store a number and a result: the entries numbered 1
		// and 2 hold 18 each, group 1's max is 18, and the entry numbered -1 holds the total of
		// 36.
		assertEquals(5, prefs.getInt("resultsListLength", 0));
		int[] numbers = { 0, 1, 2, -1, -2 };
		int[] results = { 0, 18, 18, 36, 0 };
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(numbers[i], prefs.getInt("resultsListItemNumber" + i, 99));
			assertEquals(results[i], prefs.getInt("resultsListItemResult" + i, 99));
		}
		assertEquals(18, prefs.getInt("resultsListItemMax1", 0));
		// Finishing clears the resume flag, so the next start is a new game.
		assertFalse(prefs.getBoolean("needContinueGame", true));
	}

	@Test
	public void laterTriesScoreLessAndTheThirdWrongTryEndsTheQuestion() {
		AMTripAroundTheWorld game = start().get();
		// Question 1: one miss and then the right answer score 2.
		option(game, false).performClick();
		option(game, true).performClick();
		assertEquals("Score: 2", text(game, R.id.ScoreLabel));
		idleFor(1000);

		option(game, false).performClick();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.HintLabel).getVisibility());
		// The hint appears only after the second miss on a question.
		option(game, false).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.HintLabel).getVisibility());
		// A right answer on the third try scores 1, bringing the score to 3.
		option(game, true).performClick();
		assertEquals("Score: 3", text(game, R.id.ScoreLabel));
		idleFor(1000);

		option(game, false).performClick();
		option(game, false).performClick();
		option(game, false).performClick();
		// Mistakes add up across questions: 1 + 2 + 3 = 6, and the third miss ends question 3
		// without points.
		assertEquals("Mistakes: 6", text(game, R.id.MistakesCountLabel));
		// the right option is left, but the question is over
		option(game, true).performClick();
		assertEquals("Score: 3", text(game, R.id.ScoreLabel));
		idleFor(1000);
		assertEquals("Question 4 of 12", text(game, R.id.QuestionNumberLabel));
	}

	@Test
	public void rotatingOrLeavingMidGameResumesUnlessTheVersionChanged() {
		ActivityController<AMTripAroundTheWorld> first = start();
		AMTripAroundTheWorld game = first.get();
		option(game, true).performClick();
		idleFor(1000);
		// One wrong try on question 2 before rotating; the rotation must keep the score, the
		// mistakes, the option order and the wrong mark.
		Button wrong = option(game, false);
		wrong.performClick();
		rotateToLandscape(first);
		idleFor(0);
		assertEquals(game, first.get());
		assertEquals("Question 2 of 12", text(game, R.id.QuestionNumberLabel));
		assertEquals("Score: 3", text(game, R.id.ScoreLabel));
		assertEquals("Mistakes: 1", text(game, R.id.MistakesCountLabel));
		String[] order = new String[4];
		for (int i = 0; i < 4; i++) order[i] = ((Button) game.findViewById(OPTIONS[i])).getText().toString();
		// Destroying the activity mid-question keeps the state that a new activity restores,
		// including which option was already tried.
		first.pause().stop().destroy();

		AMTripAroundTheWorld resumed = start().get();
		assertEquals("Question 2 of 12", text(resumed, R.id.QuestionNumberLabel));
		assertEquals("Score: 3", text(resumed, R.id.ScoreLabel));
		assertEquals("Mistakes: 1", text(resumed, R.id.MistakesCountLabel));
		for (int i = 0; i < 4; i++) {
			Button button = resumed.findViewById(OPTIONS[i]);
			assertEquals(order[i], button.getText().toString());
			assertEquals(button.getText().equals(wrong.getText()) ? AMAnswerGroup.ASWrong : AMAnswerGroup.ASDefault, ((AMAnswerGroup) button.getTag()).getState());
		}
		// the second try on the resumed question scores 2
		option(resumed, true).performClick();
		// The second try on the resumed question scores 2, so the score goes from 3 to 5.
		assertEquals("Score: 5", text(resumed, R.id.ScoreLabel));

		// A stored appVersion of 0 no longer matches, so the resume flags are cleared and the next
		// start is a fresh game.
		prefs().edit().putInt("appVersion", 0).commit();
		AMTripAroundTheWorld fresh = start().get();
		assertEquals("Question 1 of 12", text(fresh, R.id.QuestionNumberLabel));
		assertEquals("Score: 0", text(fresh, R.id.ScoreLabel));
	}

	@Test
	public void soundPlaysUntilTheMenuItemTurnsItOffAndTheChoiceIsSaved() {
		final int[] players = { 0 };
		// Counts MediaPlayer creations to tell whether an answer played a sound.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
		ActivityController<AMTripAroundTheWorld> controller = start();
		AMTripAroundTheWorld game = controller.get();
		option(game, false).performClick();
		assertEquals(1, players[0]);

		MenuItem item = shadowOf(game).getOptionsMenu().findItem(R.id.sound_item);
		assertEquals(game.getString(R.string.sound_off), item.getTitle().toString());
		// Selecting the item turns sound off; the item then offers turning it back on and shows
		// the sound_on icon.
		game.onOptionsItemSelected(item);
		assertEquals(game.getString(R.string.sound_on), item.getTitle().toString());
		assertEquals(R.drawable.sound_on, shadowOf(item.getIcon()).getCreatedFromResId());
		option(game, true).performClick();
		assertEquals(1, players[0]);
		// The sound choice is written to preferences by the time the activity is stopped.
		controller.pause().stop();
		assertFalse(prefs().getBoolean(game.getString(R.string.sound_setting), true));
	}
}
