/*
 * Tests the scolding dialog opened for a package not on the whitelist. The dialog shows one of the
 * lines in DialogActivity.marenyuju, counts itself in Mserver.dialog and closes on its button. On
 * the fifth and sixth openings it toasts a warning and then a hint, and after the sixth the
 * counter is back at zero.
 */
package com.priratra.orangelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DialogActivityTest extends AppTest {
	private Intent scolding;

	@Before
	public void serviceRuns() {
		// No service runs here, so the test fills in Mserver's static activity manager itself.
		Mserver.activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		scolding = new Intent(app, DialogActivity.class).putExtra("packname", "com.game");
	}

	@Test
	public void scoldsAndTheCloseButtonClosesTheApp() {
		DialogActivity dialog = start(DialogActivity.class, scolding);
		String line = ((TextView) dialog.findViewById(R.id.maren)).getText().toString();
		assertTrue(Arrays.asList(DialogActivity.marenyuju).contains(line));
		assertEquals(1, Mserver.dialog);
		dialog.findViewById(R.id.button).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void fifthTimeWarnsAndSixthPunishesOrHintsToSignIn() {
		// Starting from 4, the next opening makes the count 5 and the one after makes it 6, which
		// are the two cases the toasts check.
		Mserver.dialog = 4;
		start(DialogActivity.class, scolding);
		assertEquals("你小子多次违禁使用手机，再打开非白名单程序，你就会得到惩罚。", ShadowToast.getTextOfLatestToast());
		start(DialogActivity.class, scolding);
		assertEquals("您到【我是学霸】设置里第三方认证登陆，有惊喜哦", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Mserver.dialog);
	}
}
