/*
 * Robolectric checks of the flash-card screen. A card shows a city or port name, a click flips it
 * to its code, and Prev and Next step through 16 cards, with the position and order kept across a
 * restart. The file also provides helpers that other screen checks import: codesByName maps every
 * name to its code from the answer string resources, open builds and fully sets up an activity,
 * and text reads a TextView.
 */
package com.cytario.triparoundtheworld;

import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AMFlipViewTest {

	/** City or port name to its code, for every reference of the data. */
	static Map<String, String> codesByName(Activity activity) {
		Map<String, String> codes = new HashMap<String, String>();
		// 24 is the full reference count of AMGlobals, three groups of eight, so every city and
		// port is mapped no matter which groups are active.
		for (int ref = 1; ref <= 24; ref++) {
			int id = activity.getResources().getIdentifier("answer" + AMGlobals.questionByRef(ref), "string",
					activity.getPackageName());
			// Each answer string is semicolon-separated; field 0 is taken as the name and field 5
			// as the code.
			String[] fields = activity.getString(id).split(";");
			codes.put(fields[0], fields[5]);
		}
		return codes;
	}

	static <T extends Activity> ActivityController<T> open(Class<T> activity) {
		// setup drives the activity through create, start and resume until it is visible, so the
		// returned activity is on screen.
		return Robolectric.buildActivity(activity, new Intent(RuntimeEnvironment.getApplication(), activity)).setup();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aCardFlipsToItsCodeAndPrevNextMove() {
		AMFlipView flip = open(AMFlipView.class).get();
		assertEquals("Card 1 of 16", text(flip, R.id.questionNumberLabel));
		String city = text(flip, R.id.cityCodeLabel);
		String code = codesByName(flip).get(city);
		assertTrue(city, code != null);

		flip.findViewById(R.id.flashCard).performClick();
		// The card stays disabled while the flip animation runs; 600 ms of looper time lets it end
		// and re-enable the card.
		assertFalse(flip.findViewById(R.id.flashCard).isEnabled());
		idleFor(600);
		assertEquals(code, text(flip, R.id.cityCodeLabel));
		assertTrue(flip.findViewById(R.id.flashCard).isEnabled());

		flip.findViewById(R.id.buttonNext).performClick();
		assertEquals("Card 2 of 16", text(flip, R.id.questionNumberLabel));
		assertTrue(codesByName(flip).containsKey(text(flip, R.id.cityCodeLabel)));
		flip.findViewById(R.id.buttonPrev).performClick();
		// Two Prev clicks from card 2 still land on card 1, so Prev at the first card stays there
		// instead of wrapping.
		flip.findViewById(R.id.buttonPrev).performClick();
		assertEquals("Card 1 of 16", text(flip, R.id.questionNumberLabel));
		assertEquals(city, text(flip, R.id.cityCodeLabel));
	}

	@Test
	public void leavingPastTheFirstCardResumesThere() {
		ActivityController<AMFlipView> first = open(AMFlipView.class);
		AMFlipView flip = first.get();
		String[] cards = new String[3];
		for (int i = 0; i < 3; i++) {
			cards[i] = text(flip, R.id.cityCodeLabel);
			flip.findViewById(R.id.buttonNext).performClick();
		}
		flip.findViewById(R.id.buttonPrev).performClick();
		// Three Next clicks reach card 4 and one Prev returns to card 3; destroying the activity
		// there must leave card 3 saved for the fresh activity.
		first.pause().stop().destroy();

		AMFlipView resumed = open(AMFlipView.class).get();
		assertEquals("Card 3 of 16", text(resumed, R.id.questionNumberLabel));
		// Walking back from card 3 checks that the resumed deck keeps the same card order, not
		// only the position.
		for (int i = 2; i >= 0; i--) {
			assertEquals(cards[i], text(resumed, R.id.cityCodeLabel));
			resumed.findViewById(R.id.buttonPrev).performClick();
		}
	}
}
