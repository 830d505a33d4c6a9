/*
 * Drives Main under Robolectric through its views and menu, checking the privacy-policy gate, the
 * stored flag, the ping output and the menu texts. Static helpers do the shared steps: start
 * accepts the policy, tap clicks and then drains the main looper, and ping waits on AsyncTask's
 * serial executor before reading the result view. Launch reuses these helpers.
 */
package com.jalvolin.pingtotal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Returns the most recently shown AlertDialog, so it must be called right after the step that
	 * opened the dialog.
	 */
	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work that the click posted to the main looper, so the assertions that
		// follow see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts Main as the launcher does and accepts the privacy policy. */
	static Main start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		return main;
	}

	/** Types host, taps Ping and waits until the shell's stdout and stderr have been shown. */
	static String ping(Main main, String host) throws Exception {
		((EditText) main.findViewById(R.id.etxURL)).setText(host);
		main.findViewById(R.id.btnPing).performClick();
		// The reader tasks run one after another on AsyncTask's serial executor: once this one
		// runs, both have ended and posted all their output to the main looper.
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		// The main looper is drained while waiting because the readers post their output there,
		// and those posts must run before the result view is read.
		while (!after.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last drain picks up posts queued after the loop's final check.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) main.findViewById(R.id.txtResult)).getText().toString();
	}

	/**
	 * This only sees what Main wrote if the database name and version match the ones Main opens.
	 */
	static String policyRow(Main main) {
		try (Cursor c = new DBApp(main, "appuninstaller", null, 1).getReadableDatabase()
				.rawQuery("SELECT policy FROM config WHERE idconfig = ?", new String[] { "1" })) {
			// onCreate always inserts row 1, so the cursor has exactly one row.
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void startShowsTheScreen() {
		Main main = start();
		assertTrue(main.findViewById(R.id.etxURL) instanceof EditText);
		assertEquals("Ping", ((Button) main.findViewById(R.id.btnPing)).getText().toString());
		assertTrue(main.findViewById(R.id.txtResult) instanceof TextView);
		assertTrue(main.findViewById(R.id.scrollView).getHeight() > 0);
		View ad = main.findViewById(R.id.adView);
		assertTrue(ad instanceof AdView);
		// 50dp converted to pixels: at density 1.0 the height is 50px, and at 2.0 it is 100px.
		assertEquals(Math.round(50 * main.getResources().getDisplayMetrics().density), ad.getHeight());
	}

	@Test
	public void acceptIsKeptAndNotAskedAgain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog policy = latestDialog();
		assertTrue(policy.isShowing());
		assertEquals("Privacy Policy", shadowOf(policy).getTitle().toString());
		tap(policy, AlertDialog.BUTTON_POSITIVE);
		assertFalse(policy.isShowing());
		assertFalse(main.isFinishing());
		assertEquals("true", policyRow(main));

		Robolectric.buildActivity(Main.class).setup();
		// A new activity leaves the latest dialog unchanged, which shows that an accepted policy
		// opens no second dialog.
		assertSame(policy, latestDialog());
	}

	@Test
	public void cancelFinishesAndAsksAgain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog policy = latestDialog();
		tap(policy, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertEquals("false", policyRow(main));

		// The flag is still "false" after cancel, so a fresh activity must show a new dialog.
		Robolectric.buildActivity(Main.class).setup();
		assertNotSame(policy, latestDialog());
		assertTrue(latestDialog().isShowing());
	}

	@Test
	public void pingShowsRepliesAndKeepsTheLastLineOff() throws Exception {
		String result = ping(start(), "127.0.0.1");
		// icmp_seq=10 is the tenth reply, and the rtt summary line must be missing from the
		// output.
		assertTrue(result, result.contains("64 bytes from 127.0.0.1: icmp_seq=10 "));
		assertTrue(result, result.contains("10 packets transmitted, 10 received"));
		assertFalse(result, result.contains("rtt "));
	}

	@Test
	public void tapWhilePingRunsStartsNoSecondPing() throws Exception {
		Main main = start();
		((EditText) main.findViewById(R.id.etxURL)).setText("127.0.0.1");
		// This click starts the ping, and the click inside ping() comes while it runs; a single
		// "PING " header means indexOf and lastIndexOf agree.
		main.findViewById(R.id.btnPing).performClick();
		String result = ping(main, "127.0.0.1");
		assertEquals(result, result.indexOf("PING "), result.lastIndexOf("PING "));
		assertTrue(result, result.contains("10 packets transmitted, 10 received"));
	}

	@Test
	public void hostReachesPingAsOneArgumentAndItsErrorShows() throws Exception {
		// If the host were spliced into a shell command, echo would print "injected" at the start
		// of a line; the assertions instead expect ping's error to name the whole string.
		String host = "x'; echo injected; '.invalid";
		String result = ping(start(), host);
		assertTrue(result, result.contains("ping: " + host + ": "));
		assertFalse(result, result.contains("\ninjected"));
	}

	@Test
	public void emptyFieldRunsNothing() throws Exception {
		assertEquals("", ping(start(), ""));
	}

	@Test
	public void aboutShowsNameVersionAndAuthor() {
		Main main = start();
		shadowOf(main).clickMenuItem(R.id.iconinfo);
		String about = shadowOf(latestDialog()).getMessage().toString();
		assertTrue(about, about.startsWith("Ping Total"));
		assertTrue(about, about.contains("Version: 1.0"));
		assertTrue(about, about.contains("Developed by Jordan M. T."));
	}

	@Test
	public void exitFinishes() {
		Main main = start();
		shadowOf(main).clickMenuItem(R.id.iconexit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuTitlesFollowTheLanguage() {
		Main main = start();
		Locale before = Locale.getDefault();
		try {
			RoboMenu menu = new RoboMenu(main);
			// Calling onCreateOptionsMenu again on a fresh RoboMenu after changing the default
			// locale shows that the titles are chosen from the locale at call time.
			Locale.setDefault(Locale.FRENCH);
			main.onCreateOptionsMenu(menu);
			assertEquals("À propos de", menu.findItem(R.id.iconinfo).getTitle().toString());
			assertEquals("Sortie", menu.findItem(R.id.iconexit).getTitle().toString());

			menu = new RoboMenu(main);
			// German has no titles of its own here, so the English ones are expected.
			Locale.setDefault(Locale.GERMAN);
			main.onCreateOptionsMenu(menu);
			assertEquals("About", menu.findItem(R.id.iconinfo).getTitle().toString());
			assertEquals("Exit", menu.findItem(R.id.iconexit).getTitle().toString());
		} finally {
			// The default locale is restored so that other tests run in their usual language.
			Locale.setDefault(before);
		}
	}
}
