/*
 * Runs Main once under Robolectric and reports whether the privacy dialog appeared, accepting it
 * if it did. It then pings the host from the host system property and prints the screen output,
 * using MainTest's helpers.
 */
package com.jalvolin.pingtotal;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not part of the suite: does the launcher's part in Robolectric.
 * mvn -q test -Dtest=Launch -Dhost=HOST
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog policy = MainTest.latestDialog();
		boolean shows = policy != null && policy.isShowing();
		System.out.println("Privacy Policy dialog shows: " + shows);
		if (shows)
			MainTest.tap(policy, AlertDialog.BUTTON_POSITIVE);
		// Without -Dhost the field stays empty, and emptyFieldRunsNothing expects an empty field
		// to print an empty result.
		System.out.println(MainTest.ping(main, System.getProperty("host", "")));
	}
}
