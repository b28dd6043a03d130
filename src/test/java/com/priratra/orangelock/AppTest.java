/*
 * Common base for the app's Robolectric tests. Before each test it mounts emulated external
 * storage, creates the data folder and resets the static fields of Mserver and the lock screens.
 * Those fields live on from test to test in the same JVM. Helpers read and write files in the
 * folder through FileUtils, run an activity through setup, take the activity the app last asked to
 * start, and run the main looper's due tasks.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Mounted external storage with the data folder, and the app's static state as after a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	Application app;
	String dir;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		dir = Environment.getExternalStorageDirectory() + "/orange/orangelock/";
		new File(dir).mkdirs();
		Mserver.shutdown = 0;
		Mserver.mposition = 0;
		Mserver.dialog = 0;
		OrangeLockActivity.time = 0;
		OrangeLockActivity.kill = 0;
		// OrangeLockActivity.islive starts each test at 1, unlike the other fields, which start at
		// 0.
		OrangeLockActivity.islive = 1;
		OrangeLockActivity2.time = 0;
	}

	void write(String name, String content) {
		FileUtils.write2File(dir + name, content);
	}

	String read(String name) {
		return FileUtils.readFromFile(dir + name);
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup runs create, start, resume and makes the activity visible, so views and listeners
		// exist when it returns.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The activity that the app asked to start last, started as the host would. */
	<T extends Activity> T startNext(Class<T> activity) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Fails the test when the next started activity is of a different class.
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return start(activity, intent);
	}

	static void idle() {
		// Runs the tasks due now on the main looper, such as broadcast deliveries. Tasks delayed
		// past the current clock stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
