/*
 * Checks that tapping the Self-shot row toggles the "mirror" checkbox and its On/Off summary, and
 * stores the flag as the boolean "CheckBox" in the preferences file named after the package.
 */
package com.zennolor.avc.cng.lumixremote1.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveViewSetupActivityTest {

	@Test
	public void tickingSelfShotStoresTheMirrorFlag() {
		LiveViewSetupActivity activity = Robolectric.setupActivity(LiveViewSetupActivity.class);
		PreferenceScreen screen = activity.getPreferenceScreen();
		CheckBoxPreference selfShot = (CheckBoxPreference) screen.findPreference("mirror");
		ListView list = activity.getListView();
		// Row 1 is the checkbox row.
		assertEquals("Self-shot", row(list, android.R.id.title));
		assertEquals("Off", row(list, android.R.id.summary));

		// a user taps the row of the checkbox in the list
		list.performItemClick(null, 1, 1);

		assertTrue(selfShot.isChecked());
		assertEquals("On", row(list, android.R.id.summary));
		assertTrue(activity.getSharedPreferences("com.zennolor.avc.cng.lumixremote1.setup", Context.MODE_PRIVATE)
				.getBoolean("CheckBox", false));

		list.performItemClick(null, 1, 1);
		// The default is true, so the test passes only if false was really written.
		assertFalse(activity.getSharedPreferences("com.zennolor.avc.cng.lumixremote1.setup", Context.MODE_PRIVATE)
				.getBoolean("CheckBox", true));
	}

	private static String row(ListView list, int id) {
		// Each call builds a fresh view of row 1, so the text reflects the current state.
		View row = list.getAdapter().getView(1, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
