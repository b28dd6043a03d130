/*
 * Runs the Mserver service under Robolectric against files written for each test. One test puts a
 * task range around the current minute and a non-whitelisted package in front. It then waits for
 * the service's watcher thread to start the lock screen and the scolding dialog and to kill that
 * package. Other tests call check directly at fixed times, send screen and finish broadcasts to a
 * running service, and confirm that a destroyed service ignores them. Intents started from another
 * thread are collected by polling, so each wait is a bounded loop with short sleeps.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class MserverTest extends AppTest {

	private static String clock(int minutes) {
		// Turns minutes since midnight into hh:mm, for example 605 into "10:05".
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	private final Map<String, Intent> startedByWatcher = new HashMap<String, Intent>();

	/** The activity of that class that the watcher thread started; the shadow hands out the latest first. */
	private Intent started(Class<?> activity) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, so about five seconds at most. Intents of other
		// classes found on the way are kept in the map for later calls.
		for (int i = 0; i < 100 && !startedByWatcher.containsKey(activity.getName()); i++) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				startedByWatcher.put(intent.getComponent().getClassName(), intent);
			else
				Thread.sleep(50);
		}
		return startedByWatcher.get(activity.getName());
	}

	private static int now() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** A range around now, written twice: paused first, then on. */
	private void taskAroundNow() {
		// Starts a minute ago and ends five minutes ahead, clamped to 00:00 and 23:59 so the range
		// stays within the day. For example, at 10:00 it gives "09:59&10:05#".
		String range = clock(Math.max(0, now() - 1)) + "&" + clock(Math.min(1439, now() + 5)) + "#";
		write("time.txt", range + range);
		// The first copy is paused and the second is on, so the active task found must be index 1,
		// which the mposition assert checks.
		write("img.txt", "0#1#");
		write("whitesheet.txt", "com.priratra.orangelock");
		write("stateword.txt", "我是学霸#正在运行中");
	}

	private ActivityManager inFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Reported as the foreground task, so the service sees com.game as the app in front.
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(tasks);
		return manager;
	}

	@Test
	public void insideAnActiveRangeItLocksAndScoldsAnAppOffTheWhitelist() throws InterruptedException {
		taskAroundNow();
		int now = now();
		ActivityManager manager = inFront("com.game");

		ServiceController<Mserver> controller = Robolectric.buildService(Mserver.class).create();
		try {
			Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
			assertEquals("我是学霸", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("正在运行中", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

			Intent lock = started(OrangeLockActivity.class);
			// The minutes left until the range ends, a minute fewer if the clock turned meanwhile.
			int left = (Math.min(1439, now + 5) - now) * 60;
			int seconds = Integer.parseInt(lock.getStringExtra("timelength"));
			// At 10:00 the range ends at 10:05, giving 300 seconds. 240 is also accepted.
			assertTrue(seconds == left || seconds == left - 60);
			assertEquals(1, Mserver.mposition);
			Intent scold = started(DialogActivity.class);
			assertEquals("com.game", scold.getStringExtra("packname"));
			// Waits up to two seconds for the watcher thread to kill the package in the
			// background.
			for (int i = 0; i < 40 && shadowOf(manager).getBackgroundPackage() == null; i++)
				Thread.sleep(50);
			assertEquals("com.game", shadowOf(manager).getBackgroundPackage());
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void checkFindsTheActiveTaskAndTheMinutesLeft() {
		Mserver server = new Mserver();
		// There is no time.txt yet, so no task matches.
		assertEquals(0, server.check(8, 30));
		write("time.txt", "08:00&09:00#10:00&11:00#");
		write("img.txt", "1#0#");
		assertEquals(1, server.check(8, 30));
		// At 8:30, task 0 is on and 30 minutes remain until 9:00.
		assertEquals(30, Mserver.length);
		assertEquals(0, Mserver.mposition);
		assertEquals(1, server.check(9, 0));
		// The end minute itself still counts as inside the range, with one minute left.
		assertEquals(1, Mserver.length);
		// 10:30 lies in task 1, but that task's flag is 0, so it is skipped.
		assertEquals(0, server.check(10, 30));
		assertEquals(0, server.check(12, 0));
	}

	@Test
	public void screenAndFinishBroadcasts() throws InterruptedException {
		taskAroundNow();
		inFront("com.priratra.orangelock");
		OrangeLockActivity.islive = 2;
		ServiceController<Mserver> controller = Robolectric.buildService(Mserver.class).create();
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			idle();
			assertNotNull(started(OrangeLockActivity.class));

			// Empties the schedule, so on SCREEN_ON the service finds no active range and sets
			// shutdown to 2 and islive to 0.
			write("time.txt", "");
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			idle();
			assertEquals(2, Mserver.shutdown);
			assertEquals(0, Mserver.islive);

			// Set to 1 first, so the reset to 0 by the finish broadcast can be seen.
			Mserver.islive = 1;
			app.sendBroadcast(new Intent("com.priratra.orangelockactivity.finishserver"));
			idle();
			assertEquals("已经自动解锁了，你可以操作手机了", ShadowToast.getTextOfLatestToast());
			assertEquals(0, Mserver.islive);
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void aServiceStoppedOutsideTheLockTimeHearsNoMoreBroadcasts() {
		write("time.txt", "");
		write("stateword.txt", "我是学霸#正在运行中");
		ServiceController<Mserver> controller = Robolectric.buildService(Mserver.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(0, Mserver.islive);
		// After destroy, the finish broadcast must raise no toast, which shows its receiver is
		// gone.
		controller.destroy();
		app.sendBroadcast(new Intent("com.priratra.orangelockactivity.finishserver"));
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
