/*
 * Tests the app list that picks allowed packages: ticking a row appends its package name and ';'
 * to whitesheet.txt, and unticking removes it. Installed system apps are added without asking when
 * the screen opens.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.SpannableString;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.view.View;

import org.junit.Test;

public class WhiteSheetActivityTest extends AppTest {

	/**
	 * Registers a package with Robolectric's package manager, labelled with the text after its
	 * last dot, so com.example.notes shows as notes.
	 */
	private void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		info.applicationInfo.nonLocalizedLabel = new SpannableString(packageName.substring(packageName.lastIndexOf('.') + 1));
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void tickAddsAndRemovesAnAppAndSystemAppsAreAllowedSilently() {
		write("whitesheet.txt", "com.priratra.orangelock");
		install("com.example.notes", 0);
		install("com.android.dialer", ApplicationInfo.FLAG_SYSTEM);
		WhiteSheetActivity white = start(WhiteSheetActivity.class, new Intent());
		// The system dialer is appended right after the seeded name, which had no ';', while the
		// ordinary notes app is not added.
		assertEquals("com.priratra.orangelockcom.android.dialer;", read("whitesheet.txt"));

		ListView list = (ListView) white.findViewById(R.id.applist);
		int row = 0;
		// Finds the notes row by package name, since the list order is not assumed.
		while (!white.items.get(row).get("packageName").equals("com.example.notes"))
			row++;
		View view = list.getAdapter().getView(row, null, list);
		CheckBox tick = (CheckBox) view.findViewById(R.id.white);
		assertEquals("notes", ((TextView) view.findViewById(R.id.appName)).getText().toString());
		assertFalse(tick.isChecked());
		tick.performClick();
		assertEquals("com.priratra.orangelockcom.android.dialer;com.example.notes;", read("whitesheet.txt"));
		// The row scrolls away and back: the box still shows the tick.
		assertTrue(((CheckBox) list.getAdapter().getView(row, view, list).findViewById(R.id.white)).isChecked());
		// A second click on the same box undoes the first, leaving the file as it was when the
		// screen opened.
		tick.performClick();
		assertEquals("com.priratra.orangelockcom.android.dialer;", read("whitesheet.txt"));
	}
}
