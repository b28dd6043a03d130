/*
 * Prints rather than asserts. It resolves the app's launcher intent, runs MainActivity through
 * setup and writes to standard output: the screen title, the text of each button beside the add
 * button, each task row with an on or off marker and its time range, and whether Mserver was the
 * service started.
 */
package com.priratra.orangelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as the launcher does (mvn -B -q test -Dtest=Launch) and prints its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.priratra.orangelock");
		// Without a time.txt, onCreate seeds the first values and the list has no rows.
		Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + main.getTitle() + " ==");
		// Only direct children of the add button's parent are scanned, so buttons nested deeper
		// are not printed.
		ViewGroup screen = (ViewGroup) main.findViewById(R.id.add).getParent();
		for (int i = 0; i < screen.getChildCount(); i++) {
			View view = screen.getChildAt(i);
			if (view instanceof Button)
				System.out.println("[" + ((Button) view).getText() + "]");
		}
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The resource id the icon was created from tells on from off.
			int state = shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId();
			System.out.println((state == R.drawable.on ? "[开] " : "[关] ") + ((TextView) row.findViewById(R.id.time)).getText());
		}
		Intent service = shadowOf(main).getNextStartedService();
		// Prints false instead of failing when no service was started.
		System.out.println("Mserver started: " + (service != null && service.getComponent().getClassName().equals(Mserver.class.getName())));
	}
}
