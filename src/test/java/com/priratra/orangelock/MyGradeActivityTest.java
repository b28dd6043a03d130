/*
 * Checks the grade screen. On a bare folder it creates position.txt, adverweek.txt and
 * background.txt with first values, and shows zero time, grade 1 and rank 99999. With totals
 * written, it formats the seconds as hh:mm:ss and names the grade. Two tests pin the bracket edges
 * of MyGradeActivity.getGrade and OrangeLockActivity.getAward, where each bracket includes its
 * upper bound.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class MyGradeActivityTest extends AppTest {

	private static String text(MyGradeActivity grade, int id) {
		return ((TextView) grade.findViewById(id)).getText().toString();
	}

	@Test
	public void createsMissingFilesAndShowsTotalsGradeAndRank() {
		MyGradeActivity grade = start(MyGradeActivity.class, new Intent());
		assertEquals("1", read("position.txt"));
		assertEquals("0", read("adverweek.txt"));
		assertEquals("0", read("background.txt"));
		assertEquals("00:00:00", text(grade, R.id.totaltime));
		assertEquals("1级,学孬", text(grade, R.id.currentgrade));
		assertEquals("99999", text(grade, R.id.worldrank));

		write("totaltime.txt", "3725");
		write("totalexperience.txt", "2561");
		write("background.txt", "/sdcard/orange/orangelock/img/1.jpg");
		grade = start(MyGradeActivity.class, new Intent());
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds.
		assertEquals("01:02:05", text(grade, R.id.totaltime));
		assertEquals("2561", text(grade, R.id.totalexperience));
		assertEquals("10级,学霸", text(grade, R.id.currentgrade));
		// A background path that already exists is left unchanged.
		assertEquals("/sdcard/orange/orangelock/img/1.jpg", read("background.txt"));
	}

	@Test
	public void gradeBracketsIncludeTheirUpperBound() {
		assertEquals(1, MyGradeActivity.getGrade(10));
		assertEquals(2, MyGradeActivity.getGrade(11));
		assertEquals(13, MyGradeActivity.getGrade(40960));
		// 40960 is still in grade 13, and one more point moves it to 14.
		assertEquals(14, MyGradeActivity.getGrade(40961));
	}

	@Test
	public void awardBracketsIncludeTheirUpperBound() {
		assertEquals(5, OrangeLockActivity.getAward(20));
		assertEquals(10, OrangeLockActivity.getAward(21));
		assertEquals(160, OrangeLockActivity.getAward(1440));
		// Past 1440, the award is 0.
		assertEquals(0, OrangeLockActivity.getAward(1441));
	}
}
