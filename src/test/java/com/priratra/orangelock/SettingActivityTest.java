/*
 * Tests adding, editing, stopping and validating timed tasks on the settings screen, whose four
 * wheels pick start and end hours and minutes. Tasks live in two parallel files: time.txt holds
 * ranges like 08:00&09:00, each ended by '#', and img.txt holds one flag per range in the same
 * order, 1 when added and 0 after stop. The "time" extra is "0" for a new task or the row's range
 * as HH:MM--HH:MM, and "position" names the row to replace.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.priratra.orangelock.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {

	private SettingActivity open(String time, int position) {
		return start(SettingActivity.class,
				new Intent(app, SettingActivity.class).putExtra("time", time).putExtra("position", position));
	}

	/**
	 * Sets start hour, start minute, end hour and end minute directly, without touch.
	 */
	private static void pick(SettingActivity setting, int hour1, int min1, int hour2, int min2) {
		setting.hour1.setCurrentItem(hour1);
		setting.min1.setCurrentItem(min1);
		setting.hour2.setCurrentItem(hour2);
		setting.min2.setCurrentItem(min2);
	}

	/**
	 * Sends down, move by dy and up at one x with a shared timestamp; a negative dy advances the
	 * wheel and a positive one steps it back.
	 */
	private static void drag(WheelView wheel, float dy) {
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void addsATaskPickedByDraggingTheWheels() {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.add).performClick();
		SettingActivity setting = startNext(SettingActivity.class);
		pick(setting, 8, 0, 9, 0);
		// A wheel row is twice TEXT_SIZE tall, so from 08:00–09:00 the drags raise the start
		// minute from 0 to 03 and the end hour from 9 to 11, and step the end minute back from 0,
		// wrapping to 59, giving 08:03&11:59.
		int item = setting.hour1.TEXT_SIZE * 2;
		drag(setting.min1, -3 * item);
		drag(setting.hour2, -2 * item);
		drag(setting.min2, item);
		setting.findViewById(R.id.start).performClick();
		assertEquals("08:03&11:59#", read("time.txt"));
		assertEquals("1#", read("img.txt"));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void editingARowReplacesItsRangeAndStopPausesIt() {
		write("time.txt", "08:00&09:00#10:00&11:00#");
		write("img.txt", "1#1#");
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.list);
		// Clicking row 1 opens settings for the second stored range, so the start hour wheel shows
		// 10.
		list.performItemClick(null, 1, 1);
		SettingActivity setting = startNext(SettingActivity.class);
		assertEquals(10, setting.hour1.getCurrentItem());
		pick(setting, 9, 30, 11, 30);
		setting.findViewById(R.id.start).performClick();
		assertEquals("08:00&09:00#09:30&11:30#", read("time.txt"));

		list.performItemClick(null, 1, 1);
		setting = startNext(SettingActivity.class);
		// Stop sets only the second flag to 0 and shows a dialog saying the task ended.
		setting.findViewById(R.id.stop).performClick();
		assertEquals("1#0#", read("img.txt"));
		assertEquals("任务已结束", dialogMessage());
	}

	@Test
	public void newTaskMustLastTwoMinutesAndNotOverlapAStoredOne() {
		write("time.txt", "08:00&09:00#10:00&11:00#");
		write("img.txt", "1#1#");
		SettingActivity setting = open("0", 0);
		// A one-minute range, 12:00 to 12:01, is refused with the interval message.
		pick(setting, 12, 0, 12, 1);
		setting.findViewById(R.id.start).performClick();
		assertEquals("开始时间需小于结束时间并且间隔至少一分钟！", dialogMessage());
		// 08:30–09:30 overlaps the first stored range, so an error dialog appears, time.txt stays
		// unchanged and the screen stays open.
		pick(setting, 8, 30, 9, 30);
		setting.findViewById(R.id.start).performClick();
		assertTrue(dialogMessage().startsWith("错误提示"));
		assertEquals("08:00&09:00#10:00&11:00#", read("time.txt"));
		assertFalse(setting.isFinishing());

		// 09:10–09:50 fits the gap between the stored ranges and is appended at the end, not
		// sorted in, with a new 1 flag.
		pick(setting, 9, 10, 9, 50);
		setting.findViewById(R.id.start).performClick();
		assertEquals("08:00&09:00#10:00&11:00#09:10&09:50#", read("time.txt"));
		assertEquals("1#1#1#", read("img.txt"));
	}

	@Test
	public void editIsRefusedWhenItOverlapsAnotherTask() {
		write("time.txt", "08:00&09:00#10:00&11:00#");
		write("img.txt", "1#1#");
		SettingActivity setting = open("10:00--11:00", 1);
		// Moving row 1 to 08:30–10:30 would overlap row 0, so the edit is refused.
		pick(setting, 8, 30, 10, 30);
		setting.findViewById(R.id.start).performClick();
		assertTrue(dialogMessage().startsWith("错误提示"));
		assertEquals("08:00&09:00#10:00&11:00#", read("time.txt"));
	}

	@Test
	public void editBetweenTwoTasksMayMoveIntoItsOwnOldRange() {
		write("time.txt", "08:00&09:00#10:00&11:00#12:00&13:00#");
		write("img.txt", "1#1#1#");
		SettingActivity setting = open("10:00--11:00", 1);
		// 10:30–11:30 overlaps only row 1's own old range, which an edit may do, so the row is
		// replaced in place.
		pick(setting, 10, 30, 11, 30);
		setting.findViewById(R.id.start).performClick();
		assertEquals("08:00&09:00#10:30&11:30#12:00&13:00#", read("time.txt"));
	}

	@Test
	public void editingTheOnlyTaskOverwritesItAndRemindsThatItIsPaused() {
		write("time.txt", "08:00&09:00#");
		// The only task's flag is 0, so after its range is overwritten the screen toasts that the
		// task is switched off.
		write("img.txt", "0#");
		SettingActivity setting = open("08:00--09:00", 0);
		pick(setting, 13, 0, 14, 0);
		setting.findViewById(R.id.start).performClick();
		assertEquals("13:00&14:00#", read("time.txt"));
		assertEquals("当前任务为关闭状态，如需开启请单击该行左边图标", ShadowToast.getTextOfLatestToast());
	}
}
