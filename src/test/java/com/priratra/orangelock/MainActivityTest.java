/*
 * Checks MainActivity through its files. A first start writes the default values, starts Mserver,
 * shows no tasks, and wires the add button and the five screen buttons. A start with files already
 * present keeps them and lists each range with its flag icon. Tapping a paused row's icon turns it
 * on, and tapping the row opens the editor with that row's range and index.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void freshStartWritesFirstValuesStartsMserverAndReachesEveryScreen() {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("com.priratra.orangelock", read("whitesheet.txt"));
		assertEquals("0", read("totaltime.txt"));
		assertEquals("0", read("background.txt"));
		assertEquals("我是学霸#正在运行中", read("stateword.txt"));
		assertEquals(Mserver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// There is no time.txt yet, so the list has no rows.
		assertEquals(0, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());

		main.findViewById(R.id.add).performClick();
		assertEquals("0", shadowOf(app).getNextStartedActivity().getStringExtra("time"));
		int[] buttons = { R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7 };
		Class<?>[] screens = { MyGradeActivity.class, WhiteSheetActivity.class, BiaoTiLanActivity.class,
				LoginActivity.class, SoftAboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Read right after each click, so only that click's intent is checked.
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void keepsExistingValuesAndListsEachTaskWithItsState() {
		write("totaltime.txt", "3600");
		write("time.txt", "08:00&09:00#10:00&11:30#");
		// Row 0 is on and row 1 is off.
		write("img.txt", "1#0#");
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("3600", read("totaltime.txt"));
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals("10:00--11:30", list.getAdapter().getItem(1));
		// getView is called directly, which builds the row as the list would but without a layout
		// pass.
		View row = list.getAdapter().getView(1, null, list);
		ImageView state = (ImageView) row.findViewById(R.id.state);
		assertEquals(R.drawable.off, shadowOf(state.getDrawable()).getCreatedFromResId());

		state.performClick();
		// Only row 1's flag changes, and the trailing '#' is written back.
		assertEquals("1#1#", read("img.txt"));
		row = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.on, shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());

		// The listener ignores the id. Position 1 selects the second range.
		list.performItemClick(row, 1, 1);
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals("10:00--11:30", edit.getStringExtra("time"));
		assertEquals(1, edit.getIntExtra("position", 0));
	}
}
