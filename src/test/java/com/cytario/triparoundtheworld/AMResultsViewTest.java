/*
 * Checks the results screen, which fills a list from saved game results; after one full quiz the
 * list has five rows, and the first has no score. openResults alternates real sleeps with idling
 * the main looper until the expected row count appears. The checks play one quiz with a single
 * miss, verify the per-group and total scores, and then clear the results through the menu, which
 * shows no confirmation when nothing is saved.
 */
package com.cytario.triparoundtheworld;

import static com.cytario.triparoundtheworld.AMFlipViewTest.open;
import static com.cytario.triparoundtheworld.AMMatchViewTest.click;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.answerTheRestRight;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.idleFor;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.option;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AMResultsViewTest {

	/** Opens the results and waits for the background load to reach the list. */
	private static AMResultsView openResults(int rows) throws InterruptedException {
		AMResultsView results = open(AMResultsView.class).get();
		// Waits at most about 5 seconds, 500 tries of 10 ms, and stops as soon as enough rows are
		// present.
		for (int i = 0; i < 500 && results.getListAdapter().getCount() < rows; i++) {
			Thread.sleep(10);
			idleFor(0);
		}
		// A last pause and idle let any further rows arrive, so the exact count check below also
		// catches extra rows.
		Thread.sleep(50);
		idleFor(0);
		assertEquals(rows, results.getListAdapter().getCount());
		return results;
	}

	private static String cell(AMResultsView results, int position, int id) {
		ListView list = results.getListView();
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aFinishedGameIsListedAndCleared() throws InterruptedException {
		AMTripAroundTheWorld game = AMTripAroundTheWorldTest.start().get();
		// A miss and then the right answer scores 2 instead of 3 on question 1; the rest answered
		// right give 2 + 11×3 = 35 of 36.
		option(game, false).performClick();
		option(game, true).performClick();
		idleFor(1000);
		answerTheRestRight(game);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

		AMResultsView results = openResults(5);
		assertTrue(cell(results, 0, R.id.resultText).length() > 0);
		assertEquals("", cell(results, 0, R.id.scoreText));
		String[] groups = { results.getString(R.string.question_group1), results.getString(R.string.question_group2) };
		String first = cell(results, 1, R.id.resultText).trim();
		String second = cell(results, 2, R.id.resultText).trim();
		assertEquals(groups[0], first);
		assertEquals(groups[1], second);
		String scores = cell(results, 1, R.id.scoreText) + " " + cell(results, 2, R.id.scoreText);
		// Question 1 may come from either group, so the 17/18 can fall on either row; 17 of 18
		// shows as 94%, and 35 of 36 below shows as 97%.
		assertTrue(scores, scores.equals("17/18 (94%) 18/18 (100%)") || scores.equals("18/18 (100%) 17/18 (94%)"));
		assertEquals(results.getString(R.string.total_results), cell(results, 3, R.id.resultText));
		assertEquals("35/36 (97%)", cell(results, 3, R.id.scoreText));

		// Clearing and confirming sets resultsListLength to 0 and leaves the list empty or without
		// an adapter.
		shadowOf(results).clickMenuItem(R.id.clear_results_item);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		ListAdapter cleared = results.getListAdapter();
		assertTrue(cleared == null || cleared.getCount() == 0);
		assertEquals(0, prefs().getInt("resultsListLength", -1));
	}

	@Test
	public void clearAsksNothingWithoutResults() throws InterruptedException {
		AMResultsView results = openResults(0);
		shadowOf(results).clickMenuItem(R.id.clear_results_item);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
