/*
 * Checks the start screen. It is launched the way a home screen would launch it, by resolving the
 * MAIN/LAUNCHER intent from the manifest. Then each menu button and its caption are clicked, and
 * each must start its matching screen. It also checks that the buttons still work after a
 * rotation, and that the info button shows the colophon in a dialog without starting anything.
 */
package com.cytario.triparoundtheworld;

import static com.cytario.triparoundtheworld.AMMatchViewTest.click;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.idleFor;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.rotateToLandscape;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AMStartActivityTest {

	/** Starts the activity that the manifest names as the launcher, as the home screen would. */
	private static ActivityController<? extends Activity> launch() throws Exception {
		// setPackage limits the query to this app, and exactly one launcher activity is expected,
		// so a second one fails the check.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		String name = found.get(0).activityInfo.name;
		main.setComponent(new ComponentName(found.get(0).activityInfo.packageName, name));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		return Robolectric.buildActivity(cls, main).setup();
	}

	@Test
	public void eachButtonOpensItsScreenAndInfoShowsTheColophon() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		Activity start = controller.get();
		assertTrue(start instanceof AMStartActivity);
		// Each row holds a button and its text label; both must open the screen at the same index
		// in targets.
		int[][] pairs = {
				{ R.id.buttonPlay, R.id.buttonPlayText },
				{ R.id.buttonLearnList, R.id.buttonLearnListText },
				{ R.id.buttonFlip, R.id.buttonFlipText },
				{ R.id.buttonMatch, R.id.buttonMatchText },
				{ R.id.buttonSettings, R.id.buttonSettingsText },
				{ R.id.buttonHowTo, R.id.buttonHowToText },
				{ R.id.buttonResults, R.id.buttonResultsText } };
		Class<?>[] targets = { AMTripAroundTheWorld.class, AMLearnListView.class, AMFlipView.class,
				AMMatchView.class, AMSettingsView.class, AMHowToView.class, AMResultsView.class };
		for (int i = 0; i < pairs.length; i++) {
			for (int id : pairs[i]) {
				start.findViewById(id).performClick();
				// getNextStartedActivity also removes the intent from the queue, so each click is
				// checked against its own start.
				Intent started = shadowOf(start).getNextStartedActivity();
				assertEquals(targets[i].getName(), started.getComponent().getClassName());
			}
		}

		// rotation reloads the layout, and its buttons work again
		rotateToLandscape(controller);
		// The controller still holds the same activity instance, so the rotation was handled in
		// place rather than by recreating the activity.
		assertEquals(start, controller.get());
		start.findViewById(R.id.buttonPlay).performClick();
		assertEquals(AMTripAroundTheWorld.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		start.findViewById(R.id.buttonInfo).performClick();
		idleFor(0);
		// The info button only opens a dialog; no activity start is queued.
		assertNull(shadowOf(start).getNextStartedActivity());
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		// android.R.id.message is the standard AlertDialog message view.
		TextView message = info.findViewById(android.R.id.message);
		assertNotNull(message);
		assertEquals(start.getString(R.string.colophon), message.getText().toString());
		click(info, AlertDialog.BUTTON_POSITIVE);
		assertFalse(info.isShowing());
	}
}
