/*
 * Tests OrangeLockActivity2, whose countdown shows in a view added to the window manager. Its
 * handler tick reposts itself once a second. The tests step the main looper one task at a time and
 * move the shadow clock to jump ahead. When the time is up, or when the screen is left early, it
 * adds the seconds done to totaltime.txt and the award to totalexperience.txt. At the end it also
 * clears the task's flag in img.txt, posts notification 1 and kills the process.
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
import android.os.Looper;
import android.os.Process;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class OrangeLockActivity2Test extends AppTest {

	private ActivityController<OrangeLockActivity2> lock(String seconds) {
		// Known totals of 100 seconds and 10 experience, so the amounts credited can be read back
		// as differences.
		write("totaltime.txt", "100");
		write("totalexperience.txt", "10");
		write("background.txt", "0");
		write("img.txt", "1#1#");
		// Task 0 is the current one, so its flag is the one that gets cleared.
		Mserver.mposition = 0;
		return Robolectric.buildActivity(OrangeLockActivity2.class,
				new Intent(app, OrangeLockActivity2.class).putExtra("timelength", seconds)).create().start().resume();
	}

	/**
	 * Runs the handler's tick, one second each, until the overlay shows the elapsed time. The
	 * tick reposts itself, so the looper is stepped, never idled.
	 */
	private void tickUntil(OrangeLockActivity2 lock, String elapsed) {
		// Capped at 20 steps, so a wrong expected value ends the loop instead of hanging, and the
		// next assert shows what was reached.
		for (int i = 0; i < 20 && !lock.currenttime.getText().toString().equals(elapsed); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void overlayCountsDownAndAtTheEndCreditsAndCloses() {
		OrangeLockActivity2 lock = lock("0").get();
		View overlay = lock.text.getRootView();
		ShadowWindowManagerImpl windows = Shadow.extract(lock.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(windows.getViews().contains(overlay));
		// A length of 0 seconds is shown as about 0 minutes.
		assertEquals("当前任务:  约0分钟", lock.currenttask.getText().toString());
		tickUntil(lock, "00:00:01");
		assertEquals("0%", lock.text.getText().toString());

		// Moving the clock past the length lets the next ticks reach the end. The 30 seconds
		// credited come from the clock, not from the number of ticks.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		for (int i = 0; i < 10 && !lock.isFinishing(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(lock.isFinishing());
		// Robolectric records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(100 + 30 + "", read("totaltime.txt"));
		// 30 seconds earn 5 experience, the award for up to 20 minutes.
		assertEquals(10 + 5 + "", read("totalexperience.txt"));
		assertEquals("0#1#", read("img.txt"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void taskFlagClearsOnlyOnceTheElapsedHoursMinutesAndSecondsPassTheLength() {
		OrangeLockActivity2 lock = lock("3600").get();
		tickUntil(lock, "00:00:03");
		assertEquals("1#1#", read("img.txt"));
		// 3630 plus two more ticks is 3632 seconds, shown as 01:00:32. The flag clears only after
		// the counter passes 3600, not at 3 seconds.
		OrangeLockActivity2.time = 3630;
		tickUntil(lock, "01:00:32");
		assertEquals("0#1#", read("img.txt"));
		// The screen keeps running even though the counter passed 3600, because the clock has not
		// moved.
		assertFalse(lock.isFinishing());
	}

	@Test
	public void leavingEarlyCreditsThePartDoneAndStopsTheTickAndTheOverlay() {
		ActivityController<OrangeLockActivity2> controller = lock("600");
		OrangeLockActivity2 lock = controller.get();
		View overlay = lock.text.getRootView();
		ShadowWindowManagerImpl windows = Shadow.extract(lock.getSystemService(Context.WINDOW_SERVICE));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(63));
		long started = System.nanoTime();
		tickUntil(lock, "00:00:02");
		// The tick waits on the looper's clock, never by holding the main thread.
		assertTrue(System.nanoTime() - started < 1000_000_000L);
		// 63 seconds out of 600 is 10.5%, shown as the whole number 10%.
		assertEquals("10%", lock.text.getText().toString());
		idle(); // the next tick's message waits in the queue as the screen closes
		// Leaving early credits the 63 seconds by the clock, adds 5 experience and removes the
		// overlay.
		controller.pause().stop().destroy();
		assertEquals(100 + 63 + "", read("totaltime.txt"));
		assertEquals(10 + 5 + "", read("totalexperience.txt"));
		assertFalse(windows.getViews().contains(overlay));
		// No tick runs after destroy, so the shown time stays at 00:00:02.
		tickUntil(lock, "00:00:05");
		assertEquals("00:00:02", lock.currenttime.getText().toString());

		// A new lock screen counts its own first tick as 1, so nothing from the closed one carries
		// over.
		OrangeLockActivity2 next = lock("600").get();
		tickUntil(next, "00:00:01");
		assertEquals("00:00:01", next.currenttime.getText().toString());
	}
}
