/*
 * Tests OrangeLockActivity, the full-screen lock whose ring and clock advance on each
 * com.priratra.orangelock.update broadcast. Setup seeds totals of 3725 seconds and 30 experience
 * and marks task 1 as current. That lets the end of a session be checked in the files, the
 * vibrator and notification 1. Other tests cover the whitelist button, and check that a screen's
 * watcher thread ends once OrangeLockActivity.kill is set, so that a new screen counts from the
 * start.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

public class OrangeLockActivityTest extends AppTest {
	private ActivityController<OrangeLockActivity> controller;

	private OrangeLockActivity lock(String seconds) {
		write("totaltime.txt", "3725");
		write("totalexperience.txt", "30");
		write("background.txt", "0");
		write("img.txt", "1#1#");
		// Task 1 is current, so the end clears only its flag, giving "1#0#".
		Mserver.mposition = 1;
		controller = Robolectric.buildActivity(OrangeLockActivity.class,
				new Intent(app, OrangeLockActivity.class).putExtra("timelength", seconds)).setup();
		return controller.get();
	}

	private String text(OrangeLockActivity lock, int id) {
		return ((TextView) lock.findViewById(id)).getText().toString();
	}

	/** The threads now running the lock screens' kill watchers. */
	private static Set<Thread> watchers() {
		Set<Thread> watchers = new HashSet<Thread>();
		// A thread counts as a watcher when any frame on its stack belongs to a nested class of
		// OrangeLockActivity.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith(OrangeLockActivity.class.getName() + "$"))
					watchers.add(thread.getKey());
		return watchers;
	}

	private void tick() {
		app.sendBroadcast(new Intent("com.priratra.orangelock.update"));
		// The receiver runs on the main looper, so the broadcast is handled only after idle.
		idle();
	}

	@Test
	public void ringFillsWithEachUpdateAndTheEndCreditsTheSession() throws InterruptedException {
		OrangeLockActivity lock = lock("120");
		assertEquals("01:02:00", text(lock, R.id.totaltime));
		assertEquals("30", text(lock, R.id.totalexperience));
		assertEquals("当前任务:  约2分钟", text(lock, R.id.currenttask));
		// background.txt holds "0", which shows the built-in image2 drawable.
		assertEquals(R.drawable.image2, shadowOf(lock.findViewById(R.id.frame).getBackground()).getCreatedFromResId());

		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		idle();
		tick();
		// 30 of 120 seconds is 25%, while currenttime counts the updates received.
		assertEquals("25%", text(lock, R.id.text1));
		assertEquals("00:00:01", text(lock, R.id.currenttime));

		ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
		idle();
		tick();
		// 120 seconds in total have now passed, so this update ends the session and adds 120
		// seconds and 5 experience.
		assertEquals(3725 + 120 + "", read("totaltime.txt"));
		assertEquals(30 + 5 + "", read("totalexperience.txt"));
		assertEquals("1#0#", read("img.txt"));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(1));
		// Polled for up to two seconds rather than asserted at once.
		for (int i = 0; i < 100 && !lock.isFinishing(); i++)
			Thread.sleep(20);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void whitelistButtonGoesHomeOrHintsThatNoneIsSet() {
		write("whitesheet.txt", "com.priratra.orangelock");
		OrangeLockActivity lock = lock("600");
		lock.findViewById(R.id.white).performClick();
		// The button text is cleared first, and the hint appears once the looper's clock moves a
		// second on.
		assertEquals("", text(lock, R.id.white));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		idle();
		assertEquals("请先在程序设置里设置白名单程序！", text(lock, R.id.white));

		// With more than the app's own package in whitesheet.txt, the button opens the home
		// screen.
		write("whitesheet.txt", "com.priratra.orangelockcom.example.notes;");
		lock.findViewById(R.id.white).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void aClosedLockScreenLeavesNoWatcherOrReceiverBehind() throws InterruptedException {
		Set<Thread> before = watchers();
		OrangeLockActivity lock = lock("600");
		Set<Thread> started = watchers();
		started.removeAll(before);
		// Each lock screen starts exactly one watcher.
		assertEquals(1, started.size());
		Thread watcher = started.iterator().next();
		// The static kill flag makes the watcher finish the activity and return.
		OrangeLockActivity.kill = 1;
		watcher.join(2000);
		assertTrue(lock.isFinishing());
		assertFalse(watcher.isAlive());
		controller.pause().stop().destroy();

		// The second screen shows its first update as 1, so the closed screen's receiver did not
		// also count it.
		OrangeLockActivity next = lock("600");
		tick();
		assertEquals("00:00:01", text(next, R.id.currenttime));
	}
}
